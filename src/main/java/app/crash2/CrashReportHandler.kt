/*
 * Installs a process-wide uncaught-exception handler that saves a crash report for exceptions
 * InstrumentUtility judges SDK-related, then passes every exception on to the handler that was
 * installed before it. When automatic app event logging is on, enable also uploads reports saved
 * earlier. It loads the report files, keeps the valid ones in sorted order, sends at most five,
 * and clears the loaded reports only when the server answers success. The companion keeps a single
 * instance, and enable is synchronized, so a repeat call only logs a warning.
 */
package app.crash2

import android.util.Log
import androidx.annotation.RestrictTo
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentUtility
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import com.facebook.FacebookSdk

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrashReportHandler : Thread.UncaughtExceptionHandler {
  companion object {
    private var instance: CrashReportHandler? = null

    private val tag: String =
      CrashReportHandler::class.java.canonicalName

    @JvmStatic
    @Synchronized
    fun enable() {
      // The upload runs before the instance check, so every enable call sends pending reports,
      // even when the handler is already installed.
      if (FacebookSdk.getAutoLogAppEventsEnabled()) {
        sendCrashReports()
      }
      if (instance != null) {
        Log.w(tag, "Already enabled!")
      } else {
        // The current default handler is captured first so that uncaughtException can chain to it.
        instance = CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler())
        Thread.setDefaultUncaughtExceptionHandler(instance)
      }
    }

    private fun sendCrashReports() {
      // Nothing is loaded or sent while data processing is restricted.
      if (!Utility.isDataProcessingRestricted) {
        val reports =
          InstrumentUtility.listExceptionReportFiles().map { f ->
            InstrumentData.Builder.load(f)
          }
            .filter(InstrumentData::isValid)
            .sortedWith { o1: InstrumentData, o2: InstrumentData -> o1.compareTo(o2) }

        // Take our top 5 reports
        val jsonArray =
          JSONArray().apply {
            (0 until min(reports.size, 5)).forEach {
              // Reports follow InstrumentData's compareTo order, so the first five by that order
              // are sent; with fewer than five, all of them are sent.
              put(reports[it])
            }
          }

        InstrumentUtility.sendReports(
          "crash_reports",
          jsonArray
        ) { response: GraphResponse -> onReportsUploaded(reports, response) }
      }
    }

    private fun onReportsUploaded(
      validReports: List<InstrumentData>,
      response: GraphResponse,
    ) {
      try {
        if (response.error == null) {
          val successObj = response.jsonObject
          // A missing body or a false flag counts as failure and leaves the reports in place for a
          // later enable; a missing or non-boolean key throws JSONException, which is swallowed
          // below.
          if (successObj?.getBoolean("success") == true) {
            validReports.forEach(InstrumentData::clear)
          }
        }
      } catch (ex: JSONException) {
        // ignore
      }
    }
  }

  private val previousHandler: Thread.UncaughtExceptionHandler?

  private constructor(previousHandler: Thread.UncaughtExceptionHandler?) {
    this.previousHandler = previousHandler
  }

  override fun uncaughtException(
    t: Thread,
    e: Throwable,
  ) {
    // Only SDK-related exceptions are analyzed and saved for a later enable to upload.
    if (InstrumentUtility.isSDKRelatedException(e)) {
      ExceptionAnalyzer.execute(e)
      val report = InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport)
      report.save()
    }

    // Every exception is forwarded, so the prior crash behavior still runs; with no previous
    // handler, nothing more happens.
    previousHandler?.uncaughtException(t, e)
  }
}
