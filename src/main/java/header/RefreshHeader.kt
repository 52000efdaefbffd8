package header

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ProgressBar
import refreshheader.HeaderBase

/**
 * A header with a spinner in one colour (the H5 pages' pull to refresh).
 */
class RefreshHeader(context: Context) : HeaderBase(context) {
    private val progressBar = ProgressBar(context)

    init {
        gravity = Gravity.CENTER
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(progressBar, LayoutParams(size, size))
    }

    fun setColor(color: Int) {
        progressBar.indeterminateTintList = ColorStateList.valueOf(color)
    }
}
