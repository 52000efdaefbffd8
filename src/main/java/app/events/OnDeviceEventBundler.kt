/*
 * Builds the Bundle used for on-device event processing: the event type and app id, plus, for
 * custom app events, a JSON array of the events that pass filtering. Each method first asks
 * CrashShield whether this object is flagged and then returns a neutral value (null or false). Any
 * throwable is reported to CrashShield and turned into that same value. buildBundle drives
 * buildEventsArray, which calls isImplicitEventsEnabled once per batch.
 */
package app.events

import android.os.Bundle
import app.crash3.CrashShield
import com.facebook.appevents.AppEvent
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import org.json.JSONArray
import app.eventfilter.ListGuard

object OnDeviceEventBundler {
    /**
     * Logs are written under RemoteServiceWrapper's simple class name, not this object's name.
     */
    private val TAG: String = RemoteServiceWrapper::class.java.getSimpleName()

    @JvmStatic
    fun buildBundle(
        eventType: RemoteServiceWrapper.EventType,
        applicationId: String,
        appEvents: List<AppEvent>
    ): Bundle? {
        if (CrashShield.isObjectCrashing(OnDeviceEventBundler::class.java)) {
            return null
        }

        try {
            val parameters = Bundle()
            parameters.putString("event", eventType.toString())
            parameters.putString("app_id", applicationId)

            if (RemoteServiceWrapper.EventType.CUSTOM_APP_EVENTS == eventType) {
                // If buildEventsArray returns null, the assertion throws; the catch below reports
                // it and buildBundle returns null.
                val eventsJson = buildEventsArray(appEvents, applicationId)!!
                // When every event is filtered out, no bundle is produced at all, rather than one
                // with an empty custom_events array.
                if (eventsJson.length() == 0) {
                    return null
                }
                parameters.putString("custom_events", eventsJson.toString())
            }

            return parameters
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, OnDeviceEventBundler::class.java)
            return null
        }
    }

    private fun buildEventsArray(appEvents: List<AppEvent>, applicationId: String): JSONArray? {
        if (CrashShield.isObjectCrashing(this)) {
            return null
        }

        try {
            val eventsArray = JSONArray()
            // toMutableList makes a new list, so whatever ListGuard.processEvents does to it
            // leaves the caller's list unchanged.
            val events = appEvents.toMutableList()
            ListGuard.processEvents(events)

            val implicitEventsEnabled = isImplicitEventsEnabled(applicationId)

            for (event in events) {
                // Events failing the checksum check are logged and skipped, so they never reach
                // the array.
                if (!event.isChecksumValid) {
                    Utility.logd(TAG, "Event with invalid checksum: $event")
                    continue
                }

                // Implicit events are only kept when the app settings allow them
                if (event.isImplicit && (!event.isImplicit || !implicitEventsEnabled)) {
                    continue
                }

                eventsArray.put(event.jsonObject)
            }
            return eventsArray
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
            return null
        }
    }

    
    private fun isImplicitEventsEnabled(applicationId: String): Boolean {
        if (CrashShield.isObjectCrashing(this)) {
            return false
        }
        try {
            val settings = FetchedAppSettingsManager.queryAppSettings(applicationId, false)
            // Null settings count as implicit logging being disabled.
            return settings != null && settings.supportsImplicitLogging()
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
            return false
        }
    }
}
