package text

import androidx.annotation.StringRes
import app.unlock.stat.LocalizedStrings

/** Reads a string resource in the app's language. */
object StringResolver {
    fun getString(@StringRes resId: Int): String = LocalizedStrings.getString(resId)
}
