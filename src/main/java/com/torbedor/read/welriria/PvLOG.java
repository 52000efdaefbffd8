/*
 * Static logging helpers write to the Android log only when the shared debug flag is on, then hand
 * the same event to an optional listener whether or not the flag is on. All state is held in
 * static fields, so settings apply process-wide. The caller-aware variant records the caller's
 * file, method and line into shared fields and formats the message from them.
 */
package com.torbedor.read.welriria;

import android.util.Log;

public class PvLOG {
    private static boolean debugEnabled;
    private static String defaultTag = "idrama_log";
    private static int lineNumber;
    private static StringBuilder logBuffer = new StringBuilder();
    private static LogListener listener;
    private static String sourceFile;
    private static boolean useFixedTag;
    private static String methodName;

    public enum PvLEVEL { VERBOSE, DEBUG, INFO, WARN, ERROR }

    public interface LogListener { void onLog(String tag, String message, PvLEVEL level); }

    /**
     * Sets the same flag as setDebugEnabled.
     */
    public static void setDebugMode(boolean enabled) { debugEnabled = enabled; }

    /**
     * Reads the listener into a local first, so a concurrent setListener(null) between the check
     * and the call cannot cause a null dereference.
     */
    private static void dispatch(String tag, String message, PvLEVEL level) { LogListener listener = PvLOG.listener; if (listener!=null) listener.onLog(tag,message,level); }

    /**
     * The listener still receives the event when debugging is off or the message is null. In the
     * null case it gets a null message.
     */
    public static void logVerbose(String tag, String message) { if (debugEnabled&&message!=null) Log.v(tag,message); dispatch(tag,message, PvLEVEL.VERBOSE); }
    public static void setDebugEnabled(boolean enabled) { debugEnabled = enabled; }
    public static void logDebug(String tag, String message) { if (debugEnabled&&message!=null) Log.d(tag,message); dispatch(tag,message, PvLEVEL.DEBUG); }
    public static void logInfo(String tag, String message) { if (debugEnabled&&message!=null) Log.i(tag,message); dispatch(tag,message, PvLEVEL.INFO); }
    public static void setListener(LogListener listener) { PvLOG.listener = listener; }
    public static void logWarn(String tag, String message) { if (debugEnabled&&message!=null) Log.w(tag,message); dispatch(tag,message, PvLEVEL.WARN); }
    public static void logError(String tag, String message) { if (debugEnabled&&message!=null) Log.e(tag,message); dispatch(tag,message, PvLEVEL.ERROR); }
    /**
     * Android logging also needs a non-null throwable. The listener gets only the message, not the
     * throwable.
     */
    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) { if (debugEnabled&&message!=null&&throwable!=null) Log.e(tag,message,throwable); dispatch(tag,message, PvLEVEL.ERROR); }
    private static String formatMessage(String message) { return "["+methodName+":"+lineNumber+"]"+message; }
    /**
     * The Throwable is created here, so element 0 is this method and element 1 is its caller. The
     * lock keeps capture and formatting together, so another thread cannot overwrite the shared
     * caller fields in between. The listener gets the unformatted message under defaultTag.
     */
    public static void logWithCaller(String message) { if (debugEnabled) { synchronized (PvLOG.class) { StackTraceElement[] elements = new Throwable().getStackTrace(); captureCaller(elements); if (useFixedTag) Log.e(defaultTag,formatMessage(message)); else Log.e(sourceFile,formatMessage(message)); } } dispatch(defaultTag,message, PvLEVEL.ERROR); }
    /**
     * Passes null to the listener when the throwable is null.
     */
    public static void logThrowable(Throwable throwable) { if (debugEnabled&&throwable!=null) Log.e("PvLOG","error is ",throwable); dispatch("PvLOG",throwable!=null ? throwable.getMessage() : null, PvLEVEL.ERROR); }
    // Records file, method and line of the calling frame.
    private static void captureCaller(StackTraceElement[] elements) { sourceFile = elements[1].getFileName(); methodName = elements[1].getMethodName(); lineNumber = elements[1].getLineNumber(); }
}
