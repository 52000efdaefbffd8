@file:JvmName("StringResources")

package app.unlock.stat

import androidx.annotation.StringRes

fun Int.getStringFromInt(): String {
    return LocalizedStrings.getString(this)
}

fun getStringFromRes(@StringRes resId: Int): String {
    return LocalizedStrings.getString(resId)
}

/**
 * All helpers delegate to LocalizedStrings, so failures return its fallback text instead of
 * throwing.
 */
fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
    return LocalizedStrings.getFormattedStringArgs(resId, *formatArgs)
}
