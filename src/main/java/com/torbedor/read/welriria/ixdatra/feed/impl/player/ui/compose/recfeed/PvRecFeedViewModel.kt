package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import storage.KeyValueStore

/**
 * 推荐 feed：按 for_you 游标分页，每部剧取它的第一集作为一页。
 */
class PvRecFeedViewModel : ViewModel() {

    val pagingFlow: Flow<PagingData<LordeRexEpisodeVodUI>> =
        Pager(PagingConfig(pageSize = 10, prefetchDistance = 2)) { PvRecFeedDataSource() }
            .flow
            .map { page -> page.map { LordeRexEpisodeVodUI(it, scene = "for_you") } }
            .cachedIn(viewModelScope)

    /** 收藏/取消收藏的结果流，没有交互服务时是一个不会发射的流。 */
    val intentFlow: SharedFlow<IxdaTraIntent.IntentResult>
        get() = LordeRexInteractionProvider.getInteractionProvider()?.intentFlow ?: MutableSharedFlow()

    /** 上滑引导只展示一次，关闭后记下。 */
    private var guideShowing by mutableStateOf(!KeyValueStore.getInstance().getBoolean(KEY_GUIDE_SHOWN, false))

    private var favorite by mutableStateOf(false)

    fun isPlaying(): Boolean = guideShowing

    fun dismissGuide() {
        guideShowing = false
        KeyValueStore.getInstance().putBoolean(KEY_GUIDE_SHOWN, true)
    }

    fun isFavorite(): Boolean = favorite

    @JvmName("setFavoriteValue")
    fun setFavorite(value: Boolean) {
        favorite = value
    }

    suspend fun requestSeriesDetailRecommend(seriesId: String): List<PvLordeRex>? = runCatching {
        listOf(PvLordeRexEpisodesRepo.PvRemote().fetchSeriesInfo(seriesId, 1, 30, false))
    }.getOrNull()

    fun reportShowVodItemDelay(owner: LifecycleOwner, view: View, item: LordeRexEpisodeVodUI) {
        PvLOG.logDebug(TAG, "【上报】show_vod_item ${item.lordeRexId} ${item.episodeOrder} ${view.javaClass.simpleName} ${owner.lifecycle.currentState}")
    }

    companion object {
        private const val TAG = "PvRecFeedViewModel"
        private const val KEY_GUIDE_SHOWN = "rec_feed_guide_shown"
    }
}
