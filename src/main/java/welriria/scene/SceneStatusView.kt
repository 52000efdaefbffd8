/*
 * A view block that shows a loading state, an error state or no overlay above the short video
 * page. onCreateView wraps a StateLayout in a FrameLayout, and the constructor lambda may adjust
 * its layout params first. The enter, exit and refresh methods then switch the state, and they do
 * nothing until that view exists. The retry listener set in onResume either shows loading again
 * and asks the SceneView block to reload, or, when offline, falls back to the exit logic.
 */
package welriria.scene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.DimensionUtil
import com.torbedor.read.welriria.view.BaseBlock
import app.player.cover.SceneView
import app.player.cover.ShortVideoPageView
import scene.SceneStatusControl
import stateview.StateLayout
import app.theme.LayoutRes

/**
 * 封装 [StateLayout] 状态管理的处理器，负责展示 Loading/Empty/Error 视图。
 */
class SceneStatusView(
    private val stateViewBlock: (FrameLayout.LayoutParams) -> Unit
) : BaseBlock(), SceneStatusControl {
    private var sceneView: StateLayout? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        val context = getContext() ?: return null
        // StateLayout 包在 FrameLayout 中返回
        val stateLayout = FrameLayout(context)
        val sceneView = StateLayout(context, null).apply {
            setEmptyLayoutRes(LayoutRes.EMPTY)
            setErrorLayoutRes(LayoutRes.ERROR)
            setLoadingLayoutRes(LayoutRes.LOADING)
        }
        this.sceneView = sceneView
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        // The caller may change margins or size here before the layout is attached; both
        // dimensions start as MATCH_PARENT.
        stateViewBlock.invoke(layoutParams)
        stateLayout.addView(sceneView, layoutParams)
        return stateLayout
    }

    override fun onResume() {
        super.onResume()
        registerControl("SceneStatusControl", this)
        sceneView?.setOnRetryListener {
            //网络未连接
            if (!DimensionUtil.isNetworkConnected()) {
                // An offline retry keeps the error only when the list is empty; otherwise the
                // overlay is hidden.
                onSceneExit()
            } else {
                onSceneEnter()
                //执行加载
                val bean = getBlock(SceneView::class.java)
                bean?.reload()
            }
        }
    }

    override fun onSceneEnter() {
        sceneView?.showLoading()
    }

    override fun onSceneExit() {
        val shortVideoPageView = getBlock(ShortVideoPageView::class.java)
        // A missing block, adapter or item list counts as empty, so the error state is shown.
        if (shortVideoPageView?.getAdapter()?.items.isNullOrEmpty()) {
            //短视频列表无数据 显示错误状态
            sceneView?.showError()
        } else {
            //短视频列表有数据 隐藏状态视图
            onSceneRefresh()
        }
    }

    override fun onSceneRefresh() {
        sceneView?.hideState()
    }
}
