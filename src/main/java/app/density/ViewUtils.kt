/*
 * Kotlin extensions for converting dp to pixels, switching view visibility and looking up
 * formatted strings, with the ViewUtils object offering the same calls in static style. Several
 * names are aliases: visible and setVisible, and gone and setGone, set the same flag.
 */
@file:JvmName("ViewUtilsKt")

package app.density

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.unlock.stat.LocalizedStrings

/**
 * Scales by the system display metrics rather than any Context's metrics; at a density of 2.0,
 * 16.dpToPx() gives 32f.
 */
fun Int.dpToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
}

fun Float.dpFloatToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.isGone(): Boolean {
    return this.visibility == View.GONE
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

fun View.setGone() {
    this.visibility = View.GONE
}

/**
 * Resolves through LocalizedStrings, so the app's chosen locale applies and a failed lookup
 * returns its fallback text.
 */
fun Int.formatString(vararg params: Any): String {
    return LocalizedStrings.getFormattedStringArgs(this, *params)
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

val Float.dp: Float
    get() = this.dpFloatToPx()

object ViewUtils {
    // Accepts any Number and converts it to Float first; all three conversion names give the same
    // result.
    fun dpFloatToPx(dp: Number): Float = dp.toFloat().dpFloatToPx()

    fun dpToPx(dp: Number): Float = dp.toFloat().dpFloatToPx()

    fun dp2px(dp: Number): Float = dp.toFloat().dpFloatToPx()

    fun setVisible(view: View) = view.setVisible()

    fun setGone(view: View) = view.setGone()

    fun setInvisible(view: View) = view.setInvisible()

    fun visible(view: View) = view.visible()

    fun gone(view: View) = view.gone()

    fun isVisible(view: View): Boolean = view.isVisible()

    fun isGone(view: View): Boolean = view.isGone()

    fun formatString(resId: Int, vararg params: Any): String = resId.formatString(*params)
}
