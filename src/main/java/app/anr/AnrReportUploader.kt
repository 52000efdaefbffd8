/*
 * Starts ANR detection once per process and uploads saved ANR reports to the anr_reports endpoint
 * through InstrumentUtility. start guards itself with an atomic flag, optionally runs sendReports,
 * then starts AnrDetector polling. sendReports loads the saved ANR files, keeps the valid ones,
 * sorts them with InstrumentData.compareTo and sends up to five. onReportsSent clears the local
 * copies only after the server replies with success true.
 */
package app.anr

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import app.crash3.CrashShield
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import java.util.concurrent.atomic.AtomicBoolean
import com.facebook.FacebookSdk
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton class used to initialize ANR detection and send reports.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @Synchronized
    @JvmStatic
    fun start() {
        if (CrashShield.isReported(AnrReportUploader::class.java)) return
        try {
            // getAndSet lets only the first call proceed; later calls return before sending
            // reports or scheduling a second polling task.
            if (started.getAndSet(true)) {
                return
            }
            // Uploading depends on the auto-log setting, but detection below starts either way.
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendReports()
            }
            AnrDetector.start()
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun sendReports() {
        if (CrashShield.isReported(AnrReportUploader::class.java)) return
        try {
            if (Utility.isDataProcessingRestricted) {
                return
            }

            val anrFiles = InstrumentUtility.listAnrReportFiles()
            val instrumentReports =
                ArrayList<InstrumentData>(anrFiles.size).apply {
                    for (anrFile in anrFiles) {
                        add(InstrumentData.Builder.load(anrFile))
                    }
                }

            val validReports =
                ArrayList<InstrumentData>().apply {
                    for (report in instrumentReports) {
                        if (report.isValid) {
                            add(report)
                        }
                    }
                }

            val sortedReports =
                validReports.sortedWith { first, second -> compareReports(first, second) }
            val reportArray = JSONArray()

            // Caps the upload at five; with eight valid reports, indices 0 to 4 are sent.
            val reportLimit = Math.min(sortedReports.size, 5)
            for (i in 0 until reportLimit) {
                reportArray.put(sortedReports[i])
            }

            // The callback gets the whole sorted list, not only the sent slice, so a success
            // clears all eight reports in that example.
            InstrumentUtility.sendReports("anr_reports", reportArray) { response -> onReportsSent(sortedReports, response) }
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReportUploader::class.java)
        }
    }

    private fun compareReports(first: InstrumentData, second: InstrumentData): Int {
        if (CrashShield.isReported(AnrReportUploader::class.java)) return 0
        return try {
            first.compareTo(second)
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReportUploader::class.java)
            // A failed comparison counts the pair as equal instead of aborting the sort.
            0
        }
    }

    private fun onReportsSent(sentReports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShield.isReported(AnrReportUploader::class.java)) return
        try {
            if (response.error != null) {
                return
            }

            try {
                val jsonObject: JSONObject? = response.jsonObject
                // Success needs a non-null body whose success field is true; a missing or
                // non-boolean field throws JSONException, which is ignored, so the files remain
                // for the next sendReports.
                val success = jsonObject?.getBoolean("success") == true
                if (success) {
                    for (report in sentReports) {
                        report.clear()
                    }
                }
            } catch (e: JSONException) {
                // ignore
            }
        } catch (t: Throwable) {
            CrashShield.report(t, AnrReportUploader::class.java)
        }
    }
}
