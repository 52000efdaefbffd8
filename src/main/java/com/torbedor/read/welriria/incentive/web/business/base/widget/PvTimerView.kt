/*
 * Shows hours, minutes and seconds in three text views from the inflated layout, separated by two
 * colon views. Background color, text color, colon color and corner radius start from resource
 * defaults, can be overridden by XML attributes, and are applied only once in init. After that,
 * setTime rewrites only the three digit fields from a total count of seconds, and the colons are
 * never changed.
 */
package com.torbedor.read.welriria.incentive.web.business.base.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.PvTimerViewBinding
import res.ColorRes
import res.Styleable
import app.density.ViewUtils

/**
 * 计时器view
 */
class PvTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = PvTimerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * When no attrs are passed, these resource colors are used as they are. When attrs are
     * present, the same resources are the fallbacks for attributes that are missing.
     */
    private var backgroundColor = context.getColor(ColorRes.timerBackground)
    private var textColor = context.getColor(ColorRes.timerText)
    private var colonColor = context.getColor(ColorRes.timerColon)
    /**
     * This stays 0 when attrs is null, which gives square corners. When attrs are present, the
     * default is 4dp.
     */
    private var cornerRadius = 0f

    init {
        attrs?.let {
            val attributes = context.theme.obtainStyledAttributes(
                attrs,
                Styleable.TimerView, 0, 0
            )
            attributes.apply {
                try {
                    backgroundColor = getColor(
                        Styleable.TimerView_tv_background_color, context.getColor(
                            ColorRes.timerBackground
                        )
                    )
                    cornerRadius = getDimension(
                        Styleable.TimerView_tv_corner_radius, ViewUtils.dpToPx(4).toFloat()
                    )
                    textColor = getColor(
                        Styleable.TimerView_tv_text_color, context.getColor(
                            ColorRes.timerText
                        )
                    )
                    colonColor = getColor(
                        Styleable.TimerView_tv_colon_color, context.getColor(
                            ColorRes.timerColon
                        )
                    )
                } finally {
                    // The TypedArray is recycled in finally, so it is released even if one of the
                    // lookups throws.
                    recycle()
                }
            }
        }

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The name is qualified because inside apply a plain cornerRadius would refer to the
            // drawable's own property.
            cornerRadius = this@PvTimerView.cornerRadius
            setColor(backgroundColor)
        }

        binding.tvHour.apply {
            background = drawable
            setTextColor(textColor)
        }

        binding.tvHourColon.setTextColor(colonColor)
        binding.tvMinute.apply {
            background = drawable
            setTextColor(textColor)
        }
        binding.tvMinuteColon.setTextColor(colonColor)
        binding.tvSecond.apply {
            background = drawable
            setTextColor(textColor)
        }
    }

    fun setTime(seconds: Long) {
        // Hours are not wrapped at 24. For example, 90061 seconds gives 25, then 61 / 60 = 1
        // minute and 1 second, so the display reads 25:01:01.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        // padStart only adds zeros up to two characters, so 7 becomes "07", and hours above 99
        // show three or more digits without being cut.
        binding.tvHour.text = hours.toString().padStart(2, '0')
        binding.tvMinute.text = minutes.toString().padStart(2, '0')
        binding.tvSecond.text = remainingSeconds.toString().padStart(2, '0')
    }
}
