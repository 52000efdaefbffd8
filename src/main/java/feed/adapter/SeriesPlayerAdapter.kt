/*
 * Binds PvIxdaTra content to a PlayerCoverView created per item. The cover URL is always set. The
 * subtitle visibility and media source change only when the episode has a non-empty play URL.
 */
package feed.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import app.player.cover.PlayerCoverView
import app.unlock.PvIxdaTra
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel

/**
 * 播放器封面适配器类，继承自BaseImageAdapter。
 */
class SeriesPlayerAdapter : BaseImageAdapter() {

    override fun bindView(targetView: View, content: Any, position: Int) {
        if (content is PvIxdaTra) {
            targetView.id = position
            val target = targetView as PlayerCoverView
            target.setCoverUrl(content.displayCoverUrl)

            val vod = content.lordeRexEpisodeVodUI
            // With no vod or an empty playUrl, a reused view keeps its earlier subtitle state and
            // media source.
            if (vod != null && vod.playUrl.isNotEmpty()) {
                // For example, an order of 0 for this lordeRexId hides the subtitles, and any
                // other value shows them.
                target.getSubtitleView()
                    .isGone = PvLordeRexPlayerViewModel.getOrderOrDefault(vod.lordeRexId) == 0
                target.setMediaSource(vod.mediaSource)
            }
        }
    }

    override fun createView(parent: ViewGroup, viewType: Int): PlayerCoverView {
        return PlayerCoverView(parent.context)
    }
}
