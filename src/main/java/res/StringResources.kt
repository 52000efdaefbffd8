package res

import androidx.annotation.StringRes
import app.unlock.stat.LocalizedStrings

/** Reads a string resource in the app's language. */
object StringResources {
    fun getStringFromInt(@StringRes resId: Int): String = LocalizedStrings.getString(resId)
}
