/*
 * Repairs single episodes inside a short-video feed. For a given episode identity it refetches
 * that episode on the IO dispatcher. Every feed item with the same lordeRexId and episodeOrder is
 * then swapped for the fetched result, or for an Error placeholder on failure. A per-episode
 * failure count, read and written inside synchronized blocks because the coroutine updates it off
 * the calling thread, stops refetching once it reaches the limit, but only for calls made with
 * limitRetries.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvEpisodesItemPlaceholderData
import app.identity2.Identifiable
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.grade.model.CommonPrefs
import app.unlock.EpisodeIdentity
import app.unlock.LordeRexEpisodeVodUI

abstract class PvAbsLordeRexFeedViewModel : PvAbsShortVideoFeedViewModel<Identifiable>() {

    private val repo: PvLordeRexEpisodesRepo = PvLordeRexEpisodesRepo.PvRemote()

    /**
     * Failure counts keyed by "lordeRexId_episodeOrder"; an absent key means zero failures.
     */
    private val retryCounts = HashMap<String, Int>()

    private fun replaceMatchingEpisodes(
        target: EpisodeIdentity,
        replacement: () -> Identifiable
    ) {
        // If the feed has no list yet, nothing is replaced or posted.
        val current = dataSource.value as List<Identifiable>? ?: return
        // Every matching item is replaced, including duplicates, and replacement is called once
        // per match; all other items keep their positions.
        val newList = current.map { item ->
            if (item is EpisodeIdentity
                && item.lordeRexId == target.lordeRexId
                && item.episodeOrder == target.episodeOrder
            ) {
                replacement()
            } else {
                item
            }
        }
        postData(newList)
    }

    fun replaceBadLordeRexEpisodes(target: EpisodeIdentity, limitRetries: Boolean) {
        // For example, lordeRexId 12 and episodeOrder 5 give the key "12_5".
        val key = "${target.lordeRexId}_${target.episodeOrder}"
        val retryCount = synchronized(retryCounts) { retryCounts.getOrDefault(key, 0) }

        // 失败达到3次后不再请求，直接显示错误占位
        if (retryCount >= 3) {
            // With limitRetries false the count is ignored, so the fetch below still runs even
            // after three failures.
            if (limitRetries) {
                replaceMatchingEpisodes(target) {
                    PvEpisodesItemPlaceholderData(
                        target.lordeRexId,
                        target.episodeOrder,
                        PvEpisodesItemPlaceholderData.PvType.Error
                    )
                }
                return
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                // The start and end order are both episodeOrder, so only the target episode is
                // requested; the last argument comes from the "autolock" preference, defaulting to
                // true.
                repo.fetchEpisodes(
                    target.lordeRexId,
                    target.episodeOrder,
                    target.episodeOrder,
                    CommonPrefs.getBooleanPref("autolock", true)
                )
            }

            result.onSuccess { newEpisodes ->
                replaceMatchingEpisodes(target) {
                    LordeRexEpisodeVodUI(newEpisodes)
                }
                // A success clears the count, so later failures start again from zero.
                synchronized(retryCounts) { retryCounts.remove(key) }
            }

            result.onFailure { error ->
                PvLOG.logErrorWithThrowable("PvAbsLordeRexFeedViewModel", "replaceLordeRexEpisodes fail", error)
                // The Error placeholder is shown on every failure, whether or not retries are
                // limited.
                replaceMatchingEpisodes(target) {
                    PvEpisodesItemPlaceholderData(
                        target.lordeRexId,
                        target.episodeOrder,
                        PvEpisodesItemPlaceholderData.PvType.Error
                    )
                }
                if (limitRetries) {
                    // Counts from the current stored value. After the third failure, later
                    // limited calls show the placeholder without fetching.
                    synchronized(retryCounts) {
                        retryCounts[key] = retryCounts.getOrDefault(key, 0) + 1
                    }
                }
            }
        }
    }
}
