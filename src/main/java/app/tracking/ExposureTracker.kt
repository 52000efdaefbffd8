/*
 * Offers page-view and video-item reporting calls; both bodies are empty, so calls change nothing.
 */
package app.tracking

import android.content.Context
import app.identity2.Identifiable

/**
 * 曝光追踪器（当前为空实现）
 */
object ExposureTracker {

    fun reportPageView(enable: Boolean, pageName: String, context: Context) {
    }

    fun reportVideoItems(videoItems: List<Identifiable>, pageName: String) {
    }
}
