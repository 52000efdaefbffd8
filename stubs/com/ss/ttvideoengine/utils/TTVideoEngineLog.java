// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.utils.TTVideoEngineLog (not served here): the log
// switch and the listener that receives engine log lines (the stand-in writes none).
package com.ss.ttvideoengine.utils;

public final class TTVideoEngineLog {
    public interface ILogListener { void log(String msg); }

    private static volatile ILogListener listener;
    private static volatile int level;

    public static void turnOn(int type, int on) { level = on; }

    public static void setListener(ILogListener l) { listener = l; }
}
