package refresh

import android.view.View
import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState

/**
 * The view a refresh layout shows above its content while pulling down and refreshing.
 */
interface RefreshHeader {
    val view: View

    /** percent is the pull offset over the header's height. */
    fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int)

    fun onStartAnimator(refreshLayout: PvRefreshLayout, height: Int, maxDragHeight: Int)

    /** Returns how many milliseconds the finished look stays before the header slides away. */
    fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int
}

/**
 * The view a refresh layout shows below its content while pulling up and loading more.
 */
interface RefreshFooter {
    val view: View

    fun onStateChanged(refreshLayout: PvRefreshLayout, oldState: PvRefreshState, newState: PvRefreshState)

    /** Returns true when the footer shows the no-more-data state itself. */
    fun onNoMoreData(noMoreData: Boolean): Boolean

    /** Returns how many milliseconds the finished look stays before the footer slides away. */
    fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int
}

typealias PvRefreshHeader = RefreshHeader
typealias PvRefreshFooter = RefreshFooter

/** The home list's header is the progress header (the home page reaches its progress bar). */
typealias HomeRefreshHeader = app.refresh.view.ProgressRefreshHeader
