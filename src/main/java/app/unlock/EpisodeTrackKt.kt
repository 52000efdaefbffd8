/*
 * Converts one play URL entry of an episode into a player Track, or returns null when its codec
 * doesn't match the H265 switch, its format differs from the episode's, or its definition maps to
 * no quality. PvLordeRexEpisodeVodUI calls it once per entry while building its track list.
 */
package app.unlock

import app.InstallSourceUtil
import app.cache.key.CacheKeys
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.vod.scene.data.model.toQuality
import analytics.isH265HardwareEnabled
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * 逻辑：
 * 1. H265开启：过滤掉H264编码的track
 * 2. H265关闭：只保留H264编码的track
 * 播放格式与剧集不一致、或找不到对应清晰度时返回 null
 */
fun PvLordeRex.PvPlayUrlInfo.toTrack(
    vodUI: PvLordeRexEpisodeVodUI
): Track? {
    // The switch counts as on only for the exact string "true". For example, codec "H264" yields
    // null when it is on, and "h265" yields null when it is off.
    if (isH265HardwareEnabled() == "true") {
        // H265开启时，过滤H264编码的track
        if (codec.equals("h264", ignoreCase = true)) return null
    } else {
        // H265未开启时，只保留H264编码的track
        if (!codec.equals("h264", ignoreCase = true)) return null
    }
    // This is an exact, case-sensitive match, so an entry with "HLS" is dropped for an episode
    // whose format is "hls".
    if (vodUI.episode.playFormat != format) {
        return null
    }
    return Track().apply {
        fileHash = CacheKeys.buildV2Key(
            playUrl,
            vodUI.lordeRexId,
            vodUI.episodeOrder,
            codec,
            definition
        )
        if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(
            PvLordeRexEpisodeVodUI.TAG,
            "【${vodUI.lordeRexId}】【${vodUI.episodeOrder}】fileHash：$fileHash"
        )

        trackType = 1
        // An empty playUrl leaves url as "", and PvLordeRexEpisodeVodUI filters out such tracks
        // before giving them to the media source.
        url = playUrl.takeIf { it.isNotEmpty() }
            ?.let { CacheKeys.run { it.buildMdlUrlWithToken(vodUI.drmToken) } }
            .orEmpty()
        quality = definition.toQuality()
            ?: return this@toTrack.let { null } // 找不到对应清晰度时不生成 track
        bitrate = this@toTrack.bitrate.toLong()
        videoWidth = this@toTrack.width
        videoHeight = this@toTrack.height
        format = when {
            this@toTrack.format.equals("hls", ignoreCase = true) -> 2
            this@toTrack.format.equals("mp4", ignoreCase = true) -> 0
            else -> 1
        }
        encoderType = when {
            this@toTrack.codec.equals("h264", ignoreCase = true) -> 1
            this@toTrack.codec.equals("h265", ignoreCase = true) -> 2
            this@toTrack.codec.equals("h266", ignoreCase = true) -> 3
            else -> 0
        }
        isVip = this@toTrack.isVip
    }
}
