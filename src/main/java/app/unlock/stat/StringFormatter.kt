package app.unlock.stat

import androidx.annotation.StringRes

/** Formats a string resource in the app's language. */
object StringFormatter {
    fun format(@StringRes resId: Int, vararg formatArgs: Any): String =
        LocalizedStrings.getFormattedStringArgs(resId, *formatArgs)
}
