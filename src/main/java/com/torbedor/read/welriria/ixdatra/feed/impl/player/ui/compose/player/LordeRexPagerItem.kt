/*
 * Draws one pager page from the item the view model has cached for that index, choosing a view by
 * its type: episode, recommendation, load error, or a loading placeholder for anything else.
 * Episode pages weigh view-model flags, picture-in-picture mode and whether the page is current.
 * Error pages retry through a coroutine on the supplied scope.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import app.unlock.RecommendVodUI
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.business.resource.component.StateLoading
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LordeRexPagerItem(
    private val model: PvLordeRexPlayerViewModel,
    private val state: PagerState,
    private val pipController: PipController,
    private val scope: CoroutineScope
) {

    @Composable
    fun PagerScope.PageContent(page: Int) {
        val item = model.getCachedAd(page)
        when (item) {
            is LordeRexEpisodeVodUI -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    val tpl = model.feeTemplate2
                    // False when there is no template, so no page counts as current then.
                    val isCurrent = tpl?.vodUI?.isSameEpisode(item) == true
                    // Locked only for the current episode with VIP unlock on, outside
                    // picture-in-picture and before the cache is warmed; the views below receive
                    // active = !locked.
                    val locked = isCurrent && model.isVipUnlockEnabled &&
                        !pipController.isInPipMode && !model.cacheWarmed
                    // An episode that cannot play still takes the play branch; a playable episode
                    // that is not current falls through to LordeRexItem.
                    val shouldPlay = !item.episode.canPlay || isCurrent
                    // A warmed cache overrides every other check and shows only the progress bar.
                    if (model.cacheWarmed) {
                        showProgressBar(item, state.currentPage == page)
                    } else if (shouldPlay) {
                        if (pipController.isInPipMode) {
                            showProgressBar(item, state.currentPage == page)
                        } else {
                            // Blur needs the current page, a template whose target is not reached,
                            // and a cache that is not yet ready.
                            val needBlur = model.shouldPlayBlur && !model.cacheReady
                                && tpl != null && isCurrent && !tpl.feeTemplate.isTargetReached
                            if (needBlur) {
                                showPager(state, page, item, model, active = !locked)
                            } else {
                                showPlayerPanel(item, model, active = !locked)
                            }
                        }
                    } else {
                        LordeRexItem(state, state.currentPage == page, page, item, model)
                    }
                }
            }
            is RecommendVodUI -> {
                LordeRexRec(state, model, item)
            }
            is LoadState.Error -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    StateError{
                        // The retry captures this page's index, so the reload targets the page
                        // that failed.
                        launchRetry(scope, model, page)
                    }
                }
            }
            else -> {
                // Covers null and any other item type.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    StateLoading()
                }
            }
        }
    }

    private fun launchRetry(scope: CoroutineScope, model: PvLordeRexPlayerViewModel, page: Int) {
        scope.launch {
            // If the page has no series pair, the retry does nothing.
            val pair = model.getPageSeriesPair(page) ?: return@launch
            // The pair's second value fills two arguments, and the text is a fixed reason string
            // for the reload.
            model.reloadEpisode(pair.first, pair.second, pair.second, "剧集播放出错，用户点击重试")
        }
    }
}
