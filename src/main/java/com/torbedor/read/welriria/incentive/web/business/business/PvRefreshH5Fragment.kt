/*
 * Adds pull-to-refresh to the H5 web page fragment. After the base view exists, a refresh layout
 * is created, the empty/state view is moved into it, and the layout is attached to `rootLayout`. A
 * pull calls `reloadPage`, which calls `refresh()`. When a load finishes, `onLoadFinished` ends
 * the refresh animation. Retry from the state view reloads when the network is up and otherwise
 * shows the no-network state.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import resources.PageStateRes
import app.AppLaunchInfo
import app.ctx.RefreshLayoutProvider
import app.ctx.RefreshLayoutProvider.RefreshView
import app.libbase.SoldaTiaUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.read.welriria.web.ui.PvH5Fragment
import stateview.BaseWebViewClient

open class PvRefreshH5Fragment : PvH5Fragment() {
    private var h5Page: RefreshView? = null

    override fun setupStateView(view: View) {
        val stateView = BaseWebViewClient.wrap(view)
        // Retry checks connectivity first, so an offline tap switches to the no-network page
        // instead of reloading.
        stateView.setOnRetryListener {
            if (SoldaTiaUtils.isNetworkAvailable(requireActivity())) {
                retryLoad()
            } else {
                showNoNetwork()
            }
        }
        stateView.setEmptyRes(PageStateRes.EMPTY)
        stateView.setErrorRes(PageStateRes.ERROR)
        stateView.setLoadingRes(PageStateRes.LOADING)
        stateView.setup()
        setStateView(stateView)
    }

    override fun onLoadFinished() {
        super.onLoadFinished()
        // Ends the pull-to-refresh spinner. This does nothing when the refresh layout was never
        // created.
        h5Page?.finishRefresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflates with the application context rather than the inflater passed in, so the views
        // are not built from the activity's context.
        return super.onCreateView(LayoutInflater.from(AppLaunchInfo.getApplication()), container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        h5Page = RefreshLayoutProvider.createRefreshLayout("h5", object : RefreshLayoutProvider.RefreshListener { override fun onRefresh() = reloadPage() })
        // If `rootLayout` is null, the refresh layout is not attached, but the empty view is still
        // moved into it.
        h5Page?.view?.let { page ->
            //这里直接把空页面放在刷新布局中
            rootLayout?.apply {
                //先把空页面从原布局中移除
                removeView(emptyView)
            }?.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            emptyView.setBackgroundColor(0)
            //去掉空页面的背景
            emptyView.background?.alpha = 0
            //再把空页面添加到刷新页面中
            page.addView(emptyView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Invoked from the pull gesture through the listener registered in `onViewCreated`.
     */
    override fun reloadPage() {
        refresh()
    }
}
