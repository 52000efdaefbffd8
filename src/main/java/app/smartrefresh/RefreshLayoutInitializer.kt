/*
 * Registers, in onInit, three global hooks on PvSmartRefreshLayout: a layout configurator, a
 * header creator and a footer creator. Each lambda only forwards its context and layout to a
 * private function in this object. The configurator enables pull-to-refresh and overscroll,
 * disables load-more, and sets the palette colors, header corner radius and footer height.
 */
package app.smartrefresh

import android.app.Application
import android.content.Context
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout
import footer.LoadMoreFooter
import app.refresh.view.ProgressRefreshHeader
import palette.ColorPalette
import refresh.PvRefreshLayout
import refresh.RefreshFooter
import refresh.RefreshHeader

/**
 * 刷新布局初始化
 */
object RefreshLayoutInitializer : BaseInitializer() {

    /**
     * 配置刷新布局
     */
    private fun configureLayout(context: Context, layout: PvRefreshLayout) {
        layout.setEnableRefresh(true)
        layout.setEnableLoadMore(false) // 禁用底部加载更多
        layout.setEnableAutoLoadMore(true) // 默认启用自动加载更多
        layout.setEnableOverScroll(true)
        layout.setEnableFooterFollow(true)

        // The two palette colors are passed in primary, secondary order.
        layout.setPrimaryColors(ColorPalette.PRIMARY, ColorPalette.SECONDARY)

        layout.setHeaderCornerRadius(4f)
        layout.setFooterHeight(45f)
    }

    /**
     *  创建头部
     */
    private fun createHeader(context: Context, layout: PvRefreshLayout): RefreshHeader {
        // The layout argument is not used, so every layout gets a fresh header of the same kind.
        return ProgressRefreshHeader(context)
    }

    /**
     * 创建底部
     */
    private fun createFooter(context: Context, layout: PvRefreshLayout): RefreshFooter {
        // As with the header, a new footer instance is made on each call, whatever the layout.
        return LoadMoreFooter(context)
    }

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        PvSmartRefreshLayout.setLayoutConfigurator { context, layout ->
            configureLayout(context, layout)
        }

         PvSmartRefreshLayout.setHeaderCreator { context, layout ->
             createHeader(context, layout)
         }

         PvSmartRefreshLayout.setFooterCreator { context, layout ->
             createFooter(context, layout)
         }
    }
}
