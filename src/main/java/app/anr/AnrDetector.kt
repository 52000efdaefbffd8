/*
 * Polls this process's error states on one background thread every 500 ms. When the process is
 * flagged as not responding, it saves an instrument report with the main thread's stack trace.
 * start schedules checkRunnable, which gets the ActivityManager from the SDK application context
 * and passes it to reportAnrStates. lastStackTrace is shared between checks so the same trace is
 * not saved twice in a row. Each entry point returns early once CrashShield has reported this
 * class, and throwables go to CrashShield.report.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import app.crash3.CrashShield
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.InstrumentData
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.facebook.FacebookSdk

/**
 * Singleton class used to detect ANRs (stands for Application Not Responding). It polls the process error states
 * every 500 ms and reports a not-responding state of this process together with the main thread's stack trace.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object AnrDetector {
    /**
     * Only error entries whose uid matches this value are treated as this app's ANRs.
     */
    private val uid = Process.myUid()
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var lastStackTrace: String? = ""

    private val checkRunnable =
        Runnable {
            checkAnr()
        }

    private fun checkAnr() {
        if (CrashShield.isReported(AnrDetector::class.java)) return
        try {
            val am =
                FacebookSdk.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            reportAnrStates(am)
        } catch (_: Exception) {
            // ignore
        } catch (t: Throwable) {
            CrashShield.report(t, AnrDetector::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun reportAnrStates(am: ActivityManager?) {
        if (CrashShield.isReported(AnrDetector::class.java)) return
        try {
            am ?: return
            val errors = am.processesInErrorState ?: return
            for (error in errors) {
                if (error.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                    error.uid == uid
                ) {
                    val thread = Looper.getMainLooper().thread
                    val stackTrace = InstrumentUtility.getStackTrace(thread)
                    // Skips a trace identical to the last one saved, so an ANR still present on
                    // the next 500 ms poll is recorded once.
                    if (stackTrace == lastStackTrace) continue
                    if (!InstrumentUtility.isSDKRelatedThread(thread)) continue
                    lastStackTrace = stackTrace
                    InstrumentData.Builder.build(error.shortMsg, stackTrace).save()
                }
            }
        } catch (t: Throwable) {
            CrashShield.report(t, AnrDetector::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun start() {
        if (CrashShield.isReported(AnrDetector::class.java)) return
        try {
            // Zero initial delay, then every 500 ms; the single-thread executor runs the checks
            // one after another, never overlapping.
            executor.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            CrashShield.report(t, AnrDetector::class.java)
        }
    }
}
