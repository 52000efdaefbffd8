/*
 * Declares a router-provided factory for pull-to-refresh containers. A caller passes a scene and a
 * listener and gets back a RefreshView whose view it must attach itself. Each onRefresh is ended
 * only by the caller's own finishRefresh call.
 */
package app.ctx

import android.view.ViewGroup
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

interface RefreshLayoutProvider : PvIProvider {

    fun createRefreshView(
        scene: String,
        listener: RefreshListener
    ): RefreshView

    interface RefreshView {
        val view: ViewGroup
        /**
         * success defaults to true, so a bare finishRefresh() reports a successful refresh.
         */
        fun finishRefresh(success: Boolean = true)
    }

    interface RefreshListener {
        /**必须实现
         * 触发刷新时调用
         * 调用后请手动finishRefresh()关闭
         */
        fun onRefresh()
    }

    companion object {
        /**
         * 创建下拉刷新view
         * 使用示例:
         * val refreshView = RefreshLayoutProvider.createRefreshLayout("xxx", listener)
         * refreshView?.let {
         *      rootLayout.addView(it.view, 0)
         * }
         * ...请在某个时候手动调用finishRefresh()
         *
         * 若服务找不到,返回null
         */
        fun createRefreshLayout(
            scene: String,
            listener: RefreshListener
        ): RefreshView? {
            // Yields null when no provider is found; otherwise it passes scene and listener
            // straight to createRefreshView.
            return getInstance()?.createRefreshView(scene, listener)
        }

        fun getInstance(): RefreshLayoutProvider? {
            return insOrNull(
                RefreshLayoutProvider::class,
                "/main/main_module/PvRefreshLayoutProvider"
            )
        }
    }
}
