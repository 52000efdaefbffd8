/*
 * A footer that handles pull-up and failure the same way as PullUpFooter but does not override
 * onNoMoreData, so that case falls to FooterBase. The failure flag recorded in onFinish is what
 * isFailed returns.
 */
package app.refresh.view

import android.content.Context
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.smrefresh.constant.PvRefreshState
import refreshapi.PvRefreshLayout
import refreshfooter.FooterBase

class PullUpFooterLite(private val footerContext: Context) : FooterBase(footerContext) {
    private var failed = false

    init {
        backgroundView.setBackgroundDrawable(null)
        arrowView.setImageResource(DrawableRes2.loadingIcon)
    }

    // ======================================================
    //完成回调
    override fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int {
        // Overwritten on every finish, so a later success clears an earlier failure.
        failed = !success
        if (!success) {
            textView.text = LocalizedStrings.getString2( StringRes2.loadFailed)
            arrowView.clearAnimation()
            arrowView.visibility = GONE
            // On failure the layout receives 500, against 0 on success.
            return 500
        }
        return 0
    }

    //是否是加载失败状态
    override fun isFailed(): Boolean {
        return failed
    }

    // ======================================================
    //状态变化
    override fun onStateChanged(
        refreshLayout: PvRefreshLayout,
        oldState: PvRefreshState,
        newState: PvRefreshState
    ) {
        // Other states leave the text and the arrow as they are.
        if (newState === PvRefreshState.PullUpToLoad) {
            textView.text = ""
            arrowView.visibility = VISIBLE
            arrowView.startAnimation(rotateAnimation)
        }
    }
}
