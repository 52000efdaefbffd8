/*
 * A vertical tile that inflates its own child layout and offers setters for an icon, a title, a
 * counted red dot and a separate plain tip marker. All lookups finish in the constructor, and each
 * setter then forwards to one child.
 */
package com.torbedor.read.welriria.mine.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import app.density.ViewUtils
import mineresource.ItemIds
import mineresource.ItemLayouts

@StabilityInferred(parameters = 0)
class PvMineServiceItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    
    private val iconView: ImageView
    private val titleView: TextView
    private val redDotView: PvMineRedDotView
    private val tipView: View

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        minimumHeight = ViewUtils.dpToPx(56).toInt()
        // Inflating with this as the root attaches the children directly, so the lookups below
        // search them.
        LayoutInflater.from(context).inflate(ItemLayouts.serviceItem, this)
        // Each id must exist in the inflated layout, or construction fails with a
        // NullPointerException. The redDot view must also be a PvMineRedDotView for setRedDotCount
        // to work.
        iconView = findViewById<ImageView>(ItemIds.icon)!!
        titleView = findViewById<TextView>(ItemIds.title)!!
        redDotView = findViewById<PvMineRedDotView>(ItemIds.redDot)!!
        tipView = findViewById<View>(ItemIds.tip)!!
    }

    fun setIconResource(@DrawableRes iconRes: Int) {
        iconView.setImageResource(iconRes)
    }

    /**
     * The tip is independent of the red dot, so both can show at once.
     */
    fun setBadgeVisible(visible: Boolean) {
        tipView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRedDotCount(number: Int) {
        redDotView.setCount(number)
    }

    fun setTitleResource(@StringRes textRes: Int) {
        titleView.setText(textRes)
    }
}
