package app.player.cover

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout
import com.torbedor.read.welriria.view.BaseBlock
import scene.SceneStatusControl.Companion.findSceneStatusControl

/**
 * 短视频场景：下拉刷新、上拉加载更多的布局包着 [ShortVideoPageView]；状态遮罩（加载中/出错）
 * 作为 block 加进翻页视图的 block 树，由 [showLoading] / [updateState] 驱动。
 */
class SceneView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val pageView = ShortVideoPageView(context)

    private val refreshLayout = PvSmartRefreshLayout(context)

    private var onRefresh: (() -> Unit)? = null

    private var onLoadMore: (() -> Unit)? = null

    init {
        refreshLayout.addView(pageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setOnRefreshListener { onRefresh?.invoke() }
        refreshLayout.setOnLoadMoreListener { onLoadMore?.invoke() }
        // Blocks find the scene by its class, e.g. the status view's retry reloads it.
        pageView.getPageView()?.inject(this)
    }

    fun getShortVideoPageView(): ShortVideoPageView? = pageView

    fun setOnRefresh(block: () -> Unit) {
        onRefresh = block
    }

    fun setOnLoadMore(block: () -> Unit) {
        onLoadMore = block
    }

    /** Loads the list again, as a pull-to-refresh does. */
    fun reload() {
        onRefresh?.invoke()
    }

    fun setOverlayLayout(block: BaseBlock) {
        pageView.getPageView()?.addBlock(block)
    }

    fun showLoading() {
        pageView.getPageView()?.findSceneStatusControl()?.onSceneEnter()
    }

    /**
     * Ends the refresh or load-more in progress; with no next page, loading more stops. A failure
     * leaves the error state only when the list is empty.
     */
    fun updateState(success: Boolean, isRefresh: Boolean, hasNext: Boolean) {
        if (isRefresh) refreshLayout.finishRefresh(success) else refreshLayout.finishLoadMore(success)
        refreshLayout.setNoMoreData(!hasNext)
        val status = pageView.getPageView()?.findSceneStatusControl()
        if (success) status?.onSceneRefresh() else status?.onSceneExit()
    }
}
