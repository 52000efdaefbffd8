/*
 * A floating FrameLayout the user can drag inside its parent; on release it snaps to the nearer
 * side edge, and it can also shrink mostly out of view at reduced alpha. onTouchEvent records the
 * press, starts dragging once movement passes touchSlop, and clamps the position to the parent's
 * bounds. On up or cancel it snaps, restores a shrunk view, or fires the click listener.
 * startTimer drives the TimerCallback through CallbackCountDown. pauseTimer and resumeTimer cancel
 * the timer and restart it with a remaining time the caller supplies. release and detaching cancel
 * the timer.
 */
package com.torbedor.read.welriria

import android.animation.ValueAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import app.density.ViewUtils
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * 支持拖动、吸附边缘、收起。
 */
class PvDraggableFloatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Raw pixels, not scaled for density; a move must exceed 10 on one axis to start a drag.
     */
    private val touchSlop = 10
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * View position at press time; adding raw pointer deltas to it gives the dragged position.
     */
    private var viewStartX = 0f
    private var viewStartY = 0f
    private var dragging = false
    private var parentWidth = 0
    /**
     * Set once a snap animation starts and cleared only when a new drag begins, not when the
     * animation ends.
     */
    private var snapping = false
    private var snapAnimator: ValueAnimator? = null
    private var shrunk = false
    /**
     * Pixels left on screen when shrunk.
     */
    private val shrinkMargin = 20f
    private var clickListener: View.OnClickListener? = null
    private var countDownTimer : CountDownTimer? = null
    private var timerCallback : TimerCallback? = null

    /**
     * Stays 0 until pauseTimer runs while visible, and resumeTimer does nothing until then.
     */
    private var lastInteractionTime = 0L

    fun pauseTimer() {
        if (ViewUtils.isVisible(this)) {
            countDownTimer?.cancel()
            lastInteractionTime = System.currentTimeMillis()
        }
    }

    /**
     * Reuses the stored callback; a remaining time of zero or less makes the view non-interactive
     * and starts no timer.
     */
    fun resumeTimer(leftTimeMillis : Long) {
        if (lastInteractionTime > 0) {
            if (leftTimeMillis > 0) {
                startTimer(leftTimeMillis, timerCallback)
            } else {
                setInteractive(false)
            }
        }
    }

    init {
        isClickable = true
    }

    fun setClickCallback(callBack : OnClickListener) {
        clickListener = callBack
    }

    interface TimerCallback {
        fun onTick(mills: Long)
        fun onFinish()
    }

    private var interactive: Boolean = true

    fun setInteractive(interact: Boolean) {
        interactive = interact
    }

    fun getInteractive(): Boolean = interactive

    private var destroyed: Boolean = false

    fun isDestroyed(): Boolean = destroyed

    fun getTimerCallback(): TimerCallback? = timerCallback

    /**
     * The callback is stored before the timer starts because CallbackCountDown reads it through
     * getTimerCallback; cancelling first keeps one timer running.
     */
    fun startTimer(mills: Long, callBack: TimerCallback?) {
        timerCallback = callBack
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = CallbackCountDown(mills, this).start()
    }

    /**
     * Cancels the timer but keeps its reference; destroyed only flags the state for isDestroyed.
     */
    fun release() {
        countDownTimer?.cancel()
        ViewUtils.setInvisible(this)
        destroyed = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parentAsViewGroup = this.parent is ViewGroup
    }

    /**
     * Cancelling here stops ticks reaching the callback after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    private fun snapToEdge(shrink: Boolean) {
        val parent = parent as? ViewGroup ?: return
        parentWidth = parent.width
        // Side comes from the view's centre against the parent's centre, e.g. parent 1080, width
        // 200, x 300: centre 400 < 540, so left.
        val left = x + width / 2 < parentWidth / 2
        val endX: Float
        if (shrink) {
            alpha = 0.6f
            shrunk = true
            // With width 200 and parent 1080: left gives -180 and right gives 1060, each leaving
            // 20 px visible.
            endX = if (left) -(width - shrinkMargin) else (parentWidth - shrinkMargin)
        } else {
            alpha = 1f
            shrunk = false
            // Same numbers unshrunk: left 0, right 880.
            endX = if (left) 0f else (parentWidth - width).toFloat()
        }
        snapAnimator = ValueAnimator.ofFloat(x, endX).apply {
            interpolator = DecelerateInterpolator()
            duration = 300
            addUpdateListener { x = it.animatedValue as Float }
            start()
        }
        snapping = true
    }

    fun shrink() {
        if (ViewUtils.isVisible(this)) {
            snapToEdge(true)
        }
    }

    fun restore() {
        if (ViewUtils.isVisible(this)) {
            snapToEdge(false)
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps the parent from taking over the gesture until the finger lifts.
                parent?.requestDisallowInterceptTouchEvent(true)
                viewStartX = x
                viewStartY = y
                touchDownX = event.rawX
                touchDownY = event.rawY
                dragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchDownX
                val dy = event.rawY - touchDownY
                // Once dragging starts it stays on for the rest of the gesture, even if the finger
                // comes back near the start point.
                if (abs(dx) > touchSlop || abs(dy) > touchSlop || dragging) {
                    if (!dragging) {
                        dragging = true
                        // Stops a running snap so the animator does not fight the finger for x.
                        snapAnimator?.cancel()
                        if (snapping || shrunk) {
                            snapping = false
                            shrunk = false
                        }
                    }
                    var newX = viewStartX + dx
                    var newY = viewStartY + dy
                    val parent = parent as? ViewGroup
                    if (parent != null) {
                        newX = newX.coerceIn(0f, (parent.width - width).toFloat())
                        newY = newY.coerceIn(0f, (parent.height - height).toFloat())
                    }
                    x = newX
                    y = newY
                }
            }

            // A cancel never fires the click, but it still restores a shrunk view.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    snapToEdge(false)
                } else {
                    if (shrunk) {
                        restore()
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        clickListener?.onClick(this)
                    }
                }
                dragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Consumes every event so the later move and up events of the gesture arrive here.
        return true
    }
}
