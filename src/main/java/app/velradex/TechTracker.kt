/*
 * Sets up technical event reporting at app start. It registers PvSensorTrack with EventTracker,
 * installs TraceReporter as the ErrorReporter trace listener, initializes the sensor tracker and
 * starts PvCompensationLogic. After that, each reported trace is serialized by Gson into a
 * JSONObject, tagged with tracking_type "rd", and sent to SensorsDataAPI under a name with the
 * task_rd_tech_ prefix.
 */
package app.velradex

import android.app.Application
import app.host.HostAppProvider
import app.track.EventTracker
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.SensorsDataAPI
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.app.shortvideo.init.track.PvSensorTrack
import com.torbedor.read.welriria.tech.trace.api.PvCompensationLogic
import org.json.JSONObject
import tracing.ErrorReporter

object TechTracker : BaseInitializer() {
    /**
     * Without serializeSpecialFloatingPointValues, Gson throws when a trace field holds NaN or
     * Infinity.
     */
    val gson: Gson = GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .create()

    /**
     * Adds the prefix only once: "play" becomes "task_rd_tech_play", and "task_rd_tech_play" is
     * left unchanged.
     */
    private fun generateEventName(originEventName: String) =
        if (originEventName.startsWith("task_rd_tech_")) originEventName else "task_rd_tech_${originEventName}"

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        EventTracker.register(PvSensorTrack)

        // PvTrace config
        ErrorReporter.reporter.setTraceListener(TraceReporter())
        PvSensorTrack.initTracker(app)
        PvCompensationLogic.start()
    }

    class TraceReporter internal constructor() : ErrorReporter.TraceListener {
        override fun onTraceReport(abstractTrace: ErrorReporter, isEndTrace: Boolean) {
            try {

                val sensorsAPI = SensorsDataAPI.instance
                // When the SDK instance is null, the trace is dropped without logging.
                if (sensorsAPI != null) {
                    val eventName = generateEventName(abstractTrace.eventName())

                    val props = JSONObject(gson.toJson(abstractTrace)).apply {
                        put("tracking_type", "rd")
                    }

                    sensorsAPI.track(eventName, props)
                    // The debug log is written only while the host reports a logged-in user.
                    if (HostAppProvider.getHost().isLoggedIn) {
                        PvLOG.logDebug("VelraDex", "$eventName $props")
                    }
                    // Sending happens on end traces only, so earlier traces are sent in the same
                    // batch as the last one.
                    if (isEndTrace) {
                        sensorsAPI.flush()
                    }
                }
            } catch (exception: Exception) {
                PvLOG.logErrorWithThrowable(
                    "PvAbsTalreVex",
                    "PvAbsTalreVex report Exception",
                    exception
                )
            }
        }
    }
}
