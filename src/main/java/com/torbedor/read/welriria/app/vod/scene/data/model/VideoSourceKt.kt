/*
 * Converts a PvVideoModel into a player MediaSource, and a MediaSource into a StrategySource,
 * building the player configs they carry. toMediaSource attaches a VolcConfig from
 * createVolcConfig, which embeds createVolcQualityConfig. toStrategySource takes its cache key
 * factory and track selector from VolcPlayerInit.config(). createAbrQualityConfig and toQuality
 * stand apart, turning screen size and quality labels into quality settings.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

import android.text.TextUtils
import com.bytedance.playerkit.player.config.ABRQualityConfig
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.source.Quality
import com.bytedance.playerkit.player.volcengine.Mapper
import com.bytedance.playerkit.player.volcengine.VolcConfig
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import com.bytedance.playerkit.player.volcengine.VolcQuality
import com.bytedance.playerkit.player.volcengine.VolcQualityConfig
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.ss.ttvideoengine.utils.ScreenUtils

fun PvVideoModel.toMediaSource(needProgressSync: Boolean): MediaSource {
    val mediaSource = MediaSource.createUrlSource(vid, url, "")
    mediaSource.setCoverUrl(cover)
    mediaSource.setDuration(duration)
    // Storing the model under EXTRA_VIDEO_MODEL lets code holding only the source get back to the
    // PvVideoModel.
    mediaSource.putExtra(BaseModel.EXTRA_VIDEO_MODEL, this)
    mediaSource.putExtra("extra_volc_config", createVolcConfig())
    // The sync id is set only when asked; PvVideoModel.mediaSource passes false, so its sources
    // never get one.
    if (needProgressSync) {
        mediaSource.setSyncProgressId(vid)
    }
    return mediaSource
}

/**
 * Returns null for a null receiver or an empty mediaId; otherwise the mapping uses the global
 * cache key factory and track selector.
 */
fun MediaSource?.toStrategySource(): StrategySource? {
    val mediaSource = this ?: return null
    if (TextUtils.isEmpty(mediaSource.mediaId)) {
        return null
    }
    // Track type 1 is the video track; an empty URL gets a placeholder so the mapping can proceed
    val videoTrack = mediaSource.getFirstTrack(1)
    // The placeholder is written into the caller's own MediaSource and stays there; if there is no
    // such track, the safe call skips the write.
    if (TextUtils.isEmpty(videoTrack?.url)) {
        mediaSource.getFirstTrack(1)?.url = BaseModel.PLACE_HOLDER_URL
    }
    return Mapper.mediaSource2StrategySource(
        mediaSource,
        VolcPlayerInit.config().cacheKeyFactory,
        VolcPlayerInit.config().trackSelector,
        1
    )
}

/**
 * Each call returns a new VolcConfig; since isSourceEncodeEnabled returns false, sourceEncodeType
 * is always 1 here.
 */
fun createVolcConfig(): VolcConfig {
    return VolcConfig().apply {
        codecStrategyType = 0
        playerDecoderType = 0
        enable403SourceRefreshStrategy = true
        sourceEncodeType = if (isSourceEncodeEnabled()) {
            2
        } else {
            1
        }
        qualityConfig = createVolcQualityConfig()
    }
}

fun isSourceEncodeEnabled(): Boolean = false

fun createVolcQualityConfig(): VolcQualityConfig {
    return VolcQualityConfig().apply {
        enableSupperResolutionDowngrade = false
        qualityMode = 2
    }
}

/**
 * Display size is set equal to screen size, so a 1080x2400 screen gives 1080x2400 for both pairs;
 * default quality is 720p, capped at 1080p on mobile and wifi.
 */
fun createAbrQualityConfig(): ABRQualityConfig {
    val abrQualityConfig = ABRQualityConfig()
    val width = ScreenUtils.getScreenWidth()
    val height = ScreenUtils.getScreenHeight()
    abrQualityConfig.screenWidth = width
    abrQualityConfig.screenHeight = height
    abrQualityConfig.displayWidth = abrQualityConfig.screenWidth
    abrQualityConfig.displayHeight = abrQualityConfig.screenHeight
    abrQualityConfig.defaultQuality = VolcQuality.QUALITY_720P
    abrQualityConfig.mobileMaxQuality = VolcQuality.QUALITY_1080P
    abrQualityConfig.wifiMaxQuality = VolcQuality.QUALITY_1080P
    return abrQualityConfig
}

/**
 * Matching is case-insensitive, so "1080P" gives QUALITY_1080P; "1440p" and "2k" share a result,
 * as do the 4K and 8K pairs, and a label such as "1080" gives null.
 */
fun String.toQuality(): Quality? = when (lowercase()) {
    "240p" -> VolcQuality.QUALITY_240P
    "360p" -> VolcQuality.QUALITY_360P
    "480p" -> VolcQuality.QUALITY_480P
    "540p" -> VolcQuality.QUALITY_540P
    "720p" -> VolcQuality.QUALITY_720P
    "1080p" -> VolcQuality.QUALITY_1080P
    "1440p",
    "2k" -> VolcQuality.QUALITY_2K

    "2160p",
    "4k" -> VolcQuality.QUALITY_4K

    "4320p",
    "8k" -> VolcQuality.QUALITY_8K

    else -> null
}
