/*
 * Extension functions that map a PvLordeRex onto PvInteractionCenter targets: collect status keyed
 * by seriesId, and like status keyed by seriesId plus episode order. Each call builds a new target
 * from those keys and keeps no reference to it.
 */
package app.unlock

import app.interaction.PvInteractionCenter
import app.interaction.observeStatus
import app.interaction.updateStatus
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

fun PvLordeRex.observeStatus() =
    PvInteractionCenter.PvLordeRexCollectTarget(seriesId).observeStatus()

fun PvLordeRex.observeEpisodeStatus(order: Int) =
    PvInteractionCenter.PvLordeRexEpisodeLikeTarget(seriesId, order).observeStatus()

/**
 * Copies the bean's current collect and per-episode like values into the center. An empty episode
 * list updates only the series.
 */
fun PvLordeRex.refreshStatus() {
    // 刷新短剧自身的收藏状态
    updateSeriesStatus(
        PvInteractionCenter.PvLordeRexCollectStatus(
            status = collectStatus.status,
            count = collectStatus.count
        )
    )

    // 遍历刷新每一集的点赞状态
    episodes.forEach { episode ->
        updateEpisodeStatus(
            order = episode.order,
            newStatus = PvInteractionCenter.PvLordeRexEpisodeLikeStatus(
                status = episode.likeStatus.status,
                count = episode.likeStatus.count
            )
        )
    }
}

fun PvLordeRex.updateSeriesStatus(newStatus: PvInteractionCenter.PvLordeRexCollectStatus) =
    PvInteractionCenter.PvLordeRexCollectTarget(seriesId).updateStatus(newStatus)

/**
 * Order is used as given, so it must match the order that observers of this episode pass.
 */
fun PvLordeRex.updateEpisodeStatus(order:Int,newStatus:PvInteractionCenter.PvLordeRexEpisodeLikeStatus) =
    PvInteractionCenter.PvLordeRexEpisodeLikeTarget(seriesId,order).updateStatus(newStatus)
