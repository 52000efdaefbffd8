// Stand-in for Volcengine MediaKit's com.ss.mediakit.medialoader.AVMDLLog (not served here): the loader log switch.
package com.ss.mediakit.medialoader;

public final class AVMDLLog {
    private static volatile int level;

    public static void turnOn(int type, int on) { level = on; }
}
