/*
 * Holds the episode picker and unlock state for one series: the loaded series, a sorted,
 * de-duplicated list of episode UI items, the current order and the first locked order, plus
 * shared flows for events. loadEpisodes fetches a range through the remote repo and merges each
 * episode into the list with addVodUI. Unlock calls go to the repo with buy set; results go to
 * unlockLordeRexEpisodeStep, and failures are emitted as FeeTemplateFailEvent. A companion cache
 * on its own IO scope lets a series be fetched before the screen opens and then taken exactly
 * once.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.unlock.EpisodesEvent
import app.unlock.FeeTemplateFailEvent
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplateUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 选集与解锁弹窗的数据：剧、已加载的分集、当前集、首个待解锁集与解锁结果事件。
 */
class PvLordeRexEpisodesViewModel : ViewModel() {

    /**
     * Each ViewModel instance creates its own PvRemote.
     */
    private val repo: PvLordeRexEpisodesRepo = PvLordeRexEpisodesRepo.PvRemote()

    val seriesLive = MutableLiveData<PvLordeRex>()

    /** 已加载的分集，按集序。 */
    val dataSource = MutableLiveData<List<LordeRexEpisodeVodUI>>(emptyList())

    val curPlayOrderLive = MutableLiveData(1)

    /**
     * Falls back to order 1 when the LiveData holds null.
     */
    val curPlayOrder: Int get() = curPlayOrderLive.value ?: 1

    fun setCurPlayOrder(order: Int) {
        curPlayOrderLive.value = order
    }

    private var hasMore = true

    fun setHasMore(value: Boolean) {
        hasMore = value
    }

    /** 待确认的解锁（计费模版）。 */
    val popupLive = MutableLiveData<LordeRexFeeTemplateUI?>()

    var isAutoLock = false
        private set

    fun setAutoLock(value: Boolean) {
        isAutoLock = value
    }

    /** 第一个还没解锁的集序。 */
    var firstUnlockOrder = 1
        private set

    fun updateFirstUnlockOrder(order: Int) {
        firstUnlockOrder = order
    }

    /**
     * With extraBufferCapacity 8, tryEmit succeeds without suspending while up to 8 events wait
     * for slow collectors. With no collector at all, an emitted event is simply dropped, since
     * nothing is replayed.
     */
    val episodesEvents = MutableSharedFlow<Any>(extraBufferCapacity = 8)

    fun emitEpisodesEvent(event: EpisodesEvent) {
        // The result of tryEmit is ignored, so an event that finds all 8 buffer slots full is
        // lost.
        episodesEvents.tryEmit(event)
    }

    /** 分集变化（页下标，变化原因）。 */
    val interactionFlow = MutableSharedFlow<Pair<Int, Any>>(extraBufferCapacity = 8)

    fun getEpisodeByOrder(order: Int): PvLordeRex.PvEpisode? =
        dataSource.value?.firstOrNull { it.episodeOrder == order }?.episode

    /** 放入或替换一集。 */
    fun addVodUI(vod: LordeRexEpisodeVodUI) {
        // Removes any item for which isSameEpisode is true, then appends vod, so a reloaded
        // episode replaces the old one. For example, orders [1, 3] plus a new 2 give [1, 3, 2],
        // which is sorted to [1, 2, 3].
        val list = dataSource.value.orEmpty().filterNot { it.isSameEpisode(vod) } + vod
        val sorted = list.sortedBy { it.episodeOrder }
        // setValue throws off the main thread, so other threads post the sorted list instead.
        if (Looper.myLooper() == Looper.getMainLooper()) dataSource.value = sorted else dataSource.postValue(sorted)
    }

    /** 请求 [startOrder]~[endOrder] 的分集。 */
    fun loadEpisodes(lordeRexId: String, startOrder: Int, endOrder: Int) {
        viewModelScope.launch {
            // isAutoLock is sent as the auto-unlock flag of the request.
            runCatching { repo.fetchEpisodes(lordeRexId, startOrder, endOrder, isAutoLock) }
                .onSuccess { series ->
                    seriesLive.postValue(series)
                    // Episodes are merged one at a time, so items loaded earlier from other ranges
                    // stay in the list.
                    series.episodes.forEach { addVodUI(LordeRexEpisodeVodUI(series, it)) }
                    // firstUnlockOrder moves only when this range contains a locked episode. A
                    // range where every episode is playable leaves it unchanged.
                    series.episodes.firstOrNull { !it.canPlay }?.let { firstUnlockOrder = it.order }
                }
                .onFailure { PvLOG.logErrorWithThrowable(TAG, "【选集】加载 $lordeRexId $startOrder~$endOrder 失败", it) }
        }
    }

    /** 扣币解锁 [vodUI]，结果交给 [unlockLordeRexEpisodeStep]。 */
    fun unlockEpisodeIfNeed(vodUI: LordeRexEpisodeVodUI, scene: String) {
        // An episode that is already playable is not sent to the server.
        if (vodUI.episode.canPlay) return
        // Unlocks just this one order, buying with coins.
        viewModelScope.launch { unlock(vodUI, vodUI.episodeOrder, vodUI.episodeOrder, scene, true) }
    }

    /** 重新解锁 [startOrder]~[endOrder]（上一次没有拿到播放地址）。 */
    suspend fun unlockLordeRexEpisodeIfNeed(seriesId: String, startOrder: Int, endOrder: Int) {
        // An empty or reversed range does nothing.
        if (endOrder < startOrder) return
        // The unlock needs a loaded item for the start order; if dataSource has none, nothing is
        // requested.
        val vodUI = dataSource.value?.firstOrNull { it.lordeRexId == seriesId && it.episodeOrder == startOrder } ?: return
        unlock(vodUI, startOrder, endOrder, "retry", true)
    }

    private suspend fun unlock(vodUI: LordeRexEpisodeVodUI, startOrder: Int, endOrder: Int, scene: String, finish: Boolean) {
        // buy is always true on this path, so the repo's quote-only mode is not used. A failure is
        // emitted with the suspending emit, which waits for buffer space instead of dropping the
        // event.
        runCatching { repo.unlock(vodUI.lordeRexId, startOrder, endOrder, true) }
            .onSuccess { unlockLordeRexEpisodeStep(it, startOrder, endOrder, vodUI, scene, finish) }
            .onFailure { episodesEvents.emit(FeeTemplateFailEvent(vodUI, scene, it)) }
    }

    companion object {
        private const val TAG = "PvLordeRexEpisodesViewModel"

        /**
         * SupervisorJob keeps one failed preload from cancelling the others. This scope is not
         * tied to any ViewModel, so a preload keeps running after a screen is cleared.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** 预先请求的剧（含起播那一集），按剧 id。 */
        private val preloaded = mutableMapOf<String, PvLordeRex>()

        /** 提前请求 [series] 第 [order] 集，打开播放页时可直接使用。 */
        fun preload(series: PvLordeRex, order: Int) {
            scope.launch {
                // Fetches only the one order, without auto unlock, through a new PvRemote. The
                // result replaces any earlier one stored under the series id, inside synchronized,
                // because takePreloaded may run on another thread.
                runCatching { PvLordeRexEpisodesRepo.PvRemote().fetchEpisodes(series.seriesId, order, order, false) }
                    .onSuccess { synchronized(preloaded) { preloaded[series.seriesId] = it } }
                    .onFailure { PvLOG.logErrorWithThrowable(TAG, "【预加载】${series.seriesId} 第${order}集失败", it) }
            }
        }

        fun preloadEpisode(series: PvLordeRex, order: Int) = preload(series, order)

        /** 取走预先请求的剧。 */
        fun takePreloaded(seriesId: String): PvLordeRex? = synchronized(preloaded) { preloaded.remove(seriesId) }
    }
}
