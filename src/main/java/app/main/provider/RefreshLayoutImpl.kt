/*
 * Builds a PvSmartRefreshLayout inside a holder, configures it by scene and turns pull-to-refresh
 * into a call on the supplied listener. The caller ends the refresh animation through
 * finishRefresh.
 */
package app.main.provider

import app.AppLaunchInfo
import app.ctx.RefreshLayoutProvider
import app.theme.ColorRes
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout
import refresh.PvRefreshLayout
import header.RefreshHeader

object RefreshLayoutImpl : RefreshLayoutProvider {

    override fun createRefreshView(
        scene: String, listener: RefreshLayoutProvider.RefreshListener
    ): RefreshLayoutProvider.RefreshView {
        return RefreshLayoutHolder().apply {
            setScene(scene)
            setListener(listener)
        }
    }

    class RefreshLayoutHolder : RefreshLayoutProvider.RefreshView {
        /**
         * Built on the application context, so the view is not tied to any one activity.
         */
        override val view = PvSmartRefreshLayout(AppLaunchInfo.getApplication())

        fun setScene(scene: String) {
            // Only the "h5" scene gets the colored header and has load-more disabled; other scenes
            // keep the layout's defaults.
            if (scene == "h5") {
                view.setRefreshHeader(RefreshHeader(AppLaunchInfo.getApplication()).apply {
                    setColor(AppLaunchInfo.getApplication().getColor(ColorRes.cornerRadius))
                })
                view.setEnableLoadMore(false)
            }
        }

        override fun finishRefresh(success: Boolean) {
            view.finishRefresh(success)
        }

        fun setListener(listener: RefreshLayoutProvider.RefreshListener?) {
            view.setOnRefreshListener {
                onRefreshCallback(listener, it)
            }
        }

        /**
         * The layout passed by the refresh library is dropped; the listener only receives
         * onRefresh with no arguments.
         */
        private fun onRefreshCallback(listener: RefreshLayoutProvider.RefreshListener?, layout: PvRefreshLayout) {
            listener?.onRefresh()
        }
    }
}
