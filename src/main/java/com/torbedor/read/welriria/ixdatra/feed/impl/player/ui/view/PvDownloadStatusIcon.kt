/*
 * Shows one drawable for each PvStatus, and in the running and suspended states draws a circular
 * progress ring over the image. Assigning status swaps the drawable through updateIconResource.
 * setProgress clamps and stores a value that onDraw reads later, when it draws a background circle
 * and a clockwise arc. Both paints and arcBounds are built once and reused on every draw pass.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import app.density.ViewUtils
import app.theme.AppColors
import app.theme.DrawableRes2
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI.PvStatus
import kotlin.properties.Delegates

/**
 * 剧集下载状态图标
 *
 * 根据[status]切换不同状态对应的图标资源，
 * 在 [PvStatus.DOWNLOAD_RUNNING]/[PvStatus.DOWNLOAD_SUSPENDED] 状态下绘制下载进度圆弧。
 *
 * ## 使用方式
 * - 设置状态：`icon.status = PvStatus.DOWNLOAD_RUNNING`
 * - 设置进度：`icon.setProgress(50f)`
 */
public class PvDownloadStatusIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * 当前状态，每次设置后刷新图标资源。
     */
    public var status: PvStatus by Delegates.observable(PvStatus.UNSELECT) { _, _, _ ->
        updateIconResource()
    }

    // ---------- 进度圆弧绘制 ----------

    /** 进度值（0~100），仅 [PvStatus.DOWNLOAD_RUNNING]/[PvStatus.DOWNLOAD_SUSPENDED] 状态下绘制 */
    private var progress = 0f

    /** 进度圆弧画笔 */
    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = context.getColor(AppColors.COLOR_PROGRESS)
        strokeWidth = ViewUtils.dpFloatToPx(1f)
        strokeCap = Paint.Cap.ROUND
    }

    /** 背景圆画笔 */
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = 0x33FFFFFF.toInt()
        strokeWidth = ViewUtils.dpFloatToPx(1f)
    }

    /** 绘制圆弧所用的矩形区域，复用避免每次绘制创建 */
    private val arcBounds = RectF()

    /**
     * 根据当前[status]更新图标资源。
     *
     * 每次设置 [status] 后调用。
     */
    private fun updateIconResource() {
        // Running and suspended share the downloading drawable, and waiting and failure share the
        // pending one, so within each pair only the ring tells the states apart.
        val iconRes = when (status) {
            PvStatus.UNSELECT -> DrawableRes2.ICON_UNSELECTED
            PvStatus.SELECTED -> DrawableRes2.ICON_SELECTED
            PvStatus.DOWNLOAD_WAITING -> DrawableRes2.ICON_PENDING
            PvStatus.DOWNLOAD_RUNNING -> DrawableRes2.ICON_DOWNLOADING
            PvStatus.DOWNLOAD_SUSPENDED -> DrawableRes2.ICON_DOWNLOADING
            PvStatus.DOWNLOAD_SUCCESS -> DrawableRes2.ICON_DOWNLOADED
            PvStatus.DOWNLOAD_FAILURE -> DrawableRes2.ICON_PENDING
        }
        setImageResource(iconRes)
    }

    /**
     * 设置下载进度（0~100），下载中时刷新绘制。
     *
     * @param value 进度值，0~100，超出范围自动截断
     */
    public fun setProgress(value: Float) {
        // Out-of-range input is clamped, so 130f becomes 100f and -5f becomes 0f. A redraw is
        // requested only while running; in other states the stored value shows at the next redraw.
        progress = value.coerceIn(0f, 100f)
        if (status == PvStatus.DOWNLOAD_RUNNING) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (status == PvStatus.DOWNLOAD_RUNNING || status == PvStatus.DOWNLOAD_SUSPENDED) {
            drawProgressArc(canvas)
        }
    }

    /**
     * 在视图中心绘制背景圆环和进度圆弧。
     */
    private fun drawProgressArc(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val centerX = w / 2f
        val centerY = h / 2f
        // 内边距按整数像素计算
        val radius = (minOf(w, h) / 2f) - ViewUtils.dpFloatToPx(2f).toInt() - (backgroundPaint.strokeWidth / 2f)

        // The radius is half the shorter side, minus a 2dp inset truncated to whole pixels, minus
        // half the stroke width, so the stroke stays inside the view; a 40x40 view with a 4px
        // inset and a 2px stroke gives 20 - 4 - 1 = 15.
        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )

        // 绘制背景圆环
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)

        // 绘制进度圆弧
        if (progress > 0f) {
            // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise, so progress 25
            // gives 90 degrees and ends at three o'clock; useCenter false draws an open arc, not a
            // wedge.
            val sweepAngle = 360f * progress / 100f
            canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint)
        }
    }
}
