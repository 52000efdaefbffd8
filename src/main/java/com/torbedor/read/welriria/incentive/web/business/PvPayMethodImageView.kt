/*
 * Shows a payment method icon over a rounded background that switches between a grey fill and a
 * tinted, outlined fill when the view's selected state changes. The corner radius is kept in dp.
 * It is taken from a styled attribute at construction or set later through setCornerRadiusDp, and
 * each change rebuilds both backgrounds into one StateListDrawable. loadPayIcon fetches the remote
 * icon at a fixed size, with a placeholder chosen from the recharge type.
 */
package com.torbedor.read.welriria.incentive.web.business

import app.density.ViewUtils

import image.fetch

import res.DrawableIds
import res.StyleableIds

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

/**
 * 支付方式图标展示控件。
 * 支持圆角背景、选中态描边及占位图。
 */
class PvPayMethodImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    //圆角
    private var cornerRadiusDp: Float = 18f
    //充值类型
    private var rechargeType = 0

    /** 创建默认状态的圆角背景 */
    private fun createNormalBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ViewUtils.dpFloatToPx(cornerRadiusDp)
            setColor(0xFFE9E9E9.toInt())
        }
    }

    /** 创建选中状态的圆角描边背景 */
    private fun createSelectedBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ViewUtils.dpFloatToPx(cornerRadiusDp)
            setColor(0xFFCDECDD.toInt())
            setStroke(ViewUtils.dpFloatToPx(2f).toInt(), 0xFF47BAAF.toInt())
        }
    }

    /** 从自定义属性读取样式 */
    private fun readStyleAttributes(attrs: AttributeSet?) {
        attrs ?: return
        val a = context.obtainStyledAttributes(attrs, StyleableIds.PvPayMethodImageView)
        try {
            // getDimension returns pixels, so dividing by density turns the value back into dp.
            // For example, 54px at density 3 gives 18dp, and the 18dp default converted to px
            // comes out as 18dp as well.
            cornerRadiusDp = a.getDimension(StyleableIds.PvPayMethodImageView_cornerRadius, ViewUtils.dpToPx(18).toFloat()) / context.resources.displayMetrics.density

        } finally {
            a.recycle()
        }
    }

    /**
     * readStyleAttributes runs before updateBackground so the first backgrounds use the attribute
     * radius rather than the 18dp default.
     */
    init {
        readStyleAttributes(attrs)
        updateBackground()
        setScaleType(ImageView.ScaleType.CENTER)
        isSelected = false
    }

    /** 根据选中状态切换背景样式 */
    private fun updateBackground() {
        val stateList = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_selected),
                createSelectedBackground()
            )
            // The empty state set matches every state, so it has to come after the selected entry,
            // because StateListDrawable uses the first match.
            addState(
                intArrayOf(),
                createNormalBackground()
            )
        }
        background = stateList
    }

    /** 动态设置圆角半径 */
    fun setCornerRadiusDp(radiusDp: Float) {
        if (cornerRadiusDp != radiusDp) {
            cornerRadiusDp = radiusDp
            updateBackground()
        }
    }

    /**
     * 加载支付图标，并设置占位/错误图及尺寸。
     * @param iconUrl 远程图标URL。
     * @param placeholderResId 占位图标，null时按 rechargeType 选择默认支付图标。
     */
    fun loadPayIcon(
        rechargeType : Int,
        iconUrl: String?,
        placeholderResId: Int? = null
    ) {
        // An explicit placeholderResId wins. Otherwise type 36 gets its own placeholder and every
        // other type gets the default, and the same id also serves as the error image.
        val placeholderId = placeholderResId ?: if (rechargeType ==
            36) DrawableIds.payMethodPlaceholderType36 else DrawableIds.payMethodPlaceholderDefault
        this.rechargeType = rechargeType
        // A 72 by 20 dp box converted to px, passed to the loader's override for the fetched
        // image.
        val w = ViewUtils.dpToPx(72).toFloat()
        val h = ViewUtils.dpToPx(20).toFloat()
        fetch(iconUrl) {
            placeholder(placeholderId)
            error(placeholderId)
            override(w.toInt(), h.toInt())
        }
    }

    override fun setSelected(selected: Boolean) {
        // 必须调用 super.setSelected(), 否则状态没有变到View.
        super.setSelected(selected)
    }

    companion object PayMethodImageViewCompanion
}
