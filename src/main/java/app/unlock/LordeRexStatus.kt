package app.unlock

import app.interaction.InteractionCenter
import app.interaction.observeStatus
import app.interaction.updateStatus
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

fun PvLordeRex.observeStatus() =
    observeStatus<InteractionCenter.CollectTarget, InteractionCenter.CollectStatus>(
        InteractionCenter.CollectTarget(seriesId)
    )

/**
 * Keyed by seriesId and order, so episodes sharing an order share one like status.
 */
fun PvLordeRex.observeEpisodeStatus(order: Int) =
    observeStatus<InteractionCenter.EpisodeLikeTarget, InteractionCenter.EpisodeLikeStatus>(
        InteractionCenter.EpisodeLikeTarget(seriesId, order)
    )

/**
 * Overwrites the shared store with this object's collect and like values; with no episodes only
 * the series status is updated.
 */
fun PvLordeRex.refreshStatus() {
    // 刷新短剧自身的收藏状态
    updateSeriesStatus(
        InteractionCenter.CollectStatus(
            isCollect = collectStatus.isCollected(),
            collectCount = collectStatus.collectCount()
        )
    )

    // 遍历刷新每一集的点赞状态
    episodes.forEach { episode ->
        updateEpisodeStatus(
            order = episode.order,
            newStatus = InteractionCenter.EpisodeLikeStatus(
                isLiked = episode.likeStatus.isLiked(),
                likeCount = episode.likeStatus.getCount()
            )
        )
    }
}

/**
 * Targets the same key that observeStatus watches, so observers of this series receive the new
 * value.
 */
fun PvLordeRex.updateSeriesStatus(newStatus: InteractionCenter.CollectStatus) =
    updateStatus(InteractionCenter.CollectTarget(seriesId), newStatus)

fun PvLordeRex.updateEpisodeStatus(order:Int,newStatus:InteractionCenter.EpisodeLikeStatus) =
    updateStatus(InteractionCenter.EpisodeLikeTarget(seriesId,order), newStatus)
