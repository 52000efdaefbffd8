/*
 * A single tab view that shows an optional icon beside a text label in a centered horizontal row,
 * and restyles itself when the pager reports selection changes. The constructor builds the row and
 * sets the starting style from isSelect. After that, onSelected and onUnselected switch the color,
 * typeface and icon alpha, and the VIP variant uses its own fixed colors. onSelected also looks up
 * a TabBarHost by id starting two levels above this view and recolors its indicator to match the
 * label.
 */
package app.tabs

import pager.PageChangeListener
import tabbar.TabBarHost
import resources.DrawableRes2
import app.density.ViewUtils
import app.theme.ColorRes
import app.theme.IdRes

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible

class TabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    text: String? = "",
    isSelect: Boolean = false,
    private val isVip: Boolean = false,
    private val textSize: Float = 16f
) : FrameLayout(context, attrs, defStyleAttr), PageChangeListener {

    private val icon: ImageView

    private val label: TextView

    /**
     * Regular colors are read from resources once at construction, while the VIP colors are fixed
     * values parsed once from hex strings.
     */
    private val selectedColor = context.getColor(ColorRes.tab_selected)
    private val unselectedColor = context.getColor(ColorRes.tab_unselected)
    private val vipSelectedColor = "#F6E0BB".toColorInt()
    private val vipUnselectedColor = "#8CF6E0BB".toColorInt()

    private val boldTypeface: Typeface = Typeface.defaultFromStyle(
        Typeface.BOLD
    )

    private val mediumTypeface: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    override fun onSelected(index: Int, total: Int) {
        // The search for the indicator host starts at the grandparent. If the grandparent is not a
        // ViewGroup, or no view has that id, no indicator is recolored.
        val parent = this.parent.parent
        val tabBarHost = when (parent) {
            is ViewGroup -> {
                parent.findViewById<TabBarHost?>(IdRes.tab_bar_host)
            }

            else -> null
        }

        // Non-VIP tabs use tab_selected for both text and indicator, once from the cached field
        // and once read again through ContextCompat. VIP tabs use one fixed color for both and
        // restore the icon to full opacity.
        val (textColor, tabBarHostColor) = when {
            isVip -> {
                // VIP tab selection colors
                icon.alpha = 1f
                vipSelectedColor to vipSelectedColor
            }

            else -> {
                // Regular tab selection colors
                selectedColor to ContextCompat.getColor(getContext(), ColorRes.tab_selected)
            }
        }

        tabBarHost?.setIndicatorColor(tabBarHostColor)

        label.setTextColor(textColor)
        label.setTypeface(boldTypeface)
        // The size is reapplied in SP on every state change, so both states keep the size passed
        // to the constructor.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    override fun onUnselected(index: Int, total: Int) {
        when {
            isVip -> {
                // Dims the VIP icon to half opacity, and onSelected sets it back to 1.
                icon.alpha = 0.5f
                label.setTextColor(vipUnselectedColor)
            }

            else -> {
                label.setTextColor(unselectedColor)
            }
        }
        label.setTypeface(mediumTypeface)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    override fun onEnter(index: Int, total: Int, proportion: Float, leftToRight: Boolean) {

    }

    override fun onLeave(index: Int, total: Int, proportion: Float, leftToRight: Boolean) {

    }

    init {

        // adapt tab width
        layoutParams = ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutDirection = LAYOUT_DIRECTION_LOCALE

        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutDirection = LAYOUT_DIRECTION_LOCALE
        }


        icon = ImageView(context).apply {
            setImageResource(DrawableRes2.vip_short_drama)
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = ViewUtils.dpToPx(6).toInt()
            }
            // isVisible set to false makes the icon GONE, so non-VIP tabs take no space for the
            // icon or its 6dp end margin.
            isVisible = isVip
        }

        linearLayout.addView(icon)

        // Title label
        label = TextView(context).apply {
            gravity = Gravity.CENTER
            // A null text becomes an empty label.
            setText(text ?: "")
            layoutDirection = LAYOUT_DIRECTION_LOCALE
            textDirection = TEXT_DIRECTION_LOCALE
            includeFontPadding = false
            // The starting style depends on isSelect alone and uses the regular colors. VIP colors
            // and icon alpha take effect only once a selection callback runs.
            typeface = (if (isSelect) boldTypeface else mediumTypeface)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setTextColor(if (isSelect) selectedColor else unselectedColor)
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
            )
        }

        linearLayout.addView(label)
        addView(linearLayout)

    }

}
