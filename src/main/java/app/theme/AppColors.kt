package app.theme

import com.torbedor.read.welriria.R

/** Colour resource ids the views read, and the Compose colours through [current]. */
object AppColors {
    @JvmField
    val itemTextColor = R.color.itemTextColor

    @JvmField
    val COLOR_PROGRESS = R.color.COLOR_PROGRESS

    fun current(): EvaColor = ThemeColors.current()
}
