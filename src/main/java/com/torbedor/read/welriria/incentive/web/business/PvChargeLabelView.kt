/*
 * A FrameLayout label that shows an optional description and an hours:minutes:seconds countdown,
 * and hides itself when neither part is visible. updateLabel shows the gear's mark when allowed,
 * always shows the countdown, and sets the countdown's start margin to match. setMark shows only
 * the mark and hides the countdown. setRetain swaps backgrounds, paddings and text colors between
 * two styles without touching visibility or text. updateRemainTime only rewrites the digits, so a
 * countdown hidden by setMark stays hidden until updateLabel runs again.
 */
package com.torbedor.read.welriria.incentive.web.business

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.density.ViewUtils
import colors.ColorIds
import drawables.DrawableIds
import databinding.PvChargeLabelBinding
import com.torbedor.read.welriria.incentive.api.model.PvGear

class PvChargeLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var viewBinding: PvChargeLabelBinding
    private var retain: Boolean = false

    init {
        // Inflating with no parent ignores the root's XML layout params, so addView gives it
        // wrap_content sizes explicitly.
        viewBinding = PvChargeLabelBinding.inflate(LayoutInflater.from(context))
        addView(
            viewBinding.root,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Integer division drops partial seconds: 3,725,000 ms gives 3725 s, which shows as 01, 02 and
     * 05, and 999 ms shows as 00:00:00. Hours have no cap, and %02d only pads, so 100 hours prints
     * as 100.
     */
    private fun showCountdown(millisUntilFinished: Long) {
        val totalSec = millisUntilFinished / 1000
        val hour = totalSec / 3600
        val minute = (totalSec % 3600) / 60
        val second = totalSec % 60
        viewBinding.hourText.text = String.format("%02d", hour)
        viewBinding.minuteText.text = String.format("%02d", minute)
        viewBinding.secondText.text = String.format("%02d", second)
    }

    /**
     * mark 非空且 showLabel 時顯示在 [viewBinding.pvLabelDes]；
     * 倒計時 [viewBinding.pvLabelTime] 始終顯示。
     */
    fun updateLabel(showLabel: Boolean, gear: PvGear, time: Long) {
        // An empty or null mark hides the description even when showLabel is true; the old text
        // stays set but unseen.
        if (!gear.mark.isNullOrEmpty() && showLabel) {
            viewBinding.pvLabelDes.text = gear.mark
            viewBinding.pvLabelDes.visibility = View.VISIBLE
        } else {
            viewBinding.pvLabelDes.visibility = View.GONE
        }
        // Unlike setMark, this path always makes the countdown visible.
        showCountdown(time)
        viewBinding.pvLabelTime.visibility = View.VISIBLE
        // If the countdown's parent is not a LinearLayout, the cast yields null and the margin
        // change is skipped.
        val layoutParams = viewBinding.pvLabelTime.layoutParams as? LinearLayout.LayoutParams
        if (layoutParams != null) {
            if (viewBinding.pvLabelDes.visibility == View.VISIBLE) {
                // The 4dp gap separates the time from the description and is removed when the
                // description is hidden, so the time sits flush at the start.
                layoutParams.marginStart = ViewUtils.dpFloatToPx(4f).toInt()
            } else {
                layoutParams.marginStart = ViewUtils.dpFloatToPx(0f).toInt()
            }
            viewBinding.pvLabelTime.layoutParams = layoutParams
        }

        // 描述或倒計時任一可見時才顯示整個標籤
        visibility = if (viewBinding.pvLabelDes.visibility == View.VISIBLE ||
            ViewUtils.isVisible(viewBinding.pvLabelTime)
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setMark(mark: String?) {
        if (!mark.isNullOrEmpty()) {
            viewBinding.pvLabelDes.text = mark
            viewBinding.pvLabelDes.visibility = View.VISIBLE
        } else {
            viewBinding.pvLabelDes.visibility = View.GONE
        }
        // Hiding the countdown leaves its margin from an earlier updateLabel in place. A later
        // updateRemainTime changes only its digits.
        viewBinding.pvLabelTime.visibility = View.GONE
        visibility = if (viewBinding.pvLabelDes.visibility == View.VISIBLE ||
            ViewUtils.isVisible(viewBinding.pvLabelTime)
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * This changes only styling, so it can be called before or after updateLabel or setMark.
     */
    fun setRetain(isRetain: Boolean) {
        retain = isRetain
        if (isRetain) {
            viewBinding.root.setBackgroundResource(DrawableIds.retainBackground)
            viewBinding.hourText.setBackgroundResource(DrawableIds.timeBoxBackground)
            viewBinding.minuteText.setBackgroundResource(DrawableIds.timeBoxBackground)
            viewBinding.secondText.setBackgroundResource(DrawableIds.timeBoxBackground)
            // In the retain style, the title and suffix get 2dp side padding to line up with the
            // boxed digits. The default style removes that padding, and both styles keep 1dp at
            // the bottom.
            viewBinding.titleText.setPadding(
                ViewUtils.dpFloatToPx(2f).toInt(), 0,
                ViewUtils.dpFloatToPx(2f).toInt(), ViewUtils.dpFloatToPx(1f).toInt()
            )
            viewBinding.suffixText.setPadding(
                ViewUtils.dpFloatToPx(2f).toInt(), 0,
                ViewUtils.dpFloatToPx(2f).toInt(), ViewUtils.dpFloatToPx(1f).toInt()
            )
            viewBinding.titleText.setTextColor(context.resources.getColor(ColorIds.highlightColor))
            viewBinding.suffixText.setTextColor(context.resources.getColor(ColorIds.highlightColor))
            viewBinding.pvLabelDes.setTextColor(context.resources.getColor(ColorIds.highlightColor))
        } else {
            viewBinding.root.setBackgroundResource(DrawableIds.defaultBackground)
            // Clearing the digit backgrounds removes the time boxes set by the retain style.
            viewBinding.hourText.background = null
            viewBinding.minuteText.background = null
            viewBinding.secondText.background = null
            viewBinding.titleText.setPadding(
                ViewUtils.dpFloatToPx(0f).toInt(), ViewUtils.dpFloatToPx(0f).toInt(),
                ViewUtils.dpFloatToPx(0f).toInt(), ViewUtils.dpFloatToPx(1f).toInt()
            )
            viewBinding.suffixText.setPadding(
                ViewUtils.dpFloatToPx(0f).toInt(), ViewUtils.dpFloatToPx(0f).toInt(),
                ViewUtils.dpFloatToPx(0f).toInt(), ViewUtils.dpFloatToPx(1f).toInt()
            )
            viewBinding.titleText.setTextColor(context.resources.getColor(ColorIds.normalColor))
            viewBinding.suffixText.setTextColor(context.resources.getColor(ColorIds.normalColor))
            viewBinding.pvLabelDes.setTextColor(context.resources.getColor(ColorIds.normalColor))
        }
    }

    /**
     * The countdown's visibility is not changed here, so calls after setMark update hidden digits.
     */
    fun updateRemainTime(remainTime: Long) {
        showCountdown(remainTime)
    }
}
