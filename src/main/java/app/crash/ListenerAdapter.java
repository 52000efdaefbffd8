/*
 * A crash event whose three fields Gson serializes as crash_type, msg and thread_name. The
 * constructor passes one fixed event name to ErrorReporter, so every instance reports under that
 * name.
 */
package app.crash;

import com.google.gson.annotations.SerializedName;

import tracing.ErrorReporter;

/**
 * [task] task_rd_tech_apm_crash: one crash the crash monitor caught.
 */
class ListenerAdapter extends ErrorReporter {
    @SerializedName("crash_type")
    private final String crashType;
    @SerializedName("msg")
    private final String msg;
    @SerializedName("thread_name")
    private final String threadName;

    ListenerAdapter(String crashType, String msg, String threadName) {
        super("task_rd_tech_apm_crash");
        this.crashType = crashType;
        this.msg = msg;
        this.threadName = threadName;
    }
}
