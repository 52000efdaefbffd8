/*
 * A load-more footer that spins the loading icon when the user pulls up, hides it once there is no
 * more data, and shows a localized failure message when a load fails. onFinish records whether the
 * last load failed, and isFailed reports that flag back to the layout.
 */
package app.refresh.view

import android.content.Context
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState
import refreshapi.PvRefreshLayout
import refreshfooter.FooterBase

class PullUpFooter(private val footerContext: Context) :
    FooterBase(footerContext) {
    /**
     * Set by each onFinish call; false until the first failure.
     */
    private var failed = false

    init {
        // Removes the base background so the footer draws transparent.
        backgroundView.setBackgroundDrawable(null)
        arrowView.setImageResource(DrawableRes2.loadingIcon)
    }

    // ======================================================
    //状态变化
    override fun onStateChanged(
        refreshLayout: PvRefreshLayout,
        oldState: PvRefreshState,
        newState: PvRefreshState
    ) {
        // Only the pull-up state is handled; other states leave the text and icon unchanged.
        if (newState === PvRefreshState.PullUpToLoad) {
            textView.text = ""
            arrowView.visibility = VISIBLE
            arrowView.startAnimation(rotateAnimation)
        }
    }

    // ======================================================
    //已无更多
    override fun onNoMoreData(noMoreData: Boolean): Boolean {
        if (noMoreData) {
            textView.text = ""
            arrowView.clearAnimation()
            arrowView.visibility = GONE
        }
        // Reports true whether or not noMoreData is set.
        return true
    }

    // ======================================================
    //完成回调
    override fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int {
        failed = !success
        if (!success) {
            textView.text = LocalizedStrings.getString2( StringRes2.loadFailed)
            arrowView.clearAnimation()
            arrowView.visibility = GONE
            // On failure the calling layout receives 500 instead of the 0 returned on success.
            return 500
        }
        return 0
    }

    //是否是加载失败状态
    override fun isFailed(): Boolean {
        return failed
    }
}
