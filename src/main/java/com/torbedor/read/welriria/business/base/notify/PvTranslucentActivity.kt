/*
 * Runs as an invisible, non-touchable activity that takes watch progress from its launch intent
 * and hands it to the app-wide PvBusinessBase implementation. It finishes at once if
 * notJumpToEpisodesDetail is true, if no implementation exists, or if the collection code is null
 * or empty. Otherwise it reports the collection code, video sort and watch progress, then
 * finishes. Every path ends in finish.
 */
package com.torbedor.read.welriria.business.base.notify

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import app.libbase.PvBusinessBase

class PvTranslucentActivity : Activity() {
    companion object {
        private val collectionCodeKey = "collectionCode"
        private val videoSortKey = "videoSort"
        private val watchProgressKey = "watchProgress"
        private val notJumpToEpisodesDetailKey = "notJumpToEpisodesDetail"
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )

        // An alpha of zero keeps the window invisible for the short time before finish.
        window.attributes.alpha = 0f

        if (intent.getBooleanExtra(notJumpToEpisodesDetailKey, false)) {
            finish()
            return
        }

        val appProtocol = PvBusinessBase.getImpl()
        if (appProtocol == null) {
            finish()
            return
        }

        val collectionCode = intent.getStringExtra(collectionCodeKey)
        if (collectionCode.isNullOrEmpty()) {
            finish()
            return
        }

        // Missing extras default to video sort 1 and progress 0L, so an intent that carries only a
        // collection code reports sort 1 at progress 0.
        appProtocol.reportProgress(
            collectionCode,
            intent.getIntExtra(videoSortKey, 1),
            intent.getLongExtra(watchProgressKey, 0L)
        )

        finish()
    }
}
