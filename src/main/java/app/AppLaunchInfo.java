/*
 * Holds the Application and launch timing in static fields. init records the launch time, which
 * also seeds resumeTime, and launchType starts as cold. ForegroundMonitor calls markHotStart on
 * each return from background, which switches the type to hot and moves resumeTime to now.
 */
package app;

import android.app.Application;

import storage.KeyValueStore;

public class AppLaunchInfo {
    public static Application application;
    private static Long launchTime;
    private static Long previousCreateTime;
    private static String launchType = "cold";
    private static Long resumeTime = null;

    public static Long getResumeTime() {
        return resumeTime;
    }

    public static String getLaunchType() {
        return launchType;
    }

    public static Long getLaunchTimeValue() {
        return launchTime;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application getContext() {
        return application;
    }

    public static long getApplicationLaunchTime() {
        // Gives 0 before init has run or when init was given null.
        return launchTime == null ? 0L : launchTime;
    }

    public static long getApplicationOnCreateTime() {
        return getApplicationLaunchTime();
    }

    public static void init(Application app, Long launchTimeMillis) {
        application = app;
        launchTime = launchTimeMillis;
        resumeTime = launchTimeMillis;
        // Read before the write that follows, otherwise previousCreateTime would receive this
        // launch's own time; with no stored value it is 0.
        previousCreateTime = KeyValueStore.getInstance().getLong("application_last_on_create_time", 0L);
        KeyValueStore.getInstance().putLong("application_last_on_create_time", launchTimeMillis);
    }

    static void markHotStart() {
        launchType = "hot";
        resumeTime = Long.valueOf(System.currentTimeMillis());
    }
}
