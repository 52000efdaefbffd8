/*
 * Top-level and object-wrapped shortcuts that forward string lookups to LocalizedStrings, so they
 * share its cached locale context and its fallback results on failure.
 */
@file:JvmName("StringResourcesKt")

package app.unlock.stat

import androidx.annotation.StringRes

fun Int.getStringFromInt(): String {
    return LocalizedStrings.getString(this)
}

fun getStringFromRes(@StringRes resId: Int): String {
    return LocalizedStrings.getString(resId)
}

fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
    return LocalizedStrings.getFormattedStringArgs(resId, *formatArgs)
}

/**
 * Gives static-style access where each member delegates to the top-level functions above;
 * getString and getStringFromRes behave identically.
 */
object StringResources {
    fun getStringFromRes(@StringRes resId: Int): String = app.unlock.stat.getStringFromRes(resId)

    fun getStringFromInt(@StringRes resId: Int): String = resId.getStringFromInt()

    fun getString(@StringRes resId: Int): String = app.unlock.stat.getStringFromRes(resId)

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String =
        app.unlock.stat.getFormattedString(resId, *formatArgs)

    fun formatString(@StringRes resId: Int, vararg formatArgs: Any): String =
        app.unlock.stat.getFormattedString(resId, *formatArgs)
}

fun Int.getString2(): String = LocalizedStrings.getString(this)
