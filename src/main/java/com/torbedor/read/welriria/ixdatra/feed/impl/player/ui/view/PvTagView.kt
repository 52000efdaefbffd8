/*
 * Styles a text label as a rounded tag whose background tint, text colour and leading icon follow
 * a PvMode. The init block reads an integer attribute from XML, maps it to a mode with fromOrdinal
 * and passes it to setMode. setMode rebuilds the background drawable and the compound icon on
 * every call, so the mode can be switched at runtime without carrying over state from the previous
 * one.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import app.density.ViewUtils
import res.DrawableRes2
import res.PvFlowLayoutAttrs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * 短视频标签视图，支持不同标签类型的样式切换
 * 可通过 [setMode] 设置不同样式，或在 XML 中通过属性指定
 */
class PvTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    // 当前标签类型
    private var mode: PvMode = PvMode.NORMAL

    init {

        // The attribute defaults to the current mode's ordinal, so a missing attribute yields 0
        // and therefore NORMAL. recycle runs before the read value is returned from the run block.
        val typeValue =
            context.obtainStyledAttributes(attrs, PvFlowLayoutAttrs.PvTagView)
                .run {
                    val value = getInt(PvFlowLayoutAttrs.PvTagView_pvMode, mode.ordinal)
                    recycle()
                        value
                }
        setMode(PvMode.fromOrdinal(typeValue))
    }

    /**
     * 设置标签样式类型
     * @param mo 样式类型
     */
    fun setMode(mo: PvMode) {
        this.mode = mo
        // A new drawable is built on each call rather than mutating the old one, so no colour from
        // an earlier mode survives.
        val bgDrawable = GradientDrawable()
        mode.let{
            // This base colour applies before the mode is checked and is then overwritten in each
            // branch of the when below.
            bgDrawable.setColor(Color.parseColor("#1AFFFFFF"))
            bgDrawable.cornerRadius = ViewUtils.dpFloatToPx(4f)
            setCompoundDrawablePadding(ViewUtils.dpToPx(3).toInt())
            // The when yields the icon resource id for the chosen mode, or null for NORMAL, which
            // shows no icon.
            val iconRes: Int? = when (it) {
                PvMode.NORMAL -> {
                     bgDrawable.setColor(Color.parseColor("#1AFFFFFF"))
                    this.setTextColor(Color.parseColor("#FFFFFF"))
                    null
                }

                PvMode.LIKE -> {
                     bgDrawable.setColor(Color.parseColor("#1A47BAAF"))
                    this.setTextColor(Color.parseColor("#47BAAF"))
                    DrawableRes2.ic_pv_like
                }

                PvMode.HOT -> {
                     bgDrawable.setColor(Color.parseColor("#1A47BAAF"))
                    this.setTextColor(Color.parseColor("#47BAAF"))

                    DrawableRes2.ic_pv_hot
                }

                PvMode.POPULARITY -> {
                     bgDrawable.setColor(Color.parseColor("#1A47BAAF"))
                    this.setTextColor(Color.parseColor("#47BAAF"))

                    DrawableRes2.ic_pv_popularity
                }

                PvMode.CLASSIC -> {
                     bgDrawable.setColor(Color.parseColor("#1A47BAAF"))
                    this.setTextColor(Color.parseColor("#47BAAF"))

                    DrawableRes2.ic_pv_classic
                }

                PvMode.PLAY -> {
                     bgDrawable.setColor(Color.parseColor("#1A47BAAF"))
                    this.setTextColor(Color.parseColor("#47BAAF"))

                    DrawableRes2.ic_pv_play
                }


            }
            if (iconRes != null) {
                val drawable = getContext().resources.getDrawable(iconRes)
                // setCompoundDrawables does not size the drawable itself, so bounds must be set
                // first. Here the icon is fixed at 12 by 12 dp whatever its intrinsic size.
                drawable.setBounds(
                    0,
                    0,
                    ViewUtils.dpToPx(12).toInt(),
                    ViewUtils.dpFloatToPx(12f).toInt()
                )
                setCompoundDrawables(
                    drawable, null, null, null
                )
            }else{
                // Clearing the drawables matters when switching back to NORMAL; otherwise the
                // previous mode's icon would stay beside the text.
                setCompoundDrawables(
                    null, null, null, null
                )
            }
        }
        this.setBackgroundDrawable(bgDrawable)
    }


    /**
     * 标签类型，可在 XML 中配置
     */
    enum class PvMode(mo: Int) {
        NORMAL(0), // 默认样式
        LIKE(1), // 喜欢
        HOT(2), // 最热
        POPULARITY(3), // 人气
        CLASSIC(4), // 经典
        PLAY(5),
        ;

        companion object{
            /**
             * Matches by declaration position, not by the constructor number. For example, 3
             * returns POPULARITY, while any value outside 0..5, such as -1 or 9, falls back to
             * NORMAL.
             */
            fun fromOrdinal(num: Int): PvMode {
                values().forEach {
                    if (num == it.ordinal)return it
                }
                return NORMAL
            }
        }
    }
}
