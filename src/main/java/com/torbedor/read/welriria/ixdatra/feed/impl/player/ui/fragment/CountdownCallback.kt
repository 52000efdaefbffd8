/*
 * Drives the fragment's draggable floating view from a countdown: each tick rewrites its countdown
 * text with the formatted remaining milliseconds, and finishing hides the whole view.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.widget.TextView
import app.density.setGone
import com.torbedor.read.welriria.PvDraggableFloatingView.CountdownListener
import res.ViewIds
import time.TimeFormatter

/**
 * 短剧播放器
 * 倒计时监听回调
 */
class CountdownCallback(private val fragment: PvHomeTabFragment) : CountdownListener {

    override fun onTick(millisUntilFinished: Long) {
        // If no countdown text view is found, the tick does nothing.
        fragment.draggableFloatingView
            .findViewById<TextView>(ViewIds.countdownText)?.text = TimeFormatter.format(millisUntilFinished)
    }

    override fun onFinish() {
        fragment.draggableFloatingView.setGone()
    }
}
