/*
 * A ScrollView that tells a listener when scrolling starts and when it has fully stopped. Each
 * scroll change may mark the start, then reschedules a checker for 100 ms later. The checker then
 * polls scrollY every 100 ms and reports a stop only once the position has stayed put for at least
 * 200 ms. Detaching cancels the pending check and drops the listener.
 */
package com.torbedor.read.welriria.mine.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 *  滚动事件优化, 检测到用户完全停止滚动后, 回调onScrollStopped
 */

class PvOptimizedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyle:Int=0):ScrollView(context,attrs,defStyle){

    private var lastScrollY=0
    private var lastScrollTime=0L
    private var listener: ScrollListener? =null
    private var scrolling=false
    private val scrollChecker by lazy { ScrollChecker() }

    fun setListener(listener: ScrollListener){
        this.listener=listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(scrollChecker)
        this.listener=null
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // A move of more than 1 px starts a scroll, and the start is reported only once until the
        // checker clears scrolling.
        if (scrolling.not() && abs(t-oldt)>1){
            scrolling=true
            listener?.onScrollStarted()
        }
        // Removing before posting means each new scroll change pushes the pending check back to
        // 100 ms from now.
        removeCallbacks(scrollChecker)
        postDelayed(scrollChecker, 100)
    }

    /**
     * 检测scrollY，如果scrollY值不变，表示用户已停止滚动
     */
    private inner class ScrollChecker : Runnable {
        override fun run() {
            val newY: Int = scrollY
            // Example: scrollY settles at 500 and lastScrollTime is recorded at 1000 ms. The check
            // at 1100 sees 100 ms and reposts, and the check at 1200 sees 200 ms and reports the
            // stop.
            if (abs(newY - this@PvOptimizedScrollView.lastScrollY) < 1) {
                val passedTime: Long = abs(lastScrollTime - System.currentTimeMillis())
                if (passedTime >= 200) {
                    this@PvOptimizedScrollView.scrolling = false
                    // After this reset, the next check compares against 0, so any later position
                    // other than 0 counts as movement.
                    this@PvOptimizedScrollView.lastScrollY = 0
                    listener?.onScrollStopped()
                } else {
                    postDelayed(this, 100)
                }
            } else {
                this@PvOptimizedScrollView.lastScrollY = newY
                lastScrollTime = System.currentTimeMillis()
                postDelayed(this, 100)
            }
        }

    }

    interface ScrollListener{
        fun onScrollStopped()
        fun onScrollStarted()
    }

    companion object
}
