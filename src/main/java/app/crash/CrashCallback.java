/*
 * Receives each crash the monitor reports, logs its type, stack and thread name, then passes the
 * same details to a ListenerAdapter report.
 */
package app.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apm.insight.CrashType;
import com.apm.insight.ICrashCallback;
import com.torbedor.read.welriria.PvLOG;

class CrashCallback implements ICrashCallback {
    @Override // com.apm.insight.ICrashCallback
    public void onCrash(@NonNull CrashType crashType, @Nullable String stack, @Nullable Thread thread) {
        PvLOG.logError("fatal_apm", "crash->" + crashType.getName() + "->msg:" + stack + " thread:" + (thread == null ? "" : thread.getName()));
        new ListenerAdapter(crashType.getName(), stack, thread != null ? thread.getName() : "").report(true);
    }
}
