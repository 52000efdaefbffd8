package app.service

import android.content.Context
import app.request.PlayerRecord
import app.request.LordeRexOption
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 播放能力服务入口契约。
 */
interface PlayerProvider : PvIProvider {
    /**
     * 以宿主 [Context] 打开下载管理页（个人页的下载入口）。
     *
     * @param context 宿主上下文。
     */
    fun init(context: Context)

    /**
     * 读取剧组最新流值（开始播放位置）。
     */
    fun getPlayingOrder(lordeRexId: String): Int

    /**
     * 将会话选中位置切换到新剧组。
     */
    fun setOptions(options: LordeRexOption)

    /**
     * 获取当前播放状态与进度快照，没有则为 null。
     */
    fun getPlayerState(): PlayerRecord?
    /**
     * 订阅当前播放剧组与集数流。
     */
    fun getSeriesFlow(): MutableSharedFlow<Pair<String /*lordeRexId*/, Int>>

    /**
     * 获取某个剧组流值。
     */
    fun getSeriesProgress(lordeRexId: String): Pair<String /*lordeRexId*/, Int>?

    /**
     * 订阅播放位置流。
     */
    fun getPositionFlow(): StateFlow<Long>
    /**
     * 停止播放。
     */
    fun stop()

	/**
     * 加载指定集范围。
     */
    suspend fun loadSeriesRange(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int,
    ): Result<PvLordeRex?>

    /**
     * 播放器服务定位访问器。
     *
     * 通过 [insOrNull] 获取 [PlayerProvider] 实例。
     */
    companion object PlayerProviderAccessor {

        /**
         * 定位播放器服务实例。
         *
         * @return 可选的播放器服务，定位失败时返回 null。
         */
        fun getPlayer(): PlayerProvider? =
            insOrNull(
                PlayerProvider::class,
                "/main/feed_module/PlayerProvider"
            )

    }
}
