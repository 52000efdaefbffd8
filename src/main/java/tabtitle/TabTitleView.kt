/*
 * A tab title text view for the pager indicator: the constructor sets centred 16sp text in the
 * unselected colour, and the indicator's onSelected and onDeselected callbacks switch colour and
 * weight.
 */
package tabtitle

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.theme.ColorRes
import navigatorabs.IPagerTitleView

/**
 * Plain text tab title: bold in the selected colour when selected, normal in the unselected colour
 * otherwise.
 */
class TabTitleView(context: Context, title: String?) : AppCompatTextView(context), IPagerTitleView {

    init {
        gravity = Gravity.CENTER
        text = title ?: ""
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(context.getColor(ColorRes.tab_unselected))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(context.getColor(ColorRes.tab_selected))
        // Each callback sets both the colour and the typeface, so the selected and unselected
        // looks stay paired.
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(context.getColor(ColorRes.tab_unselected))
        typeface = Typeface.DEFAULT
    }
}
