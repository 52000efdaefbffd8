/*
 * Refreshes the DRM authorisation stored in a player MediaSource by fetching that single episode
 * again and writing its new authDrm back. It does this once per series and episode order. A shared
 * concurrent key set records which episodes were done, and clearCache empties it so each can be
 * refreshed again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.manager

import app.unlock.PvLordeRexEpisodeVodUI
import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import java.util.concurrent.ConcurrentHashMap

/**
 * 剧集 DRM 授权：预加载的相邻集在播放前重新取一次授权，放回其 MediaSource。
 * 切换账号时清空，让新账号重新取。
 */
object PvDrmManager {

    /** 本账号已刷新过授权的集（剧 id_集序）。 */
    private val refreshed = ConcurrentHashMap.newKeySet<String>()

    fun clearCache() {
        refreshed.clear()
    }

    /** 没有 DRM 的源不处理；有的话按剧 id 与集序重新请求该集，把新授权写回源。 */
    suspend fun validateAndRefreshDrm(source: MediaSource) {
        // Sources without the auth DRM extra, or missing the series id or order, are left
        // unchanged.
        if (source.getExtra(PvLordeRexEpisodeVodUI.EXTRA_EPISODE_DEBUG, PvLordeRex.PvAuthDrm::class.java) == null) return
        val lordeRexId = source.getExtra(PvLordeRexEpisodeVodUI.EXTRA_SHORT_SERIES_ID, String::class.java) ?: return
        val order = source.getExtra(PvLordeRexEpisodeVodUI.EXTRA_EPISODE_ORDER, Int::class.javaObjectType) ?: return
        // add returns false for a key already present, so repeated or concurrent calls for series
        // 42 order 3 (key 42_3) fetch only once.
        if (!refreshed.add("${lordeRexId}_$order")) return
        // Start and end order are equal, so exactly one episode is requested.
        runCatching { PvLordeRexEpisodesRepo.PvRemote().fetchEpisodes(lordeRexId, order, order, false) }
            .onSuccess { series ->
                series.episodes.firstOrNull { it.order == order }?.authDrm?.let {
                    source.putExtra(PvLordeRexEpisodeVodUI.EXTRA_EPISODE_DEBUG, it)
                }
            }
            .onFailure {
                // Removing the key on failure lets a later call retry; a success with no matching
                // episode keeps the key.
                refreshed.remove("${lordeRexId}_$order")
                PvLOG.logErrorWithThrowable("PvDrmManager", "【DRM】刷新 $lordeRexId 第${order}集失败", it)
            }
    }
}
