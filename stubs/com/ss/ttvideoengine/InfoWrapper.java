// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.InfoWrapper (not served here): no hardware decoder on
// this JVM, and the engine has no device id of its own.
package com.ss.ttvideoengine;

public final class InfoWrapper {
    public static int geth265HardwareEnable() { return 0; }

    public static String getDeviceID() { return ""; }
}
