/*
 * Holds the state and actions behind one player screen. Episodes of a series come from the
 * repository, or from download records when offline, and are merged per series in seriesMap. Each
 * episode becomes one page keyed by series id and order, and the pages are kept sorted by order,
 * so a page index maps to an episode. Selecting a page through setCurrentVideoItem moves the
 * current item, page index, episode order and series together. The unlock methods price or buy
 * episodes through the repository and pass the result to unlockLordeRexEpisodeAfterFee, and
 * loadEpisode later refetches the affected range and replaces its pages. Most flags are Compose
 * snapshot state, so composables reading them recompose when they change, while plain fields and
 * the companion's maps are not observed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import app.player.compose.PlayerControls
import app.request.LordeRexOption
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplate
import app.unlock.LordeRexFeeTemplateUI
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import prireno.AdProvider
import app.billing.pricing.BillingProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.Product
import app.billing.pricing.PurchaseEventParams
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import prireno.AdScene
import progress.RewardAdConfig
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue

/**
 * Log tag for every PvLOG call in this file, including the companion's report helpers.
 */
private const val TAG = "eva_player"
/**
 * Key in KeyValueStore: onPlaybackStart reads it with a default of false, and onGuideDismissed
 * writes true, so the guide keeps showing on each start until it has been dismissed once.
 */
private const val KEY_GUIDE_SHOWN = "player_guide_shown"

/** 以 deeplink 打开播放页时带有原始链接。 */
fun LordeRexOption.isOpenPlayByDeepLink(): Boolean = !openPlayByDeepLinkUriValue.isNullOrEmpty()

/**
 * 播放页的状态与动作：一部剧的分集列表（每集一页）、当前页、解锁（计费模版）、
 * 播放器开关状态与上报。分集与解锁都走 [PvLordeRexEpisodesRepo]。
 */
class PvLordeRexPlayerViewModel(val option: LordeRexOption) : ViewModel() {

    // Every fetch, unlock, ad unlock and task claim in this view model goes through this one
    // remote repository; the offline branch of reload is the only path that reads episodes
    // elsewhere.
    private val repo: PvLordeRexEpisodesRepo = PvLordeRexEpisodesRepo.PvRemote()

    /*==== 剧与分集 ====*/

    /** 已加载的剧，按剧 id。 */
    val seriesMap = mutableStateMapOf<String, PvLordeRex>()

    /** 每部剧打开时的参数，按剧 id。 */
    val seriesById = mutableMapOf(option.lordeRexId to option)

    // Read-through alias of option; it and getFeedConfig below return the same object.
    val feedConfig: LordeRexOption get() = option

    // The property feedConfig already compiles to a JVM getter named getFeedConfig, so this
    // function needs another JVM name to avoid a signature clash. Kotlin callers still call it
    // getFeedConfig(). The other @JvmName functions in this class have the same cause: each shares
    // its JVM name with a property accessor.
    @JvmName("getFeedConfigFun")
    fun getFeedConfig(): LordeRexOption = option

    /** 当前播放的剧。 */
    var series by mutableStateOf(option.data)
        // Only putSeries and switchSeries replace the current series. It starts from option.data,
        // which may be null until the first load finishes.
        private set

    // currentSeries, playingSeries and lordeRex all read series on each access, so they always
    // reflect the latest switch and keep no state of their own.
    val currentSeries: PvLordeRex? get() = series

    val playingSeries: PvLordeRex? get() = series

    val lordeRex: PvLordeRex? get() = series

    // Renamed on the JVM because the currentSeries property getter is already getCurrentSeries.
    @JvmName("getCurrentSeriesFun")
    fun getCurrentSeries(): PvLordeRex? = series

    // This class never adds to seriesById after construction, so here it holds only the opening
    // option under its series id.
    @JvmName("getSeriesByIdFun")
    fun getSeriesById(): Map<String, LordeRexOption> = seriesById

    // Same map as getSeriesById, returned without a copy.
    fun getSeriesInfoMap(): Map<String, LordeRexOption> = seriesById

    /** 各页的键（剧 id_集序），下标即页码。 */
    val episodeKeys = mutableStateListOf<String>()

    /** 各页的内容：分集 [LordeRexEpisodeVodUI]，按 [episodeKeys] 中的键。 */
    val extraParams = mutableStateMapOf<String, Any>()

    // Both aliases expose extraParams, whose values are LordeRexEpisodeVodUI for episode pages and
    // RecommendVodUI under a "<series id>_recommend" key for the end-of-series page.
    val episodeOrderMap: Map<String, Any> get() = extraParams

    val pageStates: Map<String, Any> get() = extraParams

    // Set to Loading when reload starts, and to NotLoading(true) or Error when that coroutine
    // ends. loadEpisode never touches it, so a partial refresh does not show up as a full load.
    var loadState by mutableStateOf<LoadState>(LoadState.Loading)
        private set

    // loadedStart and loadedEnd are the order range of the last batch passed to putSeries, not of
    // everything loaded. After a full load of 1..80, loadEpisode for order 5 sets both to 5; an
    // empty batch sets both to 0.
    var loadedStart by mutableIntStateOf(0)
        private set

    var loadedEnd by mutableIntStateOf(0)
        private set

    var loadingMore by mutableStateOf(false)
        private set

    @JvmName("getLoadingMoreFun")
    fun getLoadingMore(): Boolean = loadingMore

    // True from construction, because init calls reload, until that first reload ends; each later
    // reload sets it again.
    fun isLoadingSeries(): Boolean = loadState is LoadState.Loading

    // Counts pages, so once requestPlayEndRecommend adds its page this is one more than the number
    // of episode pages; getPageCount and getEpisodeCount return the same size.
    val pageCount: Int get() = episodeKeys.size

    @JvmName("getPageCountFun")
    fun getPageCount(): Int = episodeKeys.size

    fun getEpisodeCount(): Int = episodeKeys.size

    // Prefers the series' targetEpisodeCount, which can exceed the pages loaded so far, and falls
    // back to the page count while no series is set.
    val episodeTotal: Int get() = series?.targetEpisodeCount ?: episodeKeys.size

    /** The player screen reads this as the subtitle language id chosen for the current series; 0 when none is. */
    fun getTotalEpisodes(): Int = subtitleLanguages[currentSeriesId] ?: 0

    // Maps a page index through episodeKeys to extraParams; an index outside 0 until pageCount
    // yields null instead of throwing.
    fun itemAt(page: Int): Any? = episodeKeys.getOrNull(page)?.let { extraParams[it] }

    // getCachedAd and getEpisode below repeat the itemAt lookup; the content may be an episode or
    // the recommendation entry, so callers cast it.
    fun getCachedAd(page: Int): Any? = itemAt(page)

    fun getEpisode(index: Int): Any? = itemAt(index)

    // Returns -1 until the episode has a page; for example series id "a" with order 3 looks for
    // the key "a_3".
    fun indexOfEpisode(lordeRexId: String, episodeOrder: Int): Int =
        episodeKeys.indexOf(episodeKey(lordeRexId, episodeOrder))

    // Null for an out-of-range page or for a non-episode page such as the recommendation.
    fun getPageSeriesPair(page: Int): Pair<String, Int>? =
        (itemAt(page) as? LordeRexEpisodeVodUI)?.let { it.lordeRexId to it.episodeOrder }

    // A preloaded series, if present, fills the pages at once, and reload then fetches the whole
    // series and merges over it. Kotlin runs this block before any property declared below it is
    // initialized, so putSeries and reload must only touch properties declared above this point.
    init {
        PvLordeRexEpisodesViewModel.takePreloaded(option.lordeRexId)?.let { putSeries(it) }
        // The reason string only feeds the debug log.
        reload(option.lordeRexId, option.episodeOrder, "打开播放页")
    }

    /** 重新请求整部剧的分集；离线时取下载记录里的分集（播放下载到本地的文件）。 */
    fun reload(lordeRexId: String, episodeOrder: Int, reason: String) {
        PvLOG.logDebug(TAG, "【加载剧集】$lordeRexId 第${episodeOrder}集：$reason")
        // Set before launching, so the screen shows loading before the request starts;
        // episodeOrder is used only in the log, and the whole series is fetched regardless.
        loadState = LoadState.Loading
        viewModelScope.launch {
            runCatching {
                // Online, this asks for orders 1 through Int.MAX_VALUE with the last flag true,
                // where loadEpisode passes false. Offline, it reads the download provider's range
                // for the signed-in account with an end of -1, and a missing provider or record
                // becomes an exception through error(). Any exception here, including one from
                // requireAccount, lands in onFailure.
                if (app.libbase.SoldaTiaUtils.isNetworkAvailable(app.AppLaunchInfo.getContext())) repo.fetchEpisodes(lordeRexId, 1, Int.MAX_VALUE, true)
                else download.provider.DownloadProviderHelper.getDownloadProvider()
                    ?.getSeriesRange(lordeRexId, 1, -1, com.torbedor.read.welriria.account.api.requireAccount().name)
                    ?: error("离线且未下载：$lordeRexId")
            }
                .onSuccess {
                    // whole defaults to true here, so the current series object is replaced by the
                    // merged copy when it has the same id or when none is set yet.
                    putSeries(it)
                    loadState = LoadState.NotLoading(true)
                }
                .onFailure {
                    // On failure, pages already placed, such as a preloaded series, stay as they
                    // were; only loadState changes.
                    PvLOG.logErrorWithThrowable(TAG, "【加载剧集】失败：$lordeRexId", it)
                    loadState = LoadState.Error(it)
                }
        }
    }

    private fun putSeries(lordeRex: PvLordeRex, whole: Boolean = true) {
        // 只请求了部分集时，与已加载的集合并。
        val orders = lordeRex.episodes.map { it.order }.toSet()
        // Old episodes whose order is missing from the new batch are kept, batch episodes win
        // where orders overlap, and the result is sorted by order. For example, old 1..10 plus a
        // batch of 3 and 4 gives 1..10 holding the new 3 and 4.
        val merged = seriesMap[lordeRex.seriesId]?.let { old ->
            lordeRex.copy(episodes = (old.episodes.filter { it.order !in orders } + lordeRex.episodes).sortedBy { it.order })
        } ?: lordeRex
        // seriesMap always stores the merged copy, which getUnlockCount and
        // getFirstUnlockPageIndex read.
        seriesMap[lordeRex.seriesId] = merged
        // 换了剧，播放页就跳到观看进度（LordeRexPlayerUI）：只有整部剧的加载换剧，几集的刷新（如解锁后）不换。
        if (series == null || whole && series?.seriesId == lordeRex.seriesId) series = merged
        // Only episodes in the batch get new page objects, but each wraps merged, so those pages
        // see the whole merged series; pages of other episodes keep their older wrappers.
        lordeRex.episodes.forEach { putEpisode(LordeRexEpisodeVodUI(merged, it)) }
        // 页按集序排列（剧末推荐页在最后），先到的预加载集不会排在前面。
        episodeKeys.sortBy { (extraParams[it] as? LordeRexEpisodeVodUI)?.episodeOrder ?: Int.MAX_VALUE }
        loadedStart = lordeRex.episodes.minOfOrNull { it.order } ?: 0
        loadedEnd = lordeRex.episodes.maxOfOrNull { it.order } ?: 0
    }

    /** 放入或替换一集的页。 */
    private fun putEpisode(vod: LordeRexEpisodeVodUI) {
        val key = episodeKey(vod.lordeRexId, vod.episodeOrder)
        // An existing key keeps its position and only a new key is appended; putSeries re-sorts
        // after its loop, but onVodItemChanged does not.
        if (key !in extraParams) episodeKeys.add(key)
        // Writing the content even for an existing key replaces the page object, so composables
        // reading extraParams recompose with the new episode.
        extraParams[key] = vod
    }

    /** 重新请求 [startOrder]~[endOrder] 并替换对应页。 */
    suspend fun loadEpisode(lordeRexId: String, startOrder: Int, endOrder: Int = startOrder, reason: String): Result<PvLordeRex> {
        PvLOG.logDebug(TAG, "【请求剧集】$lordeRexId $startOrder~$endOrder：$reason")
        // fetchEpisodes receives the range with its last flag false. On success the batch merges
        // with whole = false, replacing pages but not the current series object. The Result goes
        // back to the caller, and a failure is neither logged nor written to loadState here.
        return runCatching { repo.fetchEpisodes(lordeRexId, startOrder, endOrder, false) }
            .onSuccess { putSeries(it, whole = false) }
    }

    // Same request as loadEpisode, but the Result is discarded, so callers cannot tell success
    // from failure.
    suspend fun reloadEpisode(lordeRexId: String, startOrder: Int, endOrder: Int, reason: String) {
        loadEpisode(lordeRexId, startOrder, endOrder, reason)
    }

    // Single-episode overload; reason comes first here but last in the five-argument version it
    // forwards to.
    suspend fun refreshEpisodes(reason: String, ixdaTraId: String, episodeOrder: Int) = refreshEpisodes(ixdaTraId, episodeOrder, episodeOrder, reason)

    suspend fun refreshEpisodes(lordeRexId: String, startOrder: Int, endOrder: Int, reason: String, forceReload: Boolean = false) {
        val series = seriesMap[lordeRexId]
        // A negative endOrder means up to the series' targetEpisodeCount: with 80 episodes, -1
        // becomes 80, and with no series loaded it becomes Int.MAX_VALUE.
        val end = if (endOrder < 0) series?.targetEpisodeCount ?: Int.MAX_VALUE else endOrder
        // Only startOrder is checked, so a range whose first episode already has a play address is
        // skipped unless forceReload is set or the series is not loaded yet.
        if (forceReload || series == null || needsEpisodeLoad(lordeRexId, startOrder)) {
            loadEpisode(lordeRexId, startOrder, end, reason)
        }
    }

    suspend fun refreshEpisodeRange(vodId: String, from: Int, to: Int, feedSessionKey: String? = null) {
        // feedSessionKey appears only in the reason text and shows as "null" when absent.
        loadEpisode(vodId, from, to, "刷新剧集 $feedSessionKey")
    }

    suspend fun refreshEpisodeUrls(lordeRexId: String, startOrder: Int, endOrder: Int, reason: String) {
        loadEpisode(lordeRexId, startOrder, endOrder, reason)
    }

    /** 页里还没有这集，或这集还没有播放地址。 */
    fun needsEpisodeLoad(lordeRexId: String, episodeOrder: Int): Boolean {
        val vod = extraParams[episodeKey(lordeRexId, episodeOrder)] as? LordeRexEpisodeVodUI
        // Also true for an episode page that exists but whose playUrl is empty, which is how a
        // refetch for an expired or missing address is chosen.
        return vod == null || vod.playUrl.isEmpty()
    }

    fun switchSeries(lordeRexId: String) {
        // Switches only to a series already in seriesMap, so an unknown id, or the current id,
        // leaves series unchanged until that series has been loaded.
        if (lordeRexId != series?.seriesId) seriesMap[lordeRexId]?.let { series = it }
    }

    /*==== 当前页 ====*/

    var currentIndex by mutableIntStateOf((option.episodeOrder - 1).coerceAtLeast(0))

    // currentIndex starts at episodeOrder - 1, clamped at 0, so orders 0 and 1 both open page 0.
    // That holds only while pages start at episode 1; setCurrentVideoItem corrects it once the
    // real page is known.
    val playingIndex: Int get() = currentIndex

    // Null until the first setCurrentVideoItem; it may hold any page content, including the
    // recommendation entry.
    var currentItem by mutableStateOf<Any?>(null)
        private set

    val currentContent: Any? get() = currentItem

    @JvmName("getCurrentContentFun")
    fun getCurrentContent(): Any? = currentItem

    fun currentPlayItem(): Any? = currentItem

    // Null when nothing is selected or the current page is not an episode.
    fun getCurrentVodItem(): LordeRexEpisodeVodUI? = currentItem as? LordeRexEpisodeVodUI

    fun setCurrentVideoItem(item: Any?) {
        // Set for any item. The steps below run only for episode pages, so selecting the
        // recommendation page leaves currentEpisode, currentIndex and series as they were.
        currentItem = item
        (item as? LordeRexEpisodeVodUI)?.let {
            // currentEpisode tracks the episode order, while currentIndex tracks the page.
            currentEpisode = it.episodeOrder
            PvFeedProviderImpl.updatePlayingOrder(it.lordeRexId, it.episodeOrder)
            // Any exception from building the continue-watch entry becomes null, which clears
            // PvContinueWatchB.series instead of throwing.
            PvContinueWatchB.series = runCatching { PvAbsContinueWatch.PvSimpleLordeRex.fromLordeRex(it.lordeRex, it.episodeOrder) }.getOrNull()
            // The page index moves only when the episode already has a page; otherwise the old
            // index stays.
            indexOfEpisode(it.lordeRexId, it.episodeOrder).takeIf { i -> i >= 0 }?.let { i -> currentIndex = i }
            // Runs last and switches only to a series already in seriesMap.
            switchSeries(it.lordeRexId)
        }
    }

    fun setTrackingItem(item: Any?) = setCurrentVideoItem(item)

    // Unlike putSeries, this adds a new key at the end without re-sorting, so an episode that was
    // not paged before lands after the existing pages.
    fun onVodItemChanged(item: LordeRexEpisodeVodUI) {
        putEpisode(item)
        // currentItem is swapped only when it is the same episode by isSameEpisode, so the player
        // gets the new object without changing pages.
        if ((currentItem as? LordeRexEpisodeVodUI)?.isSameEpisode(item) == true) currentItem = item
    }

    /** 当前集序。 */
    var currentEpisode by mutableIntStateOf(option.episodeOrder.coerceAtLeast(1))

    // Falls back to the id the screen was opened with until a series is set.
    val currentSeriesId: String get() = series?.seriesId ?: option.lordeRexId

    fun currentSeriesId(): String = currentSeriesId

    // Renamed on the JVM because the currentSeriesId property getter already has this name.
    @JvmName("getCurrentSeriesIdFun")
    fun getCurrentSeriesId(): String = currentSeriesId

    fun getSeriesId(): String = currentSeriesId

    fun getCurrentEpisodeIndex(): Int = currentIndex

    // Returns the page index (currentIndex), not an episode order; currentEpisode holds the order.
    fun getEpisodeOrderValue(): Int = currentIndex

    fun getPageIndex(): Int = currentIndex

    // Falls back to index + 1 when the page is not an episode or does not exist: page 4 without an
    // episode gives 5.
    fun getEpisodeOrder(index: Int): Int = (itemAt(index) as? LordeRexEpisodeVodUI)?.episodeOrder ?: (index + 1)

    // 0 for any series other than the current one.
    fun getCurrentEpisodeOrder(lordeRexId: String): Int = if (lordeRexId == currentSeriesId) currentEpisode else 0

    // Holds the current episode order, not a playback time.
    val currentPosition: Int get() = currentEpisode

    var retryCount by mutableIntStateOf(0)

    // Renamed on the JVM because the retryCount property setter is already setRetryCount.
    @JvmName("setRetryCountFun")
    fun setRetryCount(order: Int) {
        retryCount = order
    }

    fun setQuality(index: Int) {
        currentIndex = index
    }

    /** 已看过的集（剧 id_集 id）。 */
    val playedEpisodes = mutableSetOf<String>()

    // Returns the same set object as playedEpisodes, so additions through either one are shared.
    val startedEpisodeKeys: MutableSet<String> get() = playedEpisodes

    val recentIds = mutableSetOf<String>()

    /*==== 解锁 ====*/

    /** 当前页的计费模版；null 表示不用解锁。 */
    var feeTemplate2 by mutableStateOf<LordeRexFeeTemplateUI?>(null)
        // Only updateFeeTemplate writes it.
        private set

    @JvmName("getFeeTemplate2Fun")
    fun getFeeTemplate2(): LordeRexFeeTemplateUI? = feeTemplate2

    val unlockInfo: LordeRexFeeTemplateUI? get() = feeTemplate2

    fun hasFeeTemplate(): Boolean = feeTemplate2 != null

    // Same test as unlockMaskVisible and isMaskForced; hasFeeTemplate, needUnlock, shouldUnlock
    // and needCheckUnlock ignore dismissal.
    fun isFeeTemplateVisible(): Boolean = feeTemplate2 != null && !isUnlockDismissed

    val needUnlock: Boolean get() = feeTemplate2 != null

    fun shouldUnlock(): Boolean = needUnlock

    fun updateFeeTemplate(template: LordeRexFeeTemplateUI?, reason: String) {
        PvLOG.logDebug(TAG, "【计费模版】$reason：$template")
        feeTemplate2 = template
        // A new template undoes an earlier markDismissed so the mask shows again; clearing to null
        // leaves the dismissed flag as it is.
        if (template != null) isUnlockDismissed = false
    }

    /** 当前播放器的控制（解锁蒙层下暂停/恢复用）。 */
    var feeTemplate by mutableStateOf<PlayerControls?>(null)

    @JvmName("getFeeTemplateFun")
    fun getFeeTemplate(): PlayerControls? = feeTemplate

    // Written by updateFeeTemplate, markDismissed, resetDismissState and showUnlockMask.
    var isUnlockDismissed by mutableStateOf(false)
        private set

    // The series that was current when the mask was dismissed; plain field, so the UI does not
    // recompose on it.
    var dismissed: PvLordeRex? = null
        private set

    fun markDismissed() {
        isUnlockDismissed = true
        dismissed = series
        // Dismissing also drops a pending unlock, the same flag that setDialogShown sets.
        isUnlockPending = false
    }

    fun resetDismissState() {
        // Leaves isUnlockPending as it is, unlike markDismissed.
        isUnlockDismissed = false
        dismissed = null
    }

    // unlockEpisode sets it true before launching and false after the request, and setUnlocking
    // lets callers drive it as well.
    private var unlockBusy by mutableStateOf(false)

    fun isUnlocking(): Boolean = unlockBusy

    fun isUnlockInProgress(): Boolean = unlockBusy

    fun setUnlocking(value: Boolean) {
        unlockBusy = value
    }

    // Reads canPlay from the page's own episode, which may be older than the series data in
    // seriesMap.
    fun isEpisodeUnlocked(vod: LordeRexEpisodeVodUI): Boolean = vod.episode.canPlay

    /** 已解锁，或正是下一个待解锁的集（可显示解锁墙）；再往后的集要先回到可播的集。 */
    fun checkEpisodeUnlock(vod: LordeRexEpisodeVodUI): Boolean = vod.episodeOrder <= getSeriesOrder(vod.lordeRexId)

    /** 该剧已解锁（可播）的最大集序。 */
    fun getUnlockCount(lordeRexId: String): Int =
        seriesMap[lordeRexId]?.episodes?.filter { it.canPlay }?.maxOfOrNull { it.order } ?: 0

    /** 选集菜单读的解锁进度，即解锁指针：之前的集已购，之后的集是跨集解锁。 */
    fun unlockedEpisodeOrder(lordeRexId: String): Int = getSeriesOrder(lordeRexId)

    /** 解锁指针：下一个待解锁的集序。 */
    fun getSeriesOrder(lordeRexId: String): Int = getUnlockCount(lordeRexId) + 1

    /** 第一个要解锁的页，-1 为未知。 */
    var firstUnlockPageIndex = -1

    // Uses the first episode that cannot play in seriesMap's order, which putSeries keeps sorted.
    // It returns -1 when the series is unknown, when every episode plays, or when that episode has
    // no page. It does not write firstUnlockPageIndex.
    fun getFirstUnlockPageIndex(lordeRexId: String): Int {
        val order = seriesMap[lordeRexId]?.episodes?.firstOrNull { !it.canPlay }?.order ?: return -1
        return indexOfEpisode(lordeRexId, order)
    }

    // With episodes 1..5 playable and 6 locked, getUnlockCount is 5, getSeriesOrder is 6 and this
    // returns 4; a series with nothing playable gives 0. getUnlockCount takes the highest playable
    // order, so if 1..3 and 7 are playable the pointer is 8, and checkEpisodeUnlock accepts any
    // order up to 8.
    fun getPreviousEpisodeOrder(lordeRexId: String): Int = (getUnlockCount(lordeRexId) - 1).coerceAtLeast(0)

    /** 未解锁的集先询价，拿到计费模版后显示解锁蒙层（点了解锁，source 为 "click"，则直接扣币）；已解锁的直接替换为可播的集。 */
    fun unlockLordeRexEpisodeIfNeed(vod: LordeRexEpisodeVodUI, source: String) {
        // A playable episode returns at once: nothing is requested and no template is emitted.
        if (vod.episode.canPlay) return
        viewModelScope.launch {
            // Asks about this single order. The last argument is true only when source is exactly
            // "click"; every other source, such as "prepare" or "vip_reward", passes false. A
            // failure is only logged, and no template is emitted.
            runCatching { repo.unlock(vod.lordeRexId, vod.episodeOrder, vod.episodeOrder, source == "click") }
                .onSuccess { onFeeTemplate(vod, it, source) }
                .onFailure { PvLOG.logErrorWithThrowable(TAG, "【解锁】询价失败：${vod.lordeRexId} 第${vod.episodeOrder}集", it) }
        }
    }

    /** 用金币解锁 [vod]，成功后替换为可播的集。 */
    fun unlockEpisode(vod: LordeRexEpisodeVodUI, source: String) {
        // Set synchronously before launching, so the UI sees the busy state even before the
        // request starts.
        unlockBusy = true
        viewModelScope.launch {
            // Always passes true, whatever the source.
            runCatching { repo.unlock(vod.lordeRexId, vod.episodeOrder, vod.episodeOrder, true) }
                .onSuccess { onFeeTemplate(vod, it, source) }
                .onFailure { PvLOG.logErrorWithThrowable(TAG, "【解锁】扣币失败：${vod.lordeRexId} 第${vod.episodeOrder}集", it) }
            // Reached after either branch, because runCatching turns a failed request into a
            // result instead of an exception.
            unlockBusy = false
        }
    }

    /** 看完激励视频后解锁 [vod]；失败时抛出。 */
    suspend fun unlockEpisodeByRewardAd(episodeVO: LordeRexEpisodeVodUI) {
        // An exception from adUnlock propagates to the caller; the count rises only after it
        // succeeds, before the template is handled.
        val template = repo.adUnlock(episodeVO.lordeRexId, episodeVO.episodeOrder)
        currentUnlockCount++
        onFeeTemplate(episodeVO, template, "reward_ad")
    }

    /** 询价或解锁的结果交给解锁后的流程：计费模版与解锁成功作为事件发给播放页（[playerEvents]）。 */
    private suspend fun onFeeTemplate(vod: LordeRexEpisodeVodUI, template: LordeRexFeeTemplate, source: String) {
        PvLOG.logDebug(TAG, "【解锁】$source ${vod.lordeRexId} 第${vod.episodeOrder}集：$template")
        // The range comes from the template, falling back to the episode's own order: a template
        // of 5..7 passes 5 and 7, and one with neither end passes the episode's order twice.
        unlockLordeRexEpisodeAfterFee(template, vod.lordeRexId, template.startOrder ?: vod.episodeOrder, template.endOrder ?: vod.episodeOrder, this, vod, source, true)
    }

    /** 下一集是否已在页里；是则移到下一页。 */
    fun advanceToNextEpisode(): Boolean {
        // False on the last page. When the next page is the recommendation entry,
        // setCurrentVideoItem changes only currentItem, not currentIndex.
        if (currentIndex + 1 >= episodeKeys.size) return false
        setCurrentVideoItem(itemAt(currentIndex + 1))
        return true
    }

    fun isFirstEpisode(): Boolean = currentEpisode <= 1

    fun isPageEpisode(page: Int, vod: LordeRexEpisodeVodUI): Boolean =
        (itemAt(page) as? LordeRexEpisodeVodUI)?.isSameEpisode(vod) == true

    /** 要解锁的集本身已可播（已下载的集）：其计费模版走订阅收银台（LordeRexPlayerSceneCollector，同 PipExitHandler）。 */
    fun isUnlockTarget(vod: LordeRexEpisodeVodUI): Boolean = isEpisodeUnlocked(vod)

    // Both checks are false when the current page is not an episode.
    val isUnlocked: Boolean get() = (currentItem as? LordeRexEpisodeVodUI)?.episode?.canPlay == true

    val isFree: Boolean get() = (currentItem as? LordeRexEpisodeVodUI)?.episode?.price == 0

    // Reads series, not seriesMap, and is false while no series is set.
    fun isSeriesUnlocked(): Boolean = series?.episodes?.all { it.canPlay } == true

    val unlockedEpisodeCount: Int get() = series?.episodes?.count { it.canPlay } ?: 0

    /** 一次解锁的集数。 */
    fun getUnlockEpisodeCount(): Int = feeTemplate2?.feeTemplate?.let { (it.endOrder ?: 0) - (it.startOrder ?: 0) + 1 } ?: 1

    // getUnlockEpisodeCount above computes end - start + 1, with a missing end or start read as 0:
    // a template of 5..7 gives 3, and no template gives 1. This price, like topUpSuggestCount, is
    // 0 without a template.
    fun getUnlockPrice(): Int = feeTemplate2?.feeTemplate?.targetTotal ?: 0

    fun topUpSuggestCount(): Int = feeTemplate2?.feeTemplate?.targetTotal ?: 0

    // Coins plus bonus, each read as 0 when missing: 30 and 5 give 35, and no template or wallet
    // gives 0.
    fun topUpCurrentCount(): Int = feeTemplate2?.feeTemplate?.wallet?.let { (it.coinCount ?: 0) + (it.bonusCount ?: 0) } ?: 0

    fun unlockMaskVisible(): Boolean = feeTemplate2 != null && !isUnlockDismissed

    fun needCheckUnlock(): Boolean = feeTemplate2 != null

    fun clearPendingUnlock() {
        isUnlockPending = false
    }

    // The template is cleared first, then the single episode is refetched so its page gets the
    // playable data.
    fun handleFeeNotRequired(reason: String, lordeRexId: String, episodeOrder: Int) {
        updateFeeTemplate(null, reason)
        viewModelScope.launch { loadEpisode(lordeRexId, episodeOrder, reason = reason) }
    }

    // Only raises the error flag; nothing in this class clears isPlayError, and no refetch happens
    // here.
    fun handlePlayError(reason: String, lordeRexId: String, episodeOrder: Int) {
        PvLOG.logDebug(TAG, "【播放出错】$lordeRexId 第${episodeOrder}集：$reason")
        isPlayError = true
    }

    fun showPlayAddressExpiredError(lordeRexId: String, episodeOrder: Int, message: String) {
        handlePlayError(message, lordeRexId, episodeOrder)
        // An expired address is refetched; a missing file below only flags the error.
        viewModelScope.launch { loadEpisode(lordeRexId, episodeOrder, reason = message) }
    }

    fun showPlayFileMissingError(lordeRexId: String, episodeOrder: Int, message: String) =
        handlePlayError(message, lordeRexId, episodeOrder)

    /** No request in the app or the server names the renewal offer: it fails, and callers take their no-offer path. */
    suspend fun requestRenewSubscriptionRecommend(lordeRexId: String): Result<app.unlock.SubscriptionRecommend> =
        Result.failure(UnsupportedOperationException("no renewal offer request for $lordeRexId"))

    suspend fun requestPlayUrl(lordeRexId: String, episodeOrder: Int, reason: String) {
        // Fetches only when the page is missing or has no play address, so repeated calls for a
        // loaded episode send no request.
        if (needsEpisodeLoad(lordeRexId, episodeOrder)) loadEpisode(lordeRexId, episodeOrder, reason = reason)
    }

    fun loadEpisodePlayInfo(vod: LordeRexEpisodeVodUI) {
        viewModelScope.launch { requestPlayUrl(vod.lordeRexId, vod.episodeOrder, "缺少播放地址") }
    }

    fun prepareEpisode(vod: LordeRexEpisodeVodUI) {
        rewardPending = false // 打开时对目标集的拦截（解锁墙或退回前一集）到此结束，播放器不再隐藏
        // The page is selected before any unlock attempt, so currentItem already points at the
        // locked episode when its template arrives.
        setCurrentVideoItem(vod)
        if (!vod.episode.canPlay) unlockLordeRexEpisodeIfNeed(vod, "prepare")
    }

    /** 开了会员解锁且账号有看广告得的会员时，重新询价待解锁的集，已解锁即换成可播（同 exit_welfare）。 */
    fun checkVipUnlockReward() {
        // Returns when there is no template. All three checks must pass, and isUserAdVip is simply
        // playMode == 1.
        val template = feeTemplate2 ?: return
        // Re-prices the episode the template was built for (template.vodUI), which need not be the
        // current page.
        if (isVipUnlockEnabled && isUserAdVip() && isAutoPlayEnabled()) unlockLordeRexEpisodeIfNeed(template.vodUI, "vip_reward")
    }

    /** 播到最后一集时在其后加一页剧末推荐：for you 里第一部别的剧，只加一次。 */
    fun requestPlayEndRecommend(lordeRex: PvLordeRex) {
        // This key cannot match an episode key, because an episode key ends in a number.
        val key = "${lordeRex.seriesId}_recommend"
        // Checked at call time; the putIfAbsent below handles two requests started before either
        // finishes.
        if (key in extraParams) return
        viewModelScope.launch {
            // One Refresh load with no key, a load size of 10 and no placeholders; an Error or
            // Invalid result fails the cast and nothing is added.
            val page = com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed.PvRecFeedDataSource()
                .load(androidx.paging.PagingSource.LoadParams.Refresh(null, 10, false)) as? androidx.paging.PagingSource.LoadResult.Page
            // The first recommended series other than this one; when there is none, no page is
            // added.
            val rec = page?.data?.firstOrNull { it.seriesId != lordeRex.seriesId } ?: return@launch
            // Only the call whose putIfAbsent finds the key free appends it, so the page is added
            // once; later putSeries sorts keep it last.
            if (extraParams.putIfAbsent(key, app.unlock.RecommendVodUI(rec, lordeRex.seriesId)) == null) episodeKeys.add(key)
        }
    }

    /** 重新拉取一集并按其解锁状态决定是否显示解锁蒙层。 */
    fun authEpisode(reason: String, lordeRex: PvLordeRex, episode: PvLordeRex.PvEpisode) {
        viewModelScope.launch {
            // On a failed fetch nothing else happens and the current template stays. On success
            // the page is read back as loadEpisode just replaced it.
            loadEpisode(lordeRex.seriesId, episode.order, reason = reason).onSuccess {
                val vod = extraParams[episodeKey(lordeRex.seriesId, episode.order)] as? LordeRexEpisodeVodUI
                // A locked page goes to pricing. A playable or missing page clears the template,
                // which hides the mask.
                if (vod != null && !vod.episode.canPlay) unlockLordeRexEpisodeIfNeed(vod, reason)
                else updateFeeTemplate(null, reason)
            }
        }
    }

    /** 账号变化后重新拉取整部剧，再鉴权当前集。 */
    fun reauthEpisode(reason: String, lordeRex: PvLordeRex, episode: PvLordeRex.PvEpisode, accountChanged: Boolean) {
        // reload and authEpisode each launch their own coroutine, so the whole-series load and the
        // single-episode check run with no order between them.
        if (accountChanged) reload(lordeRex.seriesId, episode.order, reason)
        authEpisode(reason, lordeRex, episode)
    }

    // Same path as refreshUnlockState, but for the given page.
    fun playUnlockedEpisode(vod: LordeRexEpisodeVodUI, source: String) = authEpisode(source, vod.lordeRex, vod.episode)

    fun markEpisodeUnlocked(vod: LordeRexEpisodeVodUI, delayMillis: Long) = authEpisode("已解锁", vod.lordeRex, vod.episode)

    /** 解锁 [startOrder]~[endOrder]（扣币）。 */
    fun unlockEpisodes(lordeRex: PvLordeRex, startOrder: Int, endOrder: Int, source: String) {
        viewModelScope.launch {
            runCatching { repo.unlock(lordeRex.seriesId, startOrder, endOrder, true) }
                .onSuccess { if (it.buyStatus == 2) loadEpisode(lordeRex.seriesId, startOrder, endOrder, source) }
                .onFailure { PvLOG.logErrorWithThrowable(TAG, "【解锁】$source 失败", it) }
        }
    }

    suspend fun showRetainDialog(lordeRexId: String, startOrder: Int, endOrder: Int, reason: String) {
        loadEpisode(lordeRexId, startOrder, endOrder, reason)
    }

    /** 开启通知后领取通知任务奖励，结果交给 [onResult]。 */
    fun claimNotificationReward(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Any exception from claimTask is logged, and onResult receives false.
            val result = runCatching { repo.claimTask("open_notification") }
            result.exceptionOrNull()?.let { PvLOG.logErrorWithThrowable(TAG, "【通知奖励】领取失败", it) }
            // Called on the coroutine, so a callback that touches the UI runs on viewModelScope's
            // dispatcher.
            onResult(result.isSuccess)
        }
    }

    /** 解锁蒙层里待下单的订阅卡。 */
    var pendingOrder by mutableStateOf<CardState?>(null)

    // Only writes a debug log line, like every report call in this class.
    fun showReportAdsPopup(view: View) = report("report_ads_popup", view)

    /** 本剧看激励视频解锁的次数。 */
    var currentUnlockCount by mutableIntStateOf(0)
        // Only unlockEpisodeByRewardAd raises it, and nothing in this class resets it.
        private set

    fun adUnlockCount(): Int = currentUnlockCount

    /** 解锁页的激励视频广告位；限免剧的是 [secondaryPlayer]。 */
    val player: AdScene? by lazy { AdProvider.provider?.createAdScene(PvAdScene.PLAYER_UNLOCK) }

    // Created on first access and null when no AdProvider is registered; the same holds for player
    // and floatAdScene.
    val secondaryPlayer: AdScene? by lazy { AdProvider.provider?.createAdScene(PvAdScene.PLAYER_FREE_LIMIT) }

    /** 关闭广告后预加载下一个解锁广告（RechargeDialogListener）。 */
    fun preloadAd(exposePosition: String) = player?.load(exposePosition = exposePosition)

    /** 看广告解锁的轮次规则：广告位的配置与本剧已看次数；没有配置时为 null。 */
    val rewardConfig: RewardAdConfig?
        get() = player?.getAdInfo()?.let { RewardAdConfig(currentUnlockCount, currentUnlockCount, 1, playMode, null, it) }

    /** 买一个档位（订阅/会员卡）：拉起计费，[onResult] 收到这次购买的结果。 */
    fun purchaseGear(gear: PvGear, gearToken: String?, enterKey: String, activity: FragmentActivity, onResult: (LoadingState.Result) -> Unit) {
        // Without a billing provider the call returns and onResult is never invoked.
        val billing = BillingProvider.getProvider() ?: return
        // Captured before launching, so the event parameters describe the page that was current
        // when the purchase started.
        val vod = currentItem as? LordeRexEpisodeVodUI
        viewModelScope.launch {
            // A result left from an earlier purchase is skipped.
            val before = billing.productFlow.value
            billing.purchaseProduct(activity, Product(
                sourceType = gear.source_type, rechargeType = gear.rechargeType, rechargeName = gear.rechargeTypeName,
                productId = gear.product_id, itemId = gear.pid, gearToken = gearToken ?: gear.gear_token, realPrice = gear.real_price,
                eventParams = PurchaseEventParams(enterKey, null, vod?.lordeRexId, vod?.lordeRex?.name, vod?.episode?.episodeId, vod?.episode?.name),
                subBasePlanId = gear.plan_id,
            ))
            // Waits for the first Result in productFlow that is not the same object as the value
            // read before the purchase, and skips other states. If the flow already held Result A,
            // A is skipped and the next Result B goes to onResult; the wait ends early only if
            // viewModelScope is cancelled.
            onResult(billing.productFlow.mapNotNull { (it as? LoadingState.Result)?.takeIf { r -> r !== before } }.first())
        }
    }

    /** 用档位的一种支付方式购买（解锁蒙层的订阅卡）。 */
    fun payCheckoutGear(gear: PvCheckoutGear, gearPayWay: PvCheckoutGearPayMethod, source: String, activity: FragmentActivity, onPayQuery: (LoadingState.Result) -> Unit) =
        purchaseGear(
            PvGear(source_type = gear.sourceType, rechargeType = gearPayWay.rechargeType, pid = gear.gearId.orEmpty(),
                product_id = gearPayWay.productId.orEmpty(), plan_id = gearPayWay.planId.orEmpty(), real_price = gearPayWay.realPrice),
            gearPayWay.gearToken, source, activity, onPayQuery,
        )

    /** 今天的日期，如 2024.5.1（限时折扣文案）。 */
    fun getFormattedDate(): String = java.text.SimpleDateFormat("yyyy.M.d", java.util.Locale.getDefault()).format(java.util.Date())

    // These three return rewardConfig, rebuilt on every call from player's ad info and
    // currentUnlockCount.
    fun rewardAdConfig(): RewardAdConfig? = rewardConfig

    fun getRewardAdHelper(): RewardAdConfig? = rewardConfig

    fun getAdConfig(): RewardAdConfig? = rewardConfig

    fun getAdScene(): AdScene? = player

    /** 播放器挂件（浮窗）的激励视频广告位。 */
    val floatAdScene: AdScene? by lazy { AdProvider.provider?.createAdScene(PvAdScene.PLAYER_FLOAT) }

    // Returns the float widget's ad scene, not the unlock one.
    fun getPlayerBridge(): AdScene? = floatAdScene

    /** 挂件广告的奖励配置；为 null 时不显示挂件。 */
    private var floatAdReward by mutableStateOf<progress.FloatAdReward?>(null)

    // Null means no widget reward, so the widget is hidden.
    fun getPlayerState(): progress.FloatAdReward? = floatAdReward

    fun setPlayerState(reward: progress.FloatAdReward?) {
        floatAdReward = reward
    }

    /** 看广告续看的双弹窗（与 [isLooping] 同一状态）。 */
    fun isShowAdRenewalDoubleDialog(): Boolean = isLooping

    /** 第三方支付拉起前待确认的档位；有值时订阅卡弹出确认框。 */
    var thirdPayConfirmData by mutableStateOf<PvThirdPayConfirmData?>(null)

    // Non-null data makes the card show its confirm step; nothing in this class clears it.
    fun showThirdPayConfirm(data: PvThirdPayConfirmData) {
        thirdPayConfirmData = data
    }

    /** 挽留双弹窗实验组。 */
    val isAdRetainDoubleDialogEnabled: Boolean get() = PvABTest.AdRetainDoubleDialog.getCurrentValue() == "exp-2"

    fun setSeriesIndex(lordeRexId: String, order: Int) {
        // An episode without a page leaves currentIndex unchanged.
        indexOfEpisode(lordeRexId, order).takeIf { it >= 0 }?.let { currentIndex = it }
    }

    private var pendingSeriesId = ""

    fun setPendingSeriesId(lordeRexId: String) {
        pendingSeriesId = lordeRexId
    }

    /*==== 播放器 ====*/

    private val videoViews = mutableMapOf<Int, VideoView>()

    // Builds a new view on every call; acquireVideoView is the cached path.
    fun createVideoView(context: Context): VideoView = VideoView(context)

    // Cached per page index; the context is used only when the view is first created, so a reused
    // view keeps its original context.
    fun acquireVideoView(index: Int, context: Context): VideoView = videoViews.getOrPut(index) { createVideoView(context) }

    fun disposeVideoView(index: Int, videoView: VideoView) {
        // Removes only the exact instance, so a late dispose from an old page cannot evict a newer
        // view stored at the same index.
        if (videoViews[index] === videoView) videoViews.remove(index)
    }

    /** 只保留当前页前后各一页的播放视图。 */
    fun recycleDistantViews(index: Int) {
        // For index 5 it keeps 4, 5 and 6. It only drops the map's references and calls nothing on
        // the views it drops.
        videoViews.keys.filter { it < index - 1 || it > index + 1 }.forEach { videoViews.remove(it) }
    }

    // Null when the current page has not acquired a view, in which case the three playback calls
    // below do nothing.
    val currentPlayer: VideoView? get() = videoViews[currentIndex]

    fun pausePlayback() {
        currentPlayer?.controller()?.pausePlayback()
    }

    fun resumePlayback() {
        currentPlayer?.controller()?.startPlayback()
    }

    fun stopPlayback() {
        currentPlayer?.controller()?.stopPlayback()
    }

    var subtitles by mutableStateOf<List<Subtitle>>(emptyList())

    fun getSubtitleList(): List<Subtitle> = subtitles

    var tracks by mutableStateOf<List<Track>>(emptyList())

    @JvmName("getTracksFun")
    fun getTracks(): List<Track> = tracks

    // Same list as getTracks and qualityTracks.
    fun getQualityList(): List<Track> = tracks

    fun qualityTracks(): List<Track> = tracks

    /** 播放倍速。 */
    var progressRatio by mutableStateOf(1f)
        // Only setPlaySpeed writes it; changeSpeed and setPlaybackSpeed go through setPlaySpeed.
        private set

    @JvmName("getProgressRatioFun")
    fun getProgressRatio(): Float = progressRatio

    fun getPlaySpeed(): Float = progressRatio

    fun setPlaySpeed(speed: Float) {
        progressRatio = speed
    }

    fun changeSpeed(speed: Float) = setPlaySpeed(speed)

    /** 用户选的清晰度（分辨率），0 为自动。 */
    var playedEpisodeCount by mutableIntStateOf(0)
        // Only applyQuality writes it.
        private set

    @JvmName("getPlayedEpisodeCountFun")
    fun getPlayedEpisodeCount(): Int = playedEpisodeCount

    fun applyQuality(qualityRes: Int) {
        playedEpisodeCount = qualityRes
        // The companion's selectedQuality is shared by every player screen in the process, unlike
        // playedEpisodeCount.
        selectedQuality = qualityRes
    }

    fun switchQuality(qualityRes: Int) = applyQuality(qualityRes)

    fun setUnlockTurns(qualityRes: Int) = applyQuality(qualityRes)

    fun switchSubtitle(lordeRexId: String, languageId: Int) {
        // Stored in the companion map, so the choice per series carries over to other player
        // screens.
        subtitleLanguages[lordeRexId] = languageId
    }

    // True only for an explicit 0; a series with no entry gives null, which is not 0, so it counts
    // as on.
    fun isSubtitleOff(): Boolean = subtitleLanguages[currentSeriesId] == 0

    /*==== 页面开关状态 ====*/

    var hasFirstFrame by mutableStateOf(false)
    var isLoading by mutableStateOf(false)
    var isBuffering by mutableStateOf(false)
    var isPlayError by mutableStateOf(false)
    var isScreenLocked by mutableStateOf(false)
    var isLooping by mutableStateOf(false)
    var isPipActive by mutableStateOf(false)
    var isAutoPlay by mutableStateOf(true)
    // isAutoPlayEnabled and setAutoPlay2 read and write this field, not isAutoPlay above.
    var autoPlayEnabled by mutableStateOf(true)
    var isSeekingEnabled by mutableStateOf(true)
    var isActuallyMuted by mutableStateOf(false)
    var showSeriesDetail by mutableStateOf(false)
    var needRestartUpdate by mutableStateOf(false)
    var isGuideShowing by mutableStateOf(false)
    var isMaskShowing by mutableStateOf(false)
    var unlockDialogShown by mutableStateOf(false)
    // Plain field, not snapshot state; it starts at the opening id, and nothing in this class
    // changes it.
    var lordeRexId: String = option.lordeRexId
    var cacheReady by mutableStateOf(false)
    var cacheWarmed by mutableStateOf(false)
    var isWelfareFloatDismissed by mutableStateOf(false)
    var canShowWelfareFloat by mutableStateOf(true)

    /** 领币挂件的看剧倒计时：总秒数，与播放中走过的秒数。 */
    private var welfareTotal by mutableIntStateOf(0)
    private var welfareElapsed by mutableIntStateOf(0)
    private var welfareJob: kotlinx.coroutines.Job? = null

    fun startWelfareCountdown(seconds: Int) {
        // Restarting resets the elapsed time and cancels the previous countdown, so only one runs
        // at a time.
        welfareTotal = seconds
        welfareElapsed = 0
        welfareJob?.cancel()
        welfareJob = viewModelScope.launch {
            while (welfareElapsed < welfareTotal) {
                kotlinx.coroutines.delay(1000)
                // A second counts only when the player controls report playing. With no controls
                // set the count never moves, and a total of 0 or less ends the loop at once. A
                // 30-second total with 10 paused seconds takes at least 40 seconds.
                if (feeTemplate?.isPlaying() == true) welfareElapsed++
            }
        }
    }

    // For example, 12 of 30 gives 0.4; no countdown gives 0.
    fun getProgressFraction(): Float = if (welfareTotal > 0) welfareElapsed.toFloat() / welfareTotal else 0f

    /** 倒计时走完后显示领取标签。 */
    fun shouldShowClaimLabel(): Boolean = welfareTotal > 0 && welfareElapsed >= welfareTotal
    var isLimitedDiscountShown by mutableStateOf(false)
    var isVipUnlockEnabled by mutableStateOf(false)

    // Renamed because the Boolean property's getter already compiles to isVipUnlockEnabled().
    @JvmName("isVipUnlockEnabledFun")
    fun isVipUnlockEnabled(): Boolean = isVipUnlockEnabled
    var shouldPlayBlur by mutableStateOf(false)
    var isCountdownActive by mutableStateOf(false)
    var pendingSwitch by mutableStateOf(false)
    // Written by the VIP collector below and by updateUnlockStatus.
    var downloadUnlockState by mutableIntStateOf(0)

    /** 用户的会员状态（MineProvider 的 vipStatus）：1 会员，2 会员已过期；会员可直接进入下载。 */
    var playMode by mutableIntStateOf(0)

    // Declared after playMode and downloadUnlockState, so both are initialized before this
    // collection can write them. It runs until viewModelScope is cancelled.
    init {
        viewModelScope.launch {
            account.MineProvider.provider?.getVipInfoFlow()?.collect {
                // Missing VIP info counts as 0.
                playMode = it?.vipStatus ?: 0
                // Every VIP emission overwrites any value set through updateUnlockStatus: 1 only
                // when playMode is 1, else 0.
                downloadUnlockState = if (playMode == 1) 1 else 0
            }
        }
    }

    @JvmName("getPlayModeFun")
    fun getPlayMode(): Int = playMode

    var downloadCount by mutableIntStateOf(0)

    @JvmName("getDownloadCountFun")
    fun getDownloadCount(): Int = downloadCount

    fun isCacheReady(): Boolean = cacheReady

    /** 激励广告在加载或播放（剧集的播放器此时隐藏，见 LordeRexItem 的 hidePlayer）；不是剧集本身在播。 */
    fun isPlaying(): Boolean = adBusy

    // False while no activity is attached.
    fun isPipSupported(): Boolean = activity?.packageManager?.hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE) == true

    fun setPlaying(playing: Boolean) {
        if (playing) resumePlayback() else pausePlayback()
    }

    fun setPlayEnabled(enabled: Boolean, reason: String) {
        PvLOG.logDebug(TAG, "【播放开关】$enabled：$reason")
        setPlaying(enabled)
    }

    // Shown controls pause playback and hidden controls resume it.
    fun setControlsVisible(visible: Boolean) = setPlaying(!visible)

    private var renewalRetainState = false

    fun setRenewalRetainState(value: Boolean) {
        renewalRetainState = value
    }

    private var vipExpiredState = 0

    fun setVipExpiredState(state: Int) {
        vipExpiredState = state
    }

    private var paywallPending by mutableStateOf(false)

    fun showPaywall(pending: Boolean) {
        paywallPending = pending
    }

    fun requestPaywall(pending: Boolean) = showPaywall(pending)

    // Read by isPlaying, isAdShowing and keepAdDialog, which all return the same value.
    private var adBusy by mutableStateOf(false)

    fun setAdLoading(loading: Boolean) {
        adBusy = loading
    }

    fun isAdShowing(): Boolean = adBusy

    private var payBusy by mutableStateOf(false)

    fun setPaying(value: Boolean) {
        payBusy = value
    }

    fun setRecharging(value: Boolean) = setPaying(value)

    private var countdownLeft by mutableIntStateOf(0)

    fun getCountdown(): Int = countdownLeft

    fun setCountdown(value: Int) {
        countdownLeft = value
    }

    fun resetCountdown() = setCountdown(0)

    private var downloadPageOpened = false

    fun setDownloadPageOpened(opened: Boolean) {
        downloadPageOpened = opened
    }

    private var menuOpen by mutableStateOf(false)

    fun setMenuOpened(opened: Boolean) {
        menuOpen = opened
    }

    fun hideController() = setMenuOpened(false)

    private var rewardDialogOpen by mutableStateOf(false)

    fun setRewardDialogVisible(visible: Boolean) {
        rewardDialogOpen = visible
    }

    // Reads welfareShown, which setFullscreen (lowercase s) writes.
    fun isShowChargeWelfareDialog(): Boolean = welfareShown

    private var overlayShown by mutableStateOf(false)

    fun isOverlayShown(): Boolean = overlayShown

    fun setUnlockOverlayShown(shown: Boolean) {
        overlayShown = shown
    }

    fun showUnlockMask(show: Boolean, reason: String) {
        PvLOG.logDebug(TAG, "【解锁蒙层】$show：$reason")
        // show = true clears the dismissal so the mask returns. show = false dismisses without
        // recording the dismissed series or clearing isUnlockPending, unlike markDismissed.
        isUnlockDismissed = !show
    }

    fun onUnlockMaskClick() = showUnlockMask(true, "点击解锁蒙层")

    fun resetOverlay() = setUnlockOverlayShown(false)

    private var chargeRenewalShown by mutableStateOf(false)

    fun isShowChargeRenewalDialog(): Boolean = chargeRenewalShown

    fun setShowChargeRenewalDialog(show: Boolean) {
        chargeRenewalShown = show
    }

    private var pendantShown by mutableStateOf(true)

    // Inverted flag: the pendant starts shown, so it starts unblocked.
    fun isRetainPendantBlocked(): Boolean = !pendantShown

    fun setRetainPendantShown(shown: Boolean) {
        pendantShown = shown
    }

    private var userInteracted = false

    fun setUserInteracted(value: Boolean) {
        userInteracted = value
    }

    private var interactionType = 0

    fun setInteractionType(type: Int) {
        interactionType = type
    }

    private var interactive by mutableStateOf(true)

    fun setInteractionEnabled(enabled: Boolean) {
        interactive = enabled
    }

    // Controls stay visible while interaction is disabled or the user has paused.
    fun shouldKeepControlsVisible(): Boolean = !interactive || paused

    private var pendingRefresh = false

    fun setPendingRefresh(value: Boolean) {
        pendingRefresh = value
    }

    fun setDialogShown(shown: Boolean) {
        // Writes isUnlockPending, the same flag that markDismissed and clearPendingUnlock clear.
        isUnlockPending = shown
    }

    private var active = true

    fun setActive(value: Boolean) {
        active = value
    }

    private var autoUnlock = false

    fun setAutoUnlock(value: Boolean) {
        autoUnlock = value
    }

    private var selectedOrder by mutableStateOf("")

    /** 自动画质时显示的画质文字，如 "Auto (720p)"。 */
    fun getTipText(): String = selectedOrder

    /** 切换画质时顶部的提示。 */
    private val qualityTip = app.flowstate.TipState()

    // Returns the quality-switch tip state.
    fun getPageTracker(): app.flowstate.TipState = qualityTip

    @JvmName("setSelectedOrderLabel")
    fun setSelectedOrder(label: String) {
        selectedOrder = label
    }

    fun setPlaybackSpeed(index: Int) = setPlaySpeed(if (index == 0) 1f else progressRatio)

    // Refused while already in full screen or while the screen is locked.
    fun canEnterFullScreen(): Boolean = !fullscreenOn && !isScreenLocked

    /** 会员播放（playMode 1）时按会员权益处理。 */
    fun isVipEnabled(): Boolean = playMode == 1

    // These checks, like isVipEnabled, all reduce to playMode == 1, so any other value, including
    // 2, fails every one of them.
    fun isVipUnlocked(): Boolean = playMode == 1

    fun isUserAdVip(): Boolean = playMode == 1

    fun isSubscribed(): Boolean = playMode == 1

    fun isAdFree(): Boolean = playMode == 1

    // A missing like status counts as not liked.
    fun isLiked(): Boolean = (currentItem as? LordeRexEpisodeVodUI)?.episode?.likeStatus?.status == true

    val favorited: Boolean get() = series?.collectStatus?.status == true

    // True until something sets hasFirstFrame; nothing in this class sets it.
    fun isRendering(): Boolean = !hasFirstFrame

    fun getControllerShown(): Boolean = menuOpen

    fun keepAdDialog(): Boolean = adBusy

    fun isAutoUnlockHidden(): Boolean = autoUnlock

    fun isUnlockBlocked(): Boolean = unlockBusy

    fun isMaskForced(): Boolean = feeTemplate2 != null && !isUnlockDismissed

    /** 清晰度面板当前的页签。 */
    var topTab by mutableIntStateOf(0)

    // Starts as (false, "") and only setGateState changes it.
    private var gate by mutableStateOf(false to "")

    fun gateState(): Pair<Boolean, String> = gate

    fun setGateState(state: Pair<Boolean, String>) {
        gate = state
    }

    private var guideCountdownShown by mutableStateOf(false)

    fun setCountdownGuideVisible(visible: Boolean) {
        guideCountdownShown = visible
    }

    private var adAvailable = true

    fun updateAdAvailable(available: Boolean) {
        adAvailable = available
    }

    private var subscribeChecked = false

    fun updateSubscribeState(checked: Boolean) {
        subscribeChecked = checked
    }

    // A later VIP emission in the init collector overwrites this value.
    fun updateUnlockStatus(state: Int) {
        downloadUnlockState = state
    }

    /** 第一次起播时显示操作引导；点完后记下，之后的播放页不再显示。 */
    fun onPlaybackStart() {
        // Only ever turns the guide on; onGuideDismissed turns it off and stores the key.
        if (!storage.KeyValueStore.getInstance().getBoolean(KEY_GUIDE_SHOWN, false)) isGuideShowing = true
    }

    /** 重新鉴权当前集。 */
    fun refreshUnlockState() {
        (currentItem as? LordeRexEpisodeVodUI)?.let { authEpisode("刷新解锁状态", it.lordeRex, it.episode) }
    }

    fun onRechargeResult(reason: String, lordeRexId: Any?, episode: Any?) {
        PvLOG.logDebug(TAG, "【充值结果】$reason $lordeRexId $episode")
        // The parameters only reach the log; the current episode is checked again whether the
        // recharge succeeded or not.
        refreshUnlockState()
    }

    fun onRechargeSuccess(reason: String, lordeRexId: Any?, episode: Any?) = onRechargeResult(reason, lordeRexId, episode)

    fun isAutoPlayEnabled(): Boolean = autoPlayEnabled

    fun setAutoPlay2(enabled: Boolean) {
        autoPlayEnabled = enabled
    }

    // The getter is renamed because isUnlockPending() below would clash with it. It is a plain
    // field, so changes do not recompose.
    @get:JvmName("unlockPendingValue")
    var isUnlockPending = false

    fun isUnlockPending(): Boolean = isUnlockPending

    // Renamed because the isLooping property setter is already setLooping; setPipActive and
    // setSeekingEnabled below follow the same pattern.
    @JvmName("setLoopingFun")
    fun setLooping(looping: Boolean) {
        isLooping = looping
    }

    @JvmName("setPipActiveFun")
    fun setPipActive(active: Boolean) {
        isPipActive = active
    }

    @JvmName("setSeekingEnabledFun")
    fun setSeekingEnabled(enabled: Boolean) {
        isSeekingEnabled = enabled
    }

    fun setLoadingState(loading: Boolean) {
        isLoading = loading
    }

    fun setLoadingFlag(loading: Boolean) = setLoadingState(loading)

    @JvmName("setLoadingFun")
    fun setLoading(loading: Boolean) = setLoadingState(loading)

    var slideUnlockEnabled by mutableStateOf(true)
        // Only setSlideUnlockEnabled writes it, and isUserScrollEnabled and isSlideEnabled read
        // it.
        private set

    val isUserScrollEnabled: Boolean get() = slideUnlockEnabled

    fun isSlideEnabled(): Boolean = slideUnlockEnabled

    fun setSlideUnlockEnabled(enabled: Boolean, reason: String) {
        PvLOG.logDebug(TAG, "【滑动】$enabled：$reason")
        slideUnlockEnabled = enabled
    }

    private var completed = false

    fun setCompleted(value: Boolean) {
        completed = value
    }

    // Cleared by prepareEpisode each time a page is prepared, as well as through setRewardPending.
    private var rewardPending = false

    fun isRewardPending(): Boolean = rewardPending

    fun setRewardPending(pending: Boolean) {
        rewardPending = pending
    }

    // Read by isPauseRequested and shouldKeepControlsVisible.
    private var paused by mutableStateOf(false)

    fun isPauseRequested(): Boolean = paused

    fun setUserPaused(value: Boolean) {
        paused = value
    }

    private var dialogOpen by mutableStateOf(false)

    // Also opened by onOptionSelected; setPipVisible writes this same flag, not isPipActive.
    val isWindowVisible: Boolean get() = dialogOpen

    fun isDialogVisible(): Boolean = dialogOpen

    fun setDialogVisible(visible: Boolean) {
        dialogOpen = visible
    }

    fun setPipVisible(visible: Boolean) = setDialogVisible(visible)

    private var unlockDialogOpen by mutableStateOf(false)

    fun isUnlockDialogShowing(): Boolean = unlockDialogOpen

    fun setUnlockDialogVisible(visible: Boolean) {
        unlockDialogOpen = visible
    }

    private var coverShowing by mutableStateOf(false)

    fun isShowingCoverEnabled(): Boolean = coverShowing

    fun setShowingCover(showing: Boolean) {
        coverShowing = showing
    }

    private var addFavoriteShown by mutableStateOf(false)

    fun setShowAddFavorite(show: Boolean) {
        addFavoriteShown = show
    }

    private var panelShown by mutableStateOf(false)

    fun isPanelWindowShow(): Boolean = panelShown

    fun setPanelWindowShow(show: Boolean) {
        panelShown = show
    }

    private var speedSheetOpen by mutableStateOf(false)

    fun isSpeedSheetShown(): Boolean = speedSheetOpen

    fun setSpeedSheetShown(shown: Boolean) {
        speedSheetOpen = shown
    }

    private var downloadPanelOpen by mutableStateOf(false)

    fun isDownloadPanelVisible(): Boolean = downloadPanelOpen

    fun setDownloadPanelVisible(visible: Boolean) {
        downloadPanelOpen = visible
        // Every open reloads the download tasks for the current series.
        if (visible) loadDownloadTasks(currentSeriesId)
    }

    private var playEndPending = false

    fun isPlayEndPending(): Boolean = playEndPending

    fun setPlayEndPending(pending: Boolean) {
        playEndPending = pending
    }

    // Separate from isActuallyMuted; isMuted and the three setters use only this field.
    private var mutedState by mutableStateOf(false)

    fun isMuted(): Boolean = mutedState

    fun setMuted(value: Boolean) {
        mutedState = value
    }

    fun setMuted2(value: Boolean) = setMuted(value)

    fun setMuted3(value: Boolean) = setMuted(value)

    private var fullscreenOn by mutableStateOf(false)

    val isFullscreenEnabled: Boolean get() = fullscreenOn

    /** 福利全屏弹窗（[ChargeWelfareDialog]），与播放器全屏分开。 */
    private var welfareShown by mutableStateOf(false)

    // setFullscreen (lowercase s) writes the welfare dialog flag, while setFullScreen and
    // setFullscreen2 write fullscreenOn.
    fun setFullscreen(value: Boolean) {
        welfareShown = value
    }

    fun setFullScreen(value: Boolean) {
        fullscreenOn = value
    }

    fun setFullscreen2(value: Boolean) = setFullScreen(value)

    private var pipMode = false

    fun setPipMode(value: Boolean) {
        pipMode = value
    }

    private var rechargeOpen by mutableStateOf(false)

    fun isRechargeDialogShowing(): Boolean = rechargeOpen

    fun setRechargeDialogShowing(showing: Boolean) {
        rechargeOpen = showing
    }

    fun setRechargeShowing(showing: Boolean) = setRechargeDialogShowing(showing)

    fun setCashierShowing(showing: Boolean) = setRechargeDialogShowing(showing)

    fun setCashierVisible(showing: Boolean) = setRechargeDialogShowing(showing)

    /** 用户在本剧的累计观看时长（毫秒），按剧 id。 */
    private val watchTimes = mutableMapOf<String, Long>()

    // Holds the latest total of whichever series was last added to, without saying which; null
    // until the first addition.
    val watchTimeFlow = MutableStateFlow<Long?>(null)

    fun addWatchTime(lordeRexId: String, duration: Long) {
        // Totals per series: adding 4000 and then 2500 to the same id stores and emits 6500.
        val total = (watchTimes[lordeRexId] ?: 0L) + duration
        watchTimes[lordeRexId] = total
        watchTimeFlow.value = total
    }

    fun getPlayTimeWithExtra(lordeRexId: String): Long = watchTimes[lordeRexId] ?: 0L

    /** 本应用每秒收到的字节数（缓冲时显示的网速）。 */
    fun getRemainTimeFlow(): Flow<Long> = kotlinx.coroutines.flow.flow {
        // A cold flow: each collector samples its own starting count, and the first value arrives
        // about one second after collection starts.
        var last = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid())
        while (true) {
            kotlinx.coroutines.delay(1000)
            val now = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid())
            // Bytes received by this app's uid during the last second; the loop stops only when
            // the collector is cancelled.
            emit(now - last)
            last = now
        }
    }

    /** 播放进度（毫秒）。 */
    val playerMap = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    fun onPlaybackDuration(position: Long) {
        // Never suspends; with no subscriber the value is discarded, and a value that does not fit
        // the one-slot buffer is dropped rather than queued.
        playerMap.tryEmit(position)
        PvFeedProviderImpl.updatePosition(position)
    }

    // Holds up to 8 events beyond what subscribers have taken.
    val playerEvents = MutableSharedFlow<Any>(extraBufferCapacity = 8)

    // Unlimited channels never block senders, and receiveAsFlow hands each element to just one
    // collector.
    val downloadEvents = Channel<app.model.DownloadTaskInfo>(Channel.UNLIMITED)

    val stateChannel = Channel<app.model.DownloadTaskInfo>(Channel.UNLIMITED)

    /** 解锁流程（unlockLordeRexEpisodeAfterFee）发出的计费模版与解锁结果，即播放页收的 [playerEvents]。 */
    val downloadTasksFlow: MutableSharedFlow<Any> get() = playerEvents

    fun downloadProgressFlow(): Flow<app.model.DownloadTaskInfo> = downloadEvents.receiveAsFlow()

    fun downloadStatusFlow(): Flow<app.model.DownloadTaskInfo> = stateChannel.receiveAsFlow()

    /** 本页已知的下载任务（键为 episodeKey），下载面板据此显示各集的状态与进度。 */
    private val downloadTasks = java.util.concurrent.ConcurrentHashMap<String, app.model.DownloadTaskInfo>()

    // Keyed with the current series, so orders of another series return null.
    fun getDownloadTask(order: Int): app.model.DownloadTaskInfo? = downloadTasks[episodeKey(currentSeriesId, order)]

    /** 面板打开时取当前账号在这部剧已有的下载任务。 */
    private fun loadDownloadTasks(lordeRexId: String) = viewModelScope.launch {
        val user = com.torbedor.read.welriria.account.api.requireAccount().name
        // With no provider, this continues with an empty list.
        val all = download.provider.getDownloadProvider()?.loadEpisodes().orEmpty()
        trackDownloadTasks(AllDownloadTasksFlowFilter()(user, lordeRexId, all))
    }

    /** 记下新任务并跟踪其状态与进度（转给下载面板）。 */
    private suspend fun trackDownloadTasks(tasks: List<app.model.DownloadTaskInfo>) {
        // A task's taskName holds its series id and status its episode order (see PvLordeRexEpisodeDownloadTask).
        val added = tasks.filter { downloadTasks.put(episodeKey(it.taskName, it.status), it) !== it }
        // added holds the tasks whose put returned something other than the task itself, so new
        // keys and replaced instances pass while re-tracking the same object is skipped; only
        // those go to DownloadTasksCollector.
        DownloadTasksCollector(viewModelScope, this).emit(added)
    }

    /** 按集序下载当前剧并开始各任务；一个任务也没建出时返回 false。 */
    suspend fun downloadEpisodes(qualityRes: Int, lordeRexId: String, orders: List<Int>): Boolean {
        // Returns false unless the requested id is the current series.
        val lordeRex = series?.takeIf { it.seriesId == lordeRexId } ?: return false
        val tasks = download.provider.getDownloadProvider()
            ?.startDownload(lordeRex, orders, qualityRes, getOrderOrDefault(lordeRexId)).orEmpty()
        trackDownloadTasks(tasks)
        // Tasks are recorded for the panel first and then each one is resumed.
        tasks.forEach { it.resume() }
        return tasks.isNotEmpty()
    }

    // Used by isPipSupported and keepPlayEffect; both do nothing useful while it is null.
    var activity: FragmentActivity? = null

    /** 收银台支付中的 loading 与结果回调（PayResultCollector）。 */
    var progressDialog: com.torbedor.read.welriria.business.base.PvOverseaProgressDialog? = null
    var listener: ((app.billing.pricing.LoadingState.Result) -> Unit)? = null

    /** 当前页的观看时长统计。 */
    var playTracker: playtime.PvDurationTracker? = null
        // setListener is the only writer.
        private set

    fun setListener(tracker: playtime.PvDurationTracker) {
        playTracker = tracker
    }

    /** 打开当前剧的下载面板（面板里可进入下载管理）。 */
    fun openDownloadPage(reason: String, lordeRexId: String, tab: Int) {
        PvLOG.logDebug(TAG, "【下载】$reason $lordeRexId")
        // The tab argument is not used; opening the panel loads the download tasks.
        setDownloadPanelVisible(true)
    }

    /** 回到播放页时刷新福利任务（看剧、开通知）的状态。 */
    fun checkWelfareTaskStatus() {
        // Does nothing when no incentive config provider is available.
        app.incentive.getIncentiveCfgProviderOrNull()?.refresh()
    }

    /** 全屏播放期间保持屏幕常亮，直到调用方取消。 */
    suspend fun keepPlayEffect() {
        // Returns at once when no activity window is attached.
        val window = activity?.window ?: return
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            // Suspends until the calling coroutine is cancelled, and finally then clears the flag,
            // so the screen-on flag lasts exactly as long as that coroutine.
            kotlinx.coroutines.awaitCancellation()
        } finally {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /*==== 上报 ====*/

    private fun report(event: String, view: View?, vararg values: Any?) {
        // Nothing is sent anywhere: each report becomes one debug line with the values and the
        // view's class name, or empty when there is no view.
        PvLOG.logDebug(TAG, "【上报】$event ${values.joinToString()} ${view?.javaClass?.simpleName.orEmpty()}")
    }

    fun reportShowVodItem(view: View, item: Any?, isActive: () -> Boolean) {
        // isActive is evaluated at call time, and nothing is logged when it returns false.
        if (isActive()) report("show_vod_item", view, item)
    }

    fun reportPlayTime(view: View, vod: LordeRexEpisodeVodUI, startTime: Long, endTime: Long, stayDuration: Long, qualityRes: Int?, mode: String) =
        report("play_time", view, vod.lordeRexId, vod.episodeOrder, startTime, endTime, stayDuration, qualityRes, mode)

    fun reportPlayPauseClick(view: View, vod: LordeRexEpisodeVodUI, playing: Boolean) = report("play_pause_click", view, vod.lordeRexId, vod.episodeOrder, playing)

    fun clickSpeedOption(view: View, vod: LordeRexEpisodeVodUI) = report("speed_click", view, vod.lordeRexId, vod.episodeOrder)

    fun reportFullScreenClick(view: View, vod: LordeRexEpisodeVodUI, immerse: Boolean) = report("full_screen_click", view, vod.lordeRexId, vod.episodeOrder, immerse)

    fun reportUnlockOk(view: View, episodeVO: LordeRexEpisodeVodUI) = report("unlock_ok", view, episodeVO.lordeRexId, episodeVO.episodeOrder)

    fun reportUnlockFail(view: View, episodeVO: LordeRexEpisodeVodUI, e: Throwable) = report("unlock_fail", view, episodeVO.lordeRexId, episodeVO.episodeOrder, e.message)

    fun reportEvent(view: View, params: JSONObject, event: String) = report(event, view, params)

    fun reportAdEvent(view: View, params: JSONObject, event: String) = report(event, view, params)

    fun reportAdsClick(view: View, action: String) = report("ads_click", view, action)

    fun reportRewardPopupClick(view: View, action: String) = report("reward_popup_click", view, action)

    fun reportMenuClick(view: View, action: String) = report("menu_click", view, action)

    fun reportMenuShow(view: View) = report("menu_show", view)

    fun reportSelection(view: View, label: String) = report("quality_select", view, label)

    fun reportWindowNetworkClick(view: View, action: String) = report("window_network_click", view, action)

    fun clickCcWindowContent(view: View, action: String) = report("cc_window_click", view, action)

    fun clickCoverWindowContent(view: View, action: String) = report("cover_window_click", view, action)

    fun clickPanelWindowContent(view: View, action: String) = report("panel_window_click", view, action)

    fun clickSpeedWindowContent(view: View, action: String) = report("speed_window_click", view, action)

    fun clickPipContent(view: View, action: String) = report("pip_click", view, action)

    fun reportPipWindow(view: View) = report("pip_window", view)

    fun reportPaywallShow(event: String) = report(event, null, currentSeriesId, currentEpisode)

    fun reportSelectContentOnFirstFrame() = report("select_content_first_frame", null, currentSeriesId, currentEpisode)

    fun reportGuidePopupShown(view: View) = report("guide_popup_show", view)

    fun reportRetainPendantExposure(view: View) = report("retain_pendant_show", view)

    fun reportEpisodePlay(vod: LordeRexEpisodeVodUI) = report("episode_play", null, vod.lordeRexId, vod.episodeOrder)

    fun reportDismiss(scene: String) = report("ad_dismiss", null, scene)

    fun reportExposure(position: String) = report("ad_exposure", null, position)

    fun reportEntranceClick(view: View, item: Any?, scene: String) = report("ad_entrance_click", view, item, scene)

    fun reportVodEntranceShow(view: View, item: Any?, scene: String) = report("ad_entrance_show", view, item, scene)

    fun reportMenuSwitch(view: View, name: String, action: String, from: String, to: String) = report("menu_switch", view, name, action, from, to)

    fun reportPageResume(tracker: Any?) = report("page_resume", null, tracker)

    fun reportSelectionCloseClick(tracker: Any?) = report("selection_close", null, tracker)

    fun reportEpisodeClick(tracker: Any?, episodeOrder: Int, range: Any?) = report("episode_click", null, tracker, episodeOrder, range)

    fun reportDownloadWindowClick(view: View, quality: Any?, unlocked: Any?) = report("download_window_click", view, quality, unlocked)

    fun reportReturnProgressClick(view: View, template: LordeRexFeeTemplateUI, text: String) = report("return_progress_click", view, template.vodUI.episodeOrder, text)

    fun reportReturnToOriginalProgress(view: View, feeTemplate: LordeRexFeeTemplateUI, vodId: String) = report("return_original_progress", view, feeTemplate.vodUI.episodeOrder, vodId)

    fun reportSimpleGearShow(view: View, template: LordeRexFeeTemplateUI) = report("simple_gear_show", view, template.vodUI.episodeOrder)

    fun reportWelfareShow(view: View, template: LordeRexFeeTemplateUI, holdRank: Any?) = report("welfare_show", view, template.vodUI.episodeOrder, holdRank)

    fun reportRewardAdShow(view: View, template: LordeRexFeeTemplateUI, holdRank: Any?, round: Any?, retentionMax: Any?) =
        report("reward_ad_show", view, template.vodUI.episodeOrder, holdRank, round, retentionMax)

    fun reportUnlockClick(view: View, targetTemplateUI: LordeRexFeeTemplateUI, isAdAvailable: Boolean, unlockTemplateRank: Any?) =
        report("unlock_click", view, targetTemplateUI.vodUI.episodeOrder, isAdAvailable, unlockTemplateRank)

    fun reportUnlockNowClick(view: View, template: LordeRexFeeTemplateUI, source: String, adRank: Any?) = report("unlock_now_click", view, template.vodUI.episodeOrder, source, adRank)

    fun reportUnlockWallExposure(view: View, info: Any?) = report("unlock_wall_show", view, info)

    fun onAdRenewalDialogShown(view: View) = report("ad_renewal_dialog_show", view)

    fun onChargeRenewalDialogShown(view: View, template: LordeRexFeeTemplateUI, round: Int) = report("charge_renewal_dialog_show", view, template.vodUI.episodeOrder, round)

    fun onRenewalAdShown(view: View, template: LordeRexFeeTemplateUI, position: String, round: Int) = report("renewal_ad_show", view, template.vodUI.episodeOrder, position, round)

    // LordeRexConfig.instance is one object shared by every player screen in the process.
    fun onCancelRenewalDialogShown() = LordeRexConfig.instance.markRenewalRetainShown()

    fun recordLimitedTimeDiscountShown() {
        // Sets the screen's own flag and the shared record.
        isLimitedDiscountShown = true
        LordeRexConfig.instance.markLimitedDiscountShown()
    }

    fun onCollectClicked(view: View, vod: LordeRexEpisodeVodUI, status: Any?) = report("collect_click", view, vod.lordeRexId, status)

    fun onLikeClicked(view: View, vod: LordeRexEpisodeVodUI, status: Any?) = report("like_click", view, vod.lordeRexId, vod.episodeOrder, status)

    /** 侧栏的选集按钮：打开选集菜单（EpisodeMenuDialog）。 */
    fun onOptionSelected(view: View, vod: LordeRexEpisodeVodUI, option: Any?) {
        report("option_select", view, vod.lordeRexId, option)
        // Opens the episode menu through the dialogOpen flag.
        setDialogVisible(true)
    }

    fun onMenuClick(view: View, vod: LordeRexEpisodeVodUI) = report("menu_click", view, vod.lordeRexId, vod.episodeOrder)

    fun onQualityClick(view: View, vod: LordeRexEpisodeVodUI) {
        report("quality_click", view, vod.lordeRexId, vod.episodeOrder)
        // Opens the quality mask; showQualityPopup below does the same without logging.
        isMaskShowing = true
    }

    fun onDownloadClick(view: View, vod: LordeRexEpisodeVodUI) {
        report("download_click", view, vod.lordeRexId, vod.episodeOrder)
    }

    fun onDownloadPanelResume(view: View, qualityDesc: String?) = report("download_panel_show", view, qualityDesc)

    fun showEpisodeRangePopup(view: View, unlocked: Any?) = report("episode_range_popup", view, unlocked)

    fun onPlayContentTapped(view: View, template: LordeRexFeeTemplateUI) = report("unlock_content_click", view, template.vodUI.episodeOrder)

    fun onPlayContentClick(view: View, template: LordeRexFeeTemplateUI) = onPlayContentTapped(view, template)

    fun unlockEpisodeAfterAdTrack(from: String) = report("unlock_after_ad", null, from, currentSeriesId, currentEpisode)

    fun onPlayerClick(view: View, vod: LordeRexEpisodeVodUI, playing: Boolean) = report("player_click", view, vod.lordeRexId, vod.episodeOrder, playing)

    fun onPlayerDrag(view: View, vod: LordeRexEpisodeVodUI) = report("player_drag", view, vod.lordeRexId, vod.episodeOrder)

    fun onPlayerExit(view: View, vod: LordeRexEpisodeVodUI?) = report("player_exit", view, vod?.lordeRexId, vod?.episodeOrder)

    fun onRetainPendantAction(view: View, show: Boolean) = report(if (show) "retain_pendant_show" else "retain_pendant_click", view)

    fun clickPlayContentSpeed(view: View, vod: LordeRexEpisodeVodUI) = report("content_speed_click", view, vod.lordeRexId, vod.episodeOrder)

    fun clickUnlock(view: View, vod: LordeRexEpisodeVodUI) = report("unlock_click", view, vod.lordeRexId, vod.episodeOrder)

    fun onGuideDismissed() {
        isGuideShowing = false
        // The flag is stored after hiding, so onPlaybackStart will not show the guide again.
        storage.KeyValueStore.getInstance().putBoolean(KEY_GUIDE_SHOWN, true)
    }

    fun showSpeedPopup(view: View) = setSpeedSheetShown(true)

    fun showQualityPopup(view: View) {
        isMaskShowing = true
    }

    fun showUnlockResult(message: String, lordeRexId: String, episodeOrder: Int) {
        PvLOG.logDebug(TAG, "【解锁结果】$message：$lordeRexId 第${episodeOrder}集")
        // The episode is refetched so its page reflects the unlock result.
        viewModelScope.launch { loadEpisode(lordeRexId, episodeOrder, reason = message) }
    }

    fun showUnlockToast(message: String, lordeRex: PvLordeRex, episode: PvLordeRex.PvEpisode) =
        showUnlockResult(message, lordeRex.seriesId, episode.order)

    fun showMessage(message: String, dismissed: PvLordeRex?, count: Int) {
        // The dismissed parameter hides the dismissed property here; only the argument is logged.
        PvLOG.logDebug(TAG, "$message，dismissed=${dismissed?.seriesId}，count=$count")
    }

    /** 通知授权弹窗上次展示的时间，24 小时内不再弹。 */
    object PvIxdaTraRemember {
        /**
         * Kept only in memory, starting at 0, so after a process start the 24-hour check is false
         * and the dialog may show again.
         */
        private var notificationAuthShownAt = 0L

        fun markNotificationAuthDialogShown() {
            notificationAuthShownAt = System.currentTimeMillis()
        }

        fun hasShownNotificationAuthDialogIn24h(): Boolean =
            System.currentTimeMillis() - notificationAuthShownAt < 24 * 60 * 60 * 1000L
    }

    /** 剧集开关记录：取消续订挽留、限时折扣是否已展示。 */
    class LordeRexConfig {
        var isRenewalRetainClicked = false
        var isRenewalRetainShown = false
        var isLimitedDiscountShown = false

        fun markRenewalRetainShown() {
            isRenewalRetainShown = true
        }

        fun markLimitedDiscountShown() {
            isLimitedDiscountShown = true
        }

        companion object {
            /**
             * One shared instance; the public constructor still allows others, which would keep
             * separate flags.
             */
            val instance = LordeRexConfig()
        }
    }

    // Everything here is shared by every player screen in the process.
    companion object {
        /** 打开播放页时随 Intent 之外传过来的剧。 */
        private var pendingSeries: PvLordeRex? = null

        fun setPendingSeries(series: PvLordeRex?) {
            pendingSeries = series
        }

        fun getPendingSeries(): PvLordeRex? = pendingSeries

        /** 最近上报进度的那一集（任一播放页）。 */
        var currentEpisode: LordeRexEpisodeVodUI? = null

        /** deeplink 要打开的剧。 */
        var currentSeries: PvLordeRex? = null

        /**
         * For example, id "abc" and order 3 give "abc_3"; pages, needsEpisodeLoad and download
         * tasks all build keys this way.
         */
        fun episodeKey(lordeRexId: String, episodeOrder: Int): String = "${lordeRexId}_$episodeOrder"

        fun buildEpisodeKey(lordeRexId: String, episodeOrder: Int): String = episodeKey(lordeRexId, episodeOrder)

        /** 用户选的清晰度，0 为自动。 */
        private var selectedQuality = 0

        fun selectedQuality(): Int = selectedQuality

        /** 每部剧选的字幕语言 id，0 为关闭。 */
        private val subtitleLanguages = mutableMapOf<String, Int>()

        /**
         * Returns -1 when no subtitle language is recorded for the series.
         */
        fun getOrderOrDefault(lordeRexId: String): Int = subtitleLanguages[lordeRexId] ?: -1

        fun recordUnlock(lordeRexId: String, params: JSONObject) {
            // Only writes a debug line; reportUnlock and reportAdReward below do the same.
            PvLOG.logDebug(TAG, "【上报】unlock $lordeRexId $params")
        }

        fun reportUnlock(templateId: Any?, params: JSONObject) {
            PvLOG.logDebug(TAG, "【上报】unlock_template $templateId $params")
        }

        fun reportAdReward(lordeRex: PvLordeRex, params: JSONObject) = recordUnlock(lordeRex.seriesId, params)
    }
}
