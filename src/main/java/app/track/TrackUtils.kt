/*
 * Stores a track in a view tag and moves events along track chains. An event climbs ParentTrack
 * links until some node consumes it. trackWithFlags hands the event to the registered
 * EventTracker.
 */
package app.track

import android.view.View
import android.view.ViewParent
import org.json.JSONObject

@JvmOverloads
fun Trackable.trackWithFlags(event: String, params: JSONObject?, flush: Boolean = false, isAutoPutFromInfo: Boolean = true) {
    EventTracker.track(this, event, params, flush, isAutoPutFromInfo)
}

/**
 * Returns this node when it is a PageTrack; otherwise it follows parent2 until it finds one or the
 * chain ends in null.
 */
fun ParentTrack.firstPageTrack(): PageTrack? {
    var parentTrack: ParentTrack? = this
    while (parentTrack != null) {
        if (parentTrack is PageTrack) {
            return parentTrack
        }
        parentTrack = parentTrack.parent2
    }
    return null
}

/**
 * Keeps the track in the view's tag under ViewTrack.tagKey; a read yields null when that tag holds
 * anything else.
 */
internal var View.viewTrack: ViewTrack?
    get() = getTag(ViewTrack.tagKey) as? ViewTrack
    set(value) {
        setTag(ViewTrack.tagKey, value)
    }

internal val ViewParent.viewTrack: ViewTrack?
    get() = (this as? View)?.viewTrack

/// Trackable对象转发事件给上层Track
fun Trackable.dispatchTrackEvent(event: String, params: JSONObject?) {
    var parent: Trackable? = this
    while (parent != null) {
        when {
            // Each node gets the original sender as trackable; a node that returns false and is
            // not a ParentTrack ends the walk with the event unconsumed.
            parent.onTrackEvent(this, event, params) -> return
            parent is ParentTrack -> {
                parent = parent.parent2
            }

            else -> return
        }
    }
}

/// View配置追踪属性
fun View.bindViewTrack(viewTrack: ViewTrack) {
    this.viewTrack = viewTrack
}

/**
 * View发送事件给它绑定的ViewTrack
 */
@JvmOverloads
fun View.trackViewEvent(
    event: String,
    params: JSONObject?,
    flush: Boolean = false,
) {
    this.viewTrack?.trackWithFlags(event, params, flush)
}

fun JSONObject.putIfAbsent(key: String, value: Any?): JSONObject {
    if (has(key)) return this
    // Failures from put are swallowed, and an existing key is left as it is, so the first value
    // written wins.
    runCatching {
        put(key, value)
    }
    return this
}

@JvmName("putIfAbsentTo")
fun putIfAbsent(json: JSONObject, key: String, value: Any?) = json.putIfAbsent(key, value)
