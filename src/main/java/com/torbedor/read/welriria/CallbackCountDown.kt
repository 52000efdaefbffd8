/*
 * Ticks once a second, passing each tick to the view's timer callback; on finish it makes the view
 * non-interactive, then notifies the callback.
 */
package com.torbedor.read.welriria

import android.os.CountDownTimer

class CallbackCountDown(mills: Long, private val view: PvDraggableFloatingView) :
    CountDownTimer(mills, 1000) {
    override fun onFinish() {
        view.setInteractive(false)
        view.getTimerCallback()?.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        view.getTimerCallback()?.onTick(millisUntilFinished)
    }
}
