package refreshfooter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState
import refresh.PvRefreshLayout
import refresh.RefreshFooter

/**
 * Base of the app's load-more footers: a background view under a row of a spinning arrow and a
 * text. The arrow spins from the pull up until the load finishes.
 */
open class FooterBase(context: Context) : RelativeLayout(context), RefreshFooter {
    val backgroundView = View(context)
    val arrowView = ImageView(context)
    val textView = TextView(context)
    val rotateAnimation = RotateAnimation(
        0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 1000
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    override val view: View
        get() = this

    init {
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = (20 * resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(arrowView, LinearLayout.LayoutParams(size, size))
            addView(textView)
        }
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    override fun onStateChanged(refreshLayout: PvRefreshLayout, oldState: PvRefreshState, newState: PvRefreshState) {
        if (newState == PvRefreshState.PullUpToLoad) {
            arrowView.visibility = VISIBLE
            arrowView.startAnimation(rotateAnimation)
        }
    }

    /** The base footer shows nothing for no more data. */
    override fun onNoMoreData(noMoreData: Boolean): Boolean = false

    override fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int {
        arrowView.clearAnimation()
        return 0
    }

    /** Whether the last load more failed. */
    open fun isFailed(): Boolean = false
}
