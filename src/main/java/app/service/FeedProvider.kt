package app.service

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * Feed模块服务入口。
 */
interface FeedProvider : PvIProvider {
    /**
     * 释放 Feed 相关资源。
     */
    fun release()
    /**
     * 重置 Feed 状态。
     */
    fun reset()
    /**
     * 刷新短剧列表数据。
     */
    suspend fun refreshSeries()
    /**
     * 处理返回事件。
     *
     * @return true 表示已消费返回事件；false 表示未消费，交由宿主继续处理。
     */
    fun onBackPressed(): Boolean
    /**
     * 清空当前剧流状态。
     */
    fun clearSeries()
    /**
     * 返回当前短剧，没有则为 null。
     */
    fun getCurrentSeries(): PvLordeRex?

    /**
     * Feed 列表或详情刷新是否进行中。
     */
    fun isLoading(): Boolean
}
