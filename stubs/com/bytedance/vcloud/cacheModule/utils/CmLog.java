// Stand-in for Volcengine's com.bytedance.vcloud.cacheModule.utils.CmLog (not served here): the cache module's log
// callback (the stand-in writes no cache log).
package com.bytedance.vcloud.cacheModule.utils;

public final class CmLog {
    public enum LogLevel { V, D, I, W, E }

    public interface AlogCallback { void log(LogLevel level, String tag, String msg); }

    private static volatile AlogCallback callback;

    public static void setAlogCallback(AlogCallback cb) { callback = cb; }
}
