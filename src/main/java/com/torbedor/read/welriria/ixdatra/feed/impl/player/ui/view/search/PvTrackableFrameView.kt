/*
 * Provides a base FrameLayout for search pages that owns a RecyclerView, an exposure tracker bound
 * to it, and a ViewTrack that is created on first resume. onPageResume must run before any
 * tracking call, because it creates mViewTrack, and it then starts exposure tracking. The callback
 * passed to PageViewTrack adds page and page_type to the event params. Subclasses supply the
 * display names, the click event name, the exposure ratio and the per-item exposure handling.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.search

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.refresh.view.KeyboardUtils
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import id.ExposureTracker
import org.json.JSONObject

abstract class PvTrackableFrameView(mContext: Context) : FrameLayout(mContext), TrackInfo, Trackable {

    protected lateinit var mViewTrack: ViewTrack
    protected val recyclerView: RecyclerView = RecyclerView(mContext)
    /**
     * Lazy, so the tracker is built on first start or stop with the subclass's exposureRatio;
     * calling stopExposure before any resume creates the tracker just to stop it.
     */
    protected val exposureTracker: ExposureTracker by lazy {
        ExposureTracker(recyclerView, exposureRatio) { outIndex, innerIndex ->
            onItemExposed(outIndex, innerIndex)
        }
    }

    var searchTerms: String? = null

    protected open val exposureRatio: Float
        get() = 0.1f

    private fun createViewTrack(view: View): ViewTrack {
        return PageViewTrack(this, view) { trackable, event, params -> onTrackEvent(trackable, event, params) }
    }

    open fun onItemExposed(outIndex: Int, innerIndex: Int) {}

    fun stopExposure() {
        exposureTracker.stopTracking()
    }

    open fun onPageResume() {
        // The view track is created only once, so repeated resumes reuse the same instance.
        if (!::mViewTrack.isInitialized) {
            mViewTrack = createViewTrack(this)
        }
        mViewTrack.trackWithFlags("__event_page_on_resume", null)
        exposureTracker.startTracking()
        // Requests a layout after tracking starts.
        requestLayout()
    }

    open val clickEventName: String?
        get() = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hides the keyboard on any touch-down inside this view, before the touch is dispatched to
        // children.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getDisplayName(): String? = null

    override fun getDisplayType(): String? = null

    /**
     * Uses putIfAbsent, so a caller's own page or page_type value is kept. When params is null,
     * nothing is added.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        params?.putIfAbsent("page", getDisplayType())
        params?.putIfAbsent("page_type", getDisplayName())
        return true
    }

    /**
     * Does nothing when clickEventName is null, as it is in this base class, and it modifies the
     * caller's json in place.
     */
    fun trackSearch(json: JSONObject) {
        clickEventName?.let { name ->
            json.putIfAbsent("position", "搜索")
            mViewTrack.trackWithFlags(name, json)
        }
    }

    fun trackBack(json: JSONObject?) {
        clickEventName?.let { name ->
            val params = json ?: JSONObject()
            params.putIfAbsent("position", "返回")
            mViewTrack.trackWithFlags(name, params)
        }
    }
}
