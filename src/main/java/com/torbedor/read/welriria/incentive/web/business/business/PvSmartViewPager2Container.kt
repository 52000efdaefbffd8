/*
 * Sits around a ViewPager2 and switches the pager's swiping on or off according to each gesture's
 * direction, without ever taking touch events from it. A down event records the start point,
 * clears the direction state, starts a fresh velocity tracker and re-enables the pager. The first
 * move that passes the slop classifies the gesture once as vertical or not and locks that
 * decision. A vertical result disables pager input. Up or cancel clears the state and re-enables
 * input, and detaching releases any tracker still held.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.atan2

/**
 * 智能 ViewPager2 容器，自动处理手势冲突
 *
 * 功能：
 * - 水平滑动：让 ViewPager2 处理，切换子页面
 * - 垂直滑动：禁止 ViewPager2 滑动
 *
 * 使用方式：在 XML 中包裹 ViewPager2
 * ```xml
 * <com.torbedor.read.welriria.incentive.web.business.business.PvSmartViewPager2Container
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent">
 *     <androidx.viewpager2.widget.ViewPager2
 *         .../>
 * </com.torbedor.read.welriria.incentive.web.business.business.PvSmartViewPager2Container>
 * ```
 */
@StabilityInferred(parameters = 0)
class PvSmartViewPager2Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Raw pixels, not scaled by density; a move must exceed this on either axis before the
         * direction is judged.
         */
        private const val TOUCH_SLOP = 20f // 像素
    }

    private var startX = 0f
    private var startY = 0f
    private var isVerticalSwipe = false
    /**
     * Keeps the classification to one per gesture, so later moves cannot flip the pager's input
     * state mid-swipe.
     */
    private var isDirectionLocked = false
    private var velocityTracker: VelocityTracker? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the tracker if the view is detached in the middle of a gesture.
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Always returns false, so children receive every event and this method only adjusts the
     * pager's input flag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                isDirectionLocked = false
                isVerticalSwipe = false
                // Recycles any tracker left over from a gesture that never delivered up or cancel.
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(ev)

                // ACTION_DOWN 时不拦截，检查方向后再决定
                val viewPager2 = findViewPager2()
                viewPager2?.isUserInputEnabled = true
            }

            MotionEvent.ACTION_MOVE -> {
                // 持续添加触摸点到速度计算
                velocityTracker?.addMovement(ev)

                if (!isDirectionLocked) {
                    val dx = ev.x - startX
                    val dy = ev.y - startY

                    val absDx = abs(dx)
                    val absDy = abs(dy)

                    if (absDx > TOUCH_SLOP || absDy > TOUCH_SLOP) {
                        // With absolute values, atan2 gives 0 to 90 degrees; for example dx 30 and
                        // dy 11 give about 20.1 degrees, which counts as vertical.
                        val angle = atan2(absDy.toDouble(), absDx.toDouble()).let { angle ->
                            Math.toDegrees(angle).toFloat()
                        }
                        // 使用速度判断
                        velocityTracker?.computeCurrentVelocity(1000) // 像素/秒
                        val velocityX = abs(velocityTracker?.xVelocity ?: 0f)
                        val velocityY = abs(velocityTracker?.yVelocity ?: 0f)

                        // 条件1：角度 >= 20°
                        // 条件2：垂直速度 > 500px/s 且垂直速度远大于横向速度（快速垂直滑动）
                        // 条件3：位移距离判断（备用验证）
                        isVerticalSwipe = (angle >= 20f) ||
                                (velocityY > 500f && velocityY > velocityX * 1.5f) ||
                                (absDy > absDx * 1.5f)

                        // Example: dx 40 and dy 10 give about 14 degrees and fail the displacement
                        // test, so the result is vertical only through velocity, e.g. velocityY
                        // 600 against velocityX 300.
                        isDirectionLocked = true

                        // 方向已确定，更新 ViewPager2 状态
                        val viewPager2 = findViewPager2()
                        // Only a vertical gesture disables the pager; a horizontal one leaves its
                        // swiping enabled.
                        viewPager2?.isUserInputEnabled = !isVerticalSwipe

                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDirectionLocked = false
                isVerticalSwipe = false
                velocityTracker?.recycle()
                velocityTracker = null

                // 重置 ViewPager2 状态
                val viewPager2 = findViewPager2()
                // Re-enabling here means a gesture judged vertical never carries its lock into the
                // next touch.
                viewPager2?.isUserInputEnabled = true
            }
        }

        // 不拦截事件，让子 View（ViewPager2）获得事件来处理
        return false
    }

    /**
     * Only the first child is checked; if it is not a ViewPager2, every enable or disable call
     * above does nothing.
     */
    private fun findViewPager2(): ViewPager2? {
        if (childCount > 0) {
            val firstChild = getChildAt(0)
            if (firstChild is ViewPager2) {
                return firstChild
            }
        }
        return null
    }
}
