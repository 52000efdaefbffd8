/*
 * Events queue in pending under the object's lock, and flush moves the whole queue into one batch
 * under that same lock, so each event lands in exactly one batch. Uploads run one at a time on a
 * single background thread. A failed batch goes back at the front of the queue for the next flush.
 * Before init sets config, events still queue, but flush returns without uploading.
 */
package analytics

import android.app.Application
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import report.ReportSender
import java.util.concurrent.Executors

/**
 * Event tracking: track() records an event with the super properties, the dynamic properties of
 * that moment and the caller's params; flush() uploads what is queued to the configured server in
 * the background. Nothing is uploaded before init.
 */
object AnalyticsTracker {
    private const val TAG = "AnalyticsTracker"

    private var config: AnalyticsConfig? = null
    private val superProperties = JSONObject()
    private var dynamicProperties: (() -> JSONObject)? = null
    private var distinctId = ""
    private var loginId = ""
    private val pending = ArrayList<JSONObject>()
    private val uploader = Executors.newSingleThreadExecutor()

    fun init(app: Application, config: AnalyticsConfig) {
        this.config = config
    }

    @Synchronized
    fun registerSuperProperties(properties: JSONObject) {
        properties.keys().forEach { superProperties.put(it, properties.get(it)) }
    }

    fun setDynamicProperties(provider: () -> JSONObject) {
        dynamicProperties = provider
    }

    fun identify(distinctId: String) {
        this.distinctId = distinctId
    }

    fun setUser(userId: String) {
        loginId = userId
    }

    @Synchronized
    fun track(eventName: String, params: JSONObject?) {
        // Ignored names are dropped before any property is built; the name must match exactly.
        if (config?.ignoredEvents?.contains(eventName) == true) return
        val properties = JSONObject()
        // Later sources overwrite earlier keys: a super property "page"="home" and a param
        // "page"="detail" give "detail". The dynamic provider runs on every track while the lock
        // is held.
        for (source in listOfNotNull(superProperties, dynamicProperties?.invoke(), params)) {
            source.keys().forEach { properties.put(it, source.get(it)) }
        }
        val event = JSONObject()
            .put("event", eventName)
            .put("time", System.currentTimeMillis())
            .put("distinct_id", distinctId)
            .put("login_id", loginId)
            .put("properties", properties)
        pending.add(event)
        if (config?.enableLog == true) Log.d(TAG, event.toString())
    }

    fun trackEvent(eventName: String, params: JSONObject?) = track(eventName, params)

    fun flush() {
        val url = config?.serverUrl ?: return
        // The copy and the clear happen under one lock, so an event tracked meanwhile is neither
        // lost nor sent twice.
        val batch = synchronized(this) { ArrayList(pending).also { pending.clear() } }
        if (batch.isEmpty()) return
        uploader.execute {
            try {
                ReportSender.send(url, mapOf("data_list" to JSONArray(batch).toString()))
            } catch (e: Exception) {
                Log.w(TAG, "upload failed", e)
                // Inserting at index 0 keeps the failed events ahead of newer ones. Inside the
                // lambda, this is still the tracker object, so the same lock is used.
                synchronized(this) { pending.addAll(0, batch) }
            }
        }
    }
}
