package util

import android.content.Context

/** Density conversion used by the native ad view. */
object StringIds {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
