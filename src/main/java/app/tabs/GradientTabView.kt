/*
 * A single-line tab label in a FrameLayout that changes look when a pager indicator calls its
 * ProgressListener style hooks. The constructor builds a centred, ellipsized TextView with a
 * flat-colour square on each side. applyNormalStyle and applySelectedStyle each reset typeface,
 * colour and size, replace both side drawables, and set a gradient shader on the text paint, which
 * then paints the glyphs. Each gradient is built once, on first use, from the text as it is at
 * that moment.
 */
package app.tabs

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.density.dpFloatToPx
import app.drawable.DrawableRes2
import app.indicator.ProgressListener
import app.palette.PaletteColors
import app.theme.ColorRes

/**
 * A null tabText becomes an empty label. isSelect only picks the starting colour.
 */
class GradientTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    tabText: String? = "",
    isSelect: Boolean = false,
) : FrameLayout(context, attrs, defStyleAttr), ProgressListener {
    private var textView: TextView
    private val selectedColor = context.getColor(ColorRes.tabSelectedText)
    private val normalColor = context.getColor(ColorRes.tabNormalText)
    private val selectedTypeface = Typeface.defaultFromStyle(Typeface.BOLD)
    private val normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    /**
     * Lazy, so each gradient is measured on first access. Later text changes keep the old span.
     */
    private val selectedGradient by lazy { createGradient(true) }
    private val normalGradient by lazy { createGradient(false) }

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.text = tabText ?: ""
        textView.includeFontPadding = false
        // Starts bold whatever isSelect says. Only applyNormalStyle switches to the normal
        // typeface.
        textView.typeface = selectedTypeface
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        textView.setTextColor(if (isSelect) selectedColor else normalColor)
        textView.setLines(1)
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val leftDrawable = ColorDrawable()
        leftDrawable.setColor(context.getColor(PaletteColors.tabSpacer))
        // Each side square is 12dp by 12dp, converted to whole pixels.
        val leftWidth = 12f.dpFloatToPx().toInt()
        val leftHeight = 12f.dpFloatToPx().toInt()

        val rightDrawable = ColorDrawable()
        rightDrawable.setColor(context.getColor(PaletteColors.tabSpacer))
        val rightWidth = 12f.dpFloatToPx().toInt()
        val rightHeight = 12f.dpFloatToPx().toInt()

        // setCompoundDrawables draws with the bounds as given, so each drawable needs bounds set
        // first.
        leftDrawable.setBounds(0, 0, leftWidth, leftHeight)
        rightDrawable.setBounds(0, 0, rightWidth, rightHeight)

        textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null)
        // This leaves a 4dp gap between the text and each square.
        textView.compoundDrawablePadding = 4f.dpFloatToPx().toInt()
        this.textView = textView
        addView(textView)
    }

    override fun applyNormalStyle(position: Int, total: Int) {
        textView.typeface = normalTypeface
        textView.setTextColor(normalColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        textView.setCompoundDrawables(null, null, null, null)
        val leftDrawable = ColorDrawable()
        leftDrawable.setColor(context.getColor(PaletteColors.tabSpacer))
        val leftWidth = 12f.dpFloatToPx().toInt()
        val leftHeight = 12f.dpFloatToPx().toInt()

        val rightDrawable = ColorDrawable()
        rightDrawable.setColor(context.getColor(PaletteColors.tabSpacer))
        val rightWidth = 12f.dpFloatToPx().toInt()
        val rightHeight = 12f.dpFloatToPx().toInt()

        leftDrawable.setBounds(0, 0, leftWidth, leftHeight)
        rightDrawable.setBounds(0, 0, rightWidth, rightHeight)

        textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null)
        // Swaps the shader back to the unselected gradient, which is built on the first normal
        // call.
        textView.paint.setShader(normalGradient)
    }

    override fun applySelectedStyle(position: Int, total: Int) {
        textView.typeface = selectedTypeface
        textView.setTextColor(selectedColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)

        // In the selected state the plain squares give way to drawable resources. They are forced
        // into the same 12dp bounds so the tab width does not jump.
        val leftDrawable = getContext().getResources()
            .getDrawable(DrawableRes2.left)
        val leftWidth = 12f.dpFloatToPx().toInt()
        val leftHeight = 12f.dpFloatToPx().toInt()

        val rightDrawable = getContext().getResources()
            .getDrawable(DrawableRes2.right)
        val rightWidth = 12f.dpFloatToPx().toInt()
        val rightHeight = 12f.dpFloatToPx().toInt()

        leftDrawable.setBounds(0, 0, leftWidth, leftHeight)
        rightDrawable.setBounds(0, 0, rightWidth, rightHeight)

        textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null)
        textView.paint.setShader(selectedGradient)
    }

    /**
     * Scroll progress has no effect here. The label changes only through the two apply calls.
     */
    override fun onEnterProgress(
        position: Int,
        total: Int,
        progress: Float,
        isScrollingRight: Boolean
    ) {
    }

    override fun onLeaveProgress(
        position: Int,
        total: Int,
        progress: Float,
        isScrollingRight: Boolean
    ) {
    }

    /**
     * The gradient runs diagonally from the top-left corner to (dy, textSize). dy holds the
     * measured text width. For example, 56px of text at a 42px size spans (0,0) to (56,42). CLAMP
     * repeats the end colours beyond that. The unselected pair uses one colour at both ends, so it
     * paints flat.
     */
    fun createGradient(selected: Boolean): LinearGradient {
        val dy = textView.paint.measureText(textView.text.toString())
        val height = textView.textSize
        val colors = intArrayOf(
            Color.parseColor(if (selected) "#E3C089" else "#8CFFFFFF"),
            Color.parseColor(if (selected) "#F9E5C3" else "#8CFFFFFF")
        )
        return LinearGradient(0f, 0f, dy, height, colors, null, Shader.TileMode.CLAMP)
    }
}
