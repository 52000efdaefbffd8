/*
 * Mutable static fields shared process-wide, which hold empty or zero values until other code
 * assigns them.
 */
package app;

/**
 * 程序全局变量集合类
 *
 */
public class AppConstants {
    public static String userAgent = "";
    public static String deviceId = "";
    public static boolean debugEnabled = false;
    public static String sessionId = "";
    public static long sessionStartTime = 0L;
}
