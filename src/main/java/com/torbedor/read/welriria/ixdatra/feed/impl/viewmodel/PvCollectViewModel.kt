/*
 * Backs a list screen of collected series and watch history, keeping the shown rows in
 * collectItems and the paging position in one cursor that both the collect loader and the history
 * loader read and overwrite. Every load, delete and toggle runs on Dispatchers.IO in
 * viewModelScope and publishes with postValue. Deletes and collect toggles send intents to
 * interaction providers, then post the remaining rows. In the collect list, a trailing CollectItem
 * with isClicked = true stands for the "more" footer, and the collect loaders remove it before
 * they append a page.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvLordeRexInteractionProviderObj
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import app.zenrario.PvCoverLabel
import app.zenrario.toEpisodeInfo
import app.zenrario.toEpisodeInfoSimple
import app.interaction.PvInteractionCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.request.CollectItem
import app.request.IxdaTraIntent
import app.service.PlayerProvider
import app.service.LordeRexInteractionProvider
import app.unlock.updateSeriesStatus

class PvCollectViewModel : ViewModel() {
    companion object {
        /**
         * Shared by all instances and null until the first collect response arrives; each response
         * replaces the whole map rather than merging into it.
         */
        var coverTagMap: Map<String, PvCoverLabel>? = null
            private set

        fun buildCoverTagMap(coverTagConf: List<PvCoverLabel>) {
            // Rows with a null or empty tagName are dropped, and for a repeated tagName
            // associateBy keeps the last row, so tags "A", "", "A" give one key "A" mapped to the
            // third row.
            coverTagMap = coverTagConf.filter { !it.tagName.isNullOrEmpty() }.associateBy { it.tagName!! }
        }
    }

    /**
     * Holds the lastId of the previous response, and an empty string requests the first page; a
     * refresh resets it before the load starts.
     */
    private var cursor: String? = ""

    val collectItems = MutableLiveData<List<CollectItem>>()
    val deleteFinished = MutableLiveData<Boolean>()
    /**
     * Set to true when the response's hasMore field equals 0.
     */
    val hasMore = MutableLiveData<Boolean>()

    /**
     * Rows with isExposed == true are removed; all other rows, including ones with a null flag,
     * are kept and reposted.
     */
    fun deleteCollect(data: List<CollectItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            val collectIds = arrayListOf<String?>()
            val forceInsertIds = arrayListOf<String?>()
            val collects = mutableListOf<CollectItem>()
            data.forEach { item ->
                if (item.isExposed == true) {
                    // For a normal row the local status becomes not collected and the count drops
                    // by one (5 becomes 4); forced-insert rows skip this local update.
                    item.series?.let { series ->
                        //取消收藏
                        if (item.isForceInsert != true) series.updateSeriesStatus(PvInteractionCenter.PvLordeRexCollectStatus(false, series.collectStatus.count - 1, true))
                        if (item.isForceInsert == true) {
                            forceInsertIds.add(series.seriesId)
                        } else {
                            collectIds.add(series.seriesId)
                        }
                    }
                } else collects.add(item)
            }
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("PvCollectViewModel", "delete: normalCollectIds -->$collectIds \n forceInsertIds--> $forceInsertIds")
            // Null ids are dropped, and one intent carries both the normal id list and the
            // forced-insert id list.
            PvLordeRexInteractionProviderObj.sendIntent(IxdaTraIntent.PvPUncollect(collectIds.filterNotNull(), forceInsertIds.filterNotNull()))
            // The footer is added again only when rows remain and the last load reported more
            // pages.
            if (collects.isNotEmpty() && hasMore.value == true) collects.add(CollectItem(null).apply { isClicked = true })
            collectItems.postValue(collects)
            deleteFinished.postValue(true)
        }
    }

    fun deleteHistory(data: List<CollectItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only exposed rows that have a series are sent, joined as one string: ids "a" and "b"
            // give "a,b".
            val temps = data.filter { it.isExposed == true && it.series != null }
            val videoIds = temps.joinToString(",") { it.series?.seriesId ?: "" }
            PvFeedRepository.deleteHistoryVideos(videoIds)
            // Rows with isExposed null count as not exposed and stay; the list is posted before
            // the local progress rows are removed.
            collectItems.postValue(data.filter { !(it.isExposed ?: false) })
            deleteFinished.postValue(true)
            temps.forEach { item ->
                item.series?.seriesId?.let { PvHistoryInfoRepository.deleteHistoryProgressByIxdaTraId(it) }
            }
        }
    }

    /**
     * Sends uncollect when the series is currently collected, otherwise collect. The status is
     * toggled only if a row with the same seriesId is in the current list.
     */
    fun doCollect(item: CollectItem) {
        val series = item.series ?: return
        val collect = series.collectStatus
        viewModelScope.launch(Dispatchers.IO) {
            val interactionProvider = LordeRexInteractionProvider.getInteractionProvider() ?: return@launch
            val intent = if (collect.isStatus) IxdaTraIntent.PvUncollect(series.seriesId) else IxdaTraIntent.PvCollect(series.seriesId)
            interactionProvider.sendIntent(intent)
            collectItems.value?.firstOrNull { item -> item.series?.seriesId == series.seriesId }?.let {
                collect.toggle()
                it.series?.let { itemSeries -> itemSeries.updateSeriesStatus(PvInteractionCenter.PvLordeRexCollectStatus(collect.isStatus, collect.count, formUser = true)) }
            }
            // Reposts the same list so that observers are notified after the in-place status
            // change.
            collectItems.postValue(collectItems.value)
        }
    }

    fun getCollectVideos(isRefresh: Boolean, autoCollectId: String? = null) {
        if (isRefresh) cursor = ""
        viewModelScope.launch(Dispatchers.IO) {
            var items = mutableListOf<CollectItem>()
            try {
                val bundle = PvIMainTabProvider.getProvider()
                    ?.getCurTabIndexBundle(PvIMainTabProvider.PvTab.MainCollect.index, true)
                // When the collect tab's bundle carries autoCollectId, a collect intent for it is
                // sent, with a missing id becoming "", and the page fetch waits until that send
                // returns.
                if (bundle?.containsKey("autoCollectId") == true) {
                    async {
                        val id = bundle.getString("autoCollectId") ?: ""
                        LordeRexInteractionProvider.getInteractionProvider()?.sendIntent(IxdaTraIntent.PvCollect(id, updateViewTime = "1"))
                    }.await()
                }
                var hasMoreData = false
                val response = PvFeedRepository.getCollectData(lastId = cursor)
                response?.let {
                    cursor = it.lastId
                    hasMore.postValue(it.hasMore == 0)
                    hasMoreData = it.hasMore == 0
                    buildCoverTagMap(it.coverTagConf)
                }
                val list = response?.shortPlays?.mapNotNull { episode -> episode.toEpisodeInfo("getCollectVideos") }
                val forceInsertList = response?.forceInsertPlays?.mapNotNull { episode -> episode.toEpisodeInfo("getCollectVideos2") }
                // Every regular row is marked collected while its count stays the same;
                // forced-insert rows are left as they are.
                list?.forEach { item ->
                    item.series?.let { series -> series.updateSeriesStatus(PvInteractionCenter.PvLordeRexCollectStatus(true, series.collectStatus.count, true)) }
                }
                if (InstallSourceUtil.sourceResolved) {
                    list?.forEach { item ->
                        PvLOG.logDebug("PvCollectViewModel", "当前请求返回 ：${item.series?.seriesName} 收藏类型：${item.collectType} 标签：${item.coverTag}")
                    }
                    forceInsertList?.forEach { item ->
                        PvLOG.logDebug("PvCollectViewModel", "当前请求返回强插收藏 ：${item.series?.seriesName} 收藏类型：${item.collectType} 标签：${item.coverTag}")
                    }
                }
                // 加载更多时保留当前列表；刷新时仅在无新数据且已有列表时保留
                if (!isRefresh || (list.isNullOrEmpty() && !collectItems.value.isNullOrEmpty() && !hasMoreData)) {
                    // Example: on a refresh that returns no rows and no further pages, while 3
                    // rows plus a footer are shown, the 3 rows are kept and the footer is dropped.
                    items.addAll(collectItems.value?.filter { item -> item.isClicked != true } ?: arrayListOf())
                }
                // Forced-insert rows are placed before the regular rows.
                forceInsertList?.let { items.addAll(it) }
                list?.let { items.addAll(it) }
                if (items.isNotEmpty() && hasMoreData) items.add(CollectItem().apply { isClicked = true })
                collectItems.postValue(items)
            } catch (ex: Exception) {
                // On any exception the current rows are kept without their footer, and a footer is
                // added back if any rows remain.
                items =
                    mutableListOf<CollectItem>().also { list -> list.addAll(collectItems.value?.filter { !it.isClicked } ?: arrayListOf()) }
                if (items.isNotEmpty()) items.add(CollectItem().apply { isClicked = true })
                collectItems.postValue(items)
            }
        }
    }

    /**
     * Unlike the collect loader, this one adds no footer and catches no exceptions. Load-more
     * appends to the whole current list, and a refresh replaces it.
     */
    fun getHistoryVideos(isRefresh: Boolean) {
        if (isRefresh) cursor = ""
        viewModelScope.launch(Dispatchers.IO) {
            val response = PvFeedRepository.getHistoryData(lastId = cursor)
            response?.let {
                cursor = it.lastId
                hasMore.postValue(it.hasMore == 0)
            }
            val list = response?.shortPlays?.mapNotNull { episode -> episode.toEpisodeInfoSimple("getHistoryVideos2") }
            val items = mutableListOf<CollectItem>()
            if (!isRefresh) {
                items.addAll(collectItems.value ?: arrayListOf())
            }
            list?.let { items.addAll(it) }
            collectItems.postValue(items)
        }
    }

    /**
     * A blank id, or no list yet, changes nothing; otherwise the matching row gets the player's
     * current episode order as progressOrder, or 1 when the player or order is null.
     */
    fun updateSeries(playId: String) {
        if (playId.isBlank()) return
        val playingOrder = PlayerProvider.getPlayer()?.getPlayingOrder(playId)
        collectItems.value?.let {
            val itemsTemp = it.map { item ->
                if (playId == item.series?.seriesId) {
                    // A new CollectItem is built with its flags and count copied over, so only the
                    // matching row becomes a new object while the others keep their identity.
                    CollectItem(
                        item.series?.copy(progressOrder = playingOrder ?: 1),
                        item.viewTime,
                        item.played
                    ).apply {
                        isSelected = item.isSelected
                        isClicked = item.isClicked
                        isExposed = item.isExposed
                        count = item.count
                    }
                } else item
            }
            collectItems.postValue(itemsTemp)
        }
    }
}
