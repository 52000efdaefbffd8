package app.search

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.request.LordeRexOption
import app.service.PlayerProvider
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import search.bean.SearchResultUiBean

/**
 * 所有瀑布流卡片 ViewHolder 的基类
 * - 提供 playSeries 以按当前播放进度启动短剧
 * - bind 默认空实现，子类按需 override
 */
abstract class BaseFeedHolder(
    private val rootView: View
) : RecyclerView.ViewHolder(rootView) {

    open fun bind(item: SearchResultUiBean, position: Int) {

    }

    /**
     * Does nothing when lordeRex is null. Otherwise it only passes a LordeRexOption to the
     * player, and context is not read.
     */
    fun playSeries(context: Context, lordeRex: PvLordeRex?) {
        if (lordeRex == null) return
         val player = PlayerProvider.getPlayer()
         val orderFromPlayer = player?.getPlayingOrder(lordeRex.seriesId)
         // A positive order from the player wins. Null, zero or negative falls back to
         // progressOrder: player 3 starts at 3, player 0 starts at progressOrder.
         val startOrder =  if (orderFromPlayer != null && orderFromPlayer > 0) {
                    orderFromPlayer
                } else {
                    lordeRex.progressOrder
                }
        // Without a PlayerProvider instance nothing is set and the call has no effect.
        PlayerProvider.getPlayer()?.setOptions(
                    LordeRexOption(
                        lordeRexId = lordeRex.seriesId,
                        episodeOrder = startOrder,
                          data = lordeRex,
                          requestId = lordeRex.chainId,)
                )
    }
}
