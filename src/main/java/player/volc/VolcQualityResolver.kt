/*
 * Chooses the playback quality for a media source before playback. updateVolcConfig takes the
 * quality chosen in the player view model and forces 720 for the feed scene. It falls back to the
 * quality of a completed download when no quality is chosen or the network is unavailable, and
 * resolveUserQuality finds that downloaded quality.
 */
package player.volc

import account.MineProviderAccess
import app.AppLaunchInfo
import app.account.isStalled

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.source.Quality
import com.bytedance.playerkit.player.volcengine.VolcConfig
import com.bytedance.playerkit.player.volcengine.VolcConfigUpdater
import com.bytedance.playerkit.player.volcengine.VolcQuality
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.impl.service.PvVolcDownloadManager
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import app.libbase.SoldaTiaUtils

object VolcQualityResolver : VolcConfigUpdater {

    /**
     * 解析用户画质配置
     * 返回已下载剧集的画质
     * 如果该画质是VIP，且用户没有播放权益则返回null
     */
    fun resolveUserQuality(mediaSource: MediaSource): Quality? {
        // Any exception is swallowed and ends in null, including one from a missing series id
        // failing the non-null assertion.
        try {
            val seriesId = mediaSource.getExtra("short_series_id", String::class.java)
            val order = mediaSource.getExtra("episode_order", Int::class.javaObjectType)
            val task = PvVolcDownloadManager.findLoadedEpisodeTask(seriesId!!, order)
            if (task == null || task.statusFlow().value != PvIDownloadTask.PvStatus.COMPLETED) {
                return null
            }
            // The task's progress value is matched against each track's qualityRes, and no
            // matching track gives null.
            val quality = task.progress
            val track = mediaSource.tracks.find { it.quality?.qualityRes == quality }
                ?: return null
            if (track.isVip && MineProviderAccess.getMineProvider().getVipInfoFlow().value?.isStalled() != true) {
                return null
            }
            return VolcQuality.quality(quality)
        } catch (e: Exception) {
        }
        return null
    }


    override fun updateVolcConfig(mediaSource: MediaSource) {
        val config = VolcConfig.get(mediaSource)
        // Sources without a quality config are left unchanged.
        if (config.qualityConfig == null) {
            return
        }
        // 画质由业务层控制
        var userQuality = PvLordeRexPlayerViewModel.selectedQuality()
        if("feed" == mediaSource.getExtra("scene", String::class.java)){
            userQuality = 720
        }
        // Zero or negative means no quality is chosen, so the selection is cleared and only a
        // completed download can set it. For example, a choice of 720 with no network and a
        // finished download at another quality ends with the download's quality.
        if (userQuality <= 0) {
            config.qualityConfig.userSelectedQuality = null
            resolveUserQuality(mediaSource)?.let {
                config.qualityConfig.userSelectedQuality = it
            }
        } else {
            config.qualityConfig.userSelectedQuality = VolcQuality.quality(userQuality)
            if (!SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getApplication())) {
                resolveUserQuality(mediaSource)?.let {
                    config.qualityConfig.userSelectedQuality = it
                }
            }
        }
    }
}
