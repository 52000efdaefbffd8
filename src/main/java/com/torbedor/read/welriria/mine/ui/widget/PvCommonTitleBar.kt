/*
 * Builds a back-button title bar in code: the constructor creates and adds a centered title
 * TextView and a back ImageView. It chooses the back button's side and edge margin once, from
 * LanguageHelper.isRtl(). Callers then restyle the title with setTitle, place extra views with
 * addChildView and attach back handling with setOnBackClickListener.
 */
package com.torbedor.read.welriria.mine.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import app.density.ViewUtils
import app.util.DipUtil
import com.torbedor.read.welriria.app.language.LanguageHelper
import composeui.Colors
import composeui.Drawables
import mineresource.ThemeColorRes

@StabilityInferred(parameters = 0)
class PvCommonTitleBar @JvmOverloads @Throws(IllegalAccessException::class) constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val mIvBack: ImageView
    private val mTvTitle: TextView

    init {
        // The bar is full width and 56dp tall.
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(56f))
        
        mTvTitle = TextView(this.context)
        mTvTitle.textSize = 16f
        // This starting color differs from setTitle's defaults. Any setTitle call without a color
        // switches to ThemeColorRes.titleDefault, and without a style switches to bold.
        mTvTitle.setTextColor(mTvTitle.context.getColor(Colors.titleText))
        mTvTitle.gravity = Gravity.CENTER
        val titleLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleLayoutParams.addRule(13, -1)
        this.addView(mTvTitle, titleLayoutParams)
        
        val isRtlLayout = LanguageHelper.isRtl()
        mIvBack = ImageView(this.context)
        mIvBack.setImageResource(Drawables.iconBack)
        // Padding is given as left, top, right, bottom and is not mirrored for RTL, so the left
        // always gets 20dp and the right 16dp.
        mIvBack.setPadding(
            ViewUtils.dpFloatToPx(20f).toInt(),
            ViewUtils.dpFloatToPx(13f).toInt(),
            ViewUtils.dpFloatToPx(16f).toInt(),
            ViewUtils.dpFloatToPx(13f).toInt()
        )
        mIvBack.scaleType = ImageView.ScaleType.CENTER
        val backLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        backLayoutParams.addRule(15, -1)
        // The negative margin matches the padding on the side the button sits on, for example 20dp
        // padding with a -20dp margin in LTR. The padded area hangs outside the bar and the icon
        // lines up with the bar's edge.
        if (isRtlLayout) {
            backLayoutParams.addRule(11, -1)
            backLayoutParams.setMargins(0, 0, DipUtil.dipToPx(-16f), 0)
        } else {
            backLayoutParams.addRule(9, -1)
            backLayoutParams.setMargins(DipUtil.dipToPx(-20f), 0, 0, 0)
        }
        this.addView(mIvBack, backLayoutParams)
    }

    fun setTitle(text: String, color: Int = resources.getColor(ThemeColorRes.titleDefault), size: Float = 16f, style: Int = Typeface.BOLD) {
        mTvTitle.text = text
        mTvTitle.setTextColor(color)
        mTvTitle.textSize = size
        mTvTitle.typeface = Typeface.defaultFromStyle(style)
    }

    /**
     * The default params are built anew on each call. They take the side rule the back button does
     * not use, plus vertical centering, so several children added with defaults land on the same
     * spot.
     */
    fun addChildView(view: View, params: LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        if (LanguageHelper.isRtl()) addRule(9, -1) else addRule(11, -1)
        addRule(15, -1)
    }) {
        this.addView(view, params)
    }

    fun setOnBackClickListener(onClickListener: TitleClickListener) {
        // A later call replaces the previous listener.
        mIvBack.setOnClickListener { onClickListener.onActivate() }
    }

    fun interface TitleClickListener {
        fun onActivate()
    }
}
