/*
 * A pull-to-refresh header that shows a centered progress bar while the list is pulled or loading.
 * At setup it inflates the bar with the idle loading icon, sizes it as a square, and adds it
 * hidden. During a pull, onMoving shows or hides the bar from the pull percent. onStartAnimator
 * switches to the active icon, and onFinish restores the idle icon and hides the bar. While the
 * bar is shifted down, drawChild clips it to a band below the header, and setTranslationY triggers
 * a redraw so the clip follows the movement.
 */
package app.refresh.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.AppLaunchInfo
import app.density.dpFloatToPx
import app.theme.DrawableRes2
import refreshapi.ListenerAdapter
import refreshapi.PvRefreshLayout
import refreshheader.HeaderBase
import resources.LayoutRes

/**
 * 进度的提示
 */
class ProgressRefreshHeader(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    size: Int = 24
) : HeaderBase(context, attrs, defStyleAttr), ListenerAdapter {
    /**
     * Shared by every callback, which swaps its drawables and visibility.
     */
    val progressBar: ProgressBar

    init {
        // With a null parent, the layout params from the inflated root are not applied, so
        // explicit params are added below.
        progressBar = LayoutInflater.from(AppLaunchInfo.application)
            .inflate(LayoutRes.refreshProgressBar, null, false) as ProgressBar
        progressBar.indeterminateDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIcon)
        progressBar.progressDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIcon)
        progressBar.scrollBarFadeDuration = 20
        // With the default size of 24, the bar becomes a 24dp square converted to pixels.
        val width = size.toFloat().dpFloatToPx().toInt()
        val height = size.toFloat().dpFloatToPx().toInt()
        val params = RelativeLayout.LayoutParams(width, height)
        setGravity(Gravity.CENTER)
        params.topMargin = 16f.dpFloatToPx().toInt()
        params.bottomMargin = 16f.dpFloatToPx().toInt()
        addView(progressBar, params)
        // Stays hidden until onMoving sees enough pull.
        progressBar.visibility = GONE
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        // Clipping applies only while the bar is translated downward; otherwise it draws normally.
        if (child == progressBar && progressBar.translationY > 0) {
            val shadowHeight = measuredHeight
            // The clip starts where the bar sits relative to view. For example, with
            // measuredHeight 100, bar translationY 30 and view translationY 10, offsetY is 20 and
            // ps is 120.
            val offsetY = (progressBar.translationY - view.translationY).toInt()
            val ps = shadowHeight + offsetY
            val saveCount = canvas.save()
            try {
                // For that example, the visible band spans rows 120 to 370, that is ps plus 2.5
                // times measuredHeight.
                canvas.clipRect(0, ps, width, ps + (2.5f * measuredHeight).toInt())
                return super.drawChild(canvas, child, drawingTime)
            } finally {
                // Restoring in finally keeps the clip from leaking into later children, even if
                // drawing throws.
                canvas.restoreToCount(saveCount)
            }
        } else {
            return super.drawChild(canvas, child, drawingTime)
        }
    }
    // ======================================================
    // 完成回调
    override fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int {
        // Reset to the idle icon so the next pull does not start with the active one.
        progressBar.indeterminateDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIcon)
        progressBar.progressDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIcon)
        progressBar.visibility = GONE
        return super.onFinish(refreshLayout, success)
    }

    // ======================================================
    // 开始加载动画
    override fun onStartAnimator(refreshLayout: PvRefreshLayout, height: Int, maxDragHeight: Int) {
        // Base handling runs before the icon switches to its active form.
        super.onStartAnimator(refreshLayout, height, maxDragHeight)
        //加载时的进度条
        progressBar.indeterminateDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIconActive)
        progressBar.progressDrawable =
            AppLaunchInfo.application.getDrawable(DrawableRes2.loadingIconActive)
    }

    // ======================================================
    // 位移变化回调
    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // A redraw is needed only in the case drawChild clips, a positive bar offset.
        if (progressBar.translationY > 0) invalidate()
    }

    // ======================================================
    // 刷新过程中位置及百分比变化回调

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight)
        // For example, percent 0.3 shows the bar only while dragging, and 0.6 shows it whether or
        // not the user is dragging.
        progressBar.visibility = if (percent > 0.5f || (isDragging && percent > 0)) VISIBLE else GONE
    }
}
