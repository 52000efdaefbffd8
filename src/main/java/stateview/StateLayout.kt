package stateview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * A layer that shows the loading or the error layout over its parent, or nothing. Tapping the
 * error layout calls the retry listener. The empty layout is kept for callers that set it.
 */
class StateLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var emptyLayoutRes = 0
    private var errorLayoutRes = 0
    private var loadingLayoutRes = 0
    private var onRetry: (() -> Unit)? = null

    init {
        visibility = View.GONE
    }

    fun setEmptyLayoutRes(layoutRes: Int) {
        emptyLayoutRes = layoutRes
    }

    fun setErrorLayoutRes(layoutRes: Int) {
        errorLayoutRes = layoutRes
    }

    fun setLoadingLayoutRes(layoutRes: Int) {
        loadingLayoutRes = layoutRes
    }

    fun setOnRetryListener(listener: () -> Unit) {
        onRetry = listener
    }

    fun showLoading() = show(loadingLayoutRes)

    fun showError() {
        show(errorLayoutRes)?.setOnClickListener { onRetry?.invoke() }
    }

    fun hideState() {
        removeAllViews()
        visibility = View.GONE
    }

    private fun show(layoutRes: Int): View? {
        removeAllViews()
        visibility = View.VISIBLE
        if (layoutRes == 0) return null
        return LayoutInflater.from(context).inflate(layoutRes, this, false).also { addView(it) }
    }
}
