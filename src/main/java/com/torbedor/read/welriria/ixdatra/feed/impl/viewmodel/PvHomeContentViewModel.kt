/*
 * Loads a channel's feed page by page from the server, reshapes the returned sections for display,
 * saves them per channel in the local database and reports progress through a LiveData of refresh
 * states. loadPage checks the network on the calling thread, then runs on an IO coroutine and
 * builds its request from the paging fields (pageNum, feed, sectionCursor) that the previous
 * response left behind, so calls for one channel depend on each other's order. Sections are split
 * into component sections and feed items; feed items are flattened to one drama each and may get a
 * title cover in front. Cover labels are cached in memory and in a key-value store.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.AppLaunchInfo
import app.zenrario.ZenraRioContentStore
import app.zenrario.PvCoverLabel
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import com.google.gson.Gson
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpRequestException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvAPPRoomDataBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import app.history.HomeContentDao
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.libbase.SoldaTiaUtils
import mine.state.RefreshState
import app.data.mapping.toEntity
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import storage.KeyValueStore

class PvHomeContentViewModel : ViewModel() {
    private val tag: String = "PvHomeContentViewModel"
    companion object

    /**
     * The no-network path sets value directly, which LiveData allows only on the main thread;
     * every update from the coroutine uses postValue.
     */
    val state: MutableLiveData<RefreshState> = MutableLiveData()

    /**
     * Index of the inserted title cover in the combined list, which equals the number of component
     * sections before it; unset or -1 means no cover has been placed yet.
     */
    val selectedIndex: MutableLiveData<Int> = MutableLiveData()

    /**
     * Built lazily, so the database is first opened inside the IO coroutine when deleteByChannel
     * or insertAll runs.
     */
    private val dao: HomeContentDao by lazy { createDao() }
    // 分页信息
    private var pageNum: Int = 0
    /**
     * Server cursors sent back unchanged with the next request and reset to empty on refresh; a
     * null here is sent as an empty string.
     */
    private var feed: String? = ""
    private var sectionCursor: String? = ""

    private var labelMap: Map<String, PvCoverLabel>? = null

    private fun createDao(): HomeContentDao {
        val context = AppLaunchInfo.getContext()
        val database = PvAPPRoomDataBase.getDatabase(context)
        return database.getHomeContentDao()
    }

    /**
     * 加载一个页面
     */
    fun loadPage(refresh: Boolean, channelModel: PvLocalChannelItemModel, channelIndex: Int) {
        PvLOG.logDebug("TAG_HomeContent", "loadPageDataFromServer:channelIndex: ${channelIndex+1} -- channelName:${channelModel.title} ")
        // 频道 key
        val channelKey = channelModel.key
        val context = AppLaunchInfo.getContext()
        // Returns before any loading state, and the paging fields stay untouched, so a refresh
        // without network keeps the old cursor.
        if (!SoldaTiaUtils.isNetworkAvailable(context)) {
            PvLOG.logDebug(tag, "Network invalid:loadHomePageDataFromServer ")
            state.value = RefreshState.NetErrorState(refresh, "网络不可用")
            return
        }
        // 刷新时重置分页
        if (refresh) {
            feed = ""
            sectionCursor = ""
            pageNum = 1
        }
        viewModelScope.launch(Dispatchers.IO) {
            state.postValue(RefreshState.LoadingState(refresh))
            try {
                val api = getHttp().getHostPath() + "/shorts/open/frequency/list"
                // On refresh page_num is the pageNum just reset to 1; otherwise it is the last
                // response's pageNum plus one, so a previous pageNum of 3 requests page 4.
                var params = mutableMapOf(
                    "frequency_id" to channelKey,
                    "page_num" to (if (refresh) pageNum.toString() else (pageNum + 1).toString()),
                    "feed" to feed,
                    "section_cursor" to sectionCursor,
                    "page_size" to "10",
                    "nav_pos" to (channelIndex + 1).toString(),
                    "nav_name" to channelModel.title
                )

                val response = getFetcher().fetch {
                    setUrl(api)
                    setParams(params.mapValues { it.value.orEmpty() })
                }

                // 在 IO 线程校验状态码并读取响应体
                val json = withContext(Dispatchers.IO) {
                    // Any status of 400 or above becomes a response exception, which the catch
                    // below turns into a FailState.
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    response.body.string
                        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }

                val data = ParsedResponse<ZenraRioContentStore>(json, ZenraRioContentStore::class.java)
                    .apply { this.response = response }
                    .getBodyOrThrow()

                val sections = data?.data?.filterNotNull() ?: emptyList()
                PvLOG.logInfo(
                    tag,
                    "loadPageDataFromServer: title: ${channelModel.title} - key: ${channelKey} " +
                            "\n- 网络相应结果：分页信息：${data?.page} " +
                            "\n- feedInfo:${data?.feed} " +
                            "\n- section_cursor:${data?.sectionCursor}" +
                            "\n- data size: ${sections.size}"
                )
                // This filter and the next split the sections into two disjoint groups: a
                // non-empty type other than billboard_2_feed is a component section, everything
                // else is a feed item.
                val lv2_elements = sections.filter {
                    !it.componentType.isNullOrEmpty()
                            && it.componentType != "billboard_2_feed"
                }
                val lv1_elements = sections.filter {
                    it.componentType.isNullOrEmpty()
                            || it.componentType == "billboard_2_feed"
                }
                // 处理二级组件
                val handledLv2Elements = lv2_elements.map { item ->
                    when (item.componentType) {
                        "billboard_slide_preview" -> item.copy(
                            shortPlayerList = item.shortPlayerList?.map { lv3Element ->
                                lv3Element.copy(updateTime = SystemClock.elapsedRealtime())
                            },
                        )

                        "billboard_slide_1_N", "limited_1_N" -> {
                            // 有更多链接时追加一个空的占位项
                            val newShortPlayerList = item.shortPlayerList?.toMutableList()
                            // The extra entry with a null value is appended only when moreUrl is
                            // non-empty and a list exists, so five dramas plus a moreUrl yield six
                            // entries.
                            if (!item.moreUrl.isNullOrEmpty() && newShortPlayerList != null) {
                                newShortPlayerList.add(ZenraRioLocalIxdaTra(null))
                            }
                            item.copy(shortPlayerList = newShortPlayerList)
                        }

                        else -> item
                    }
                }
                // 过滤掉下面组件没有显示完全的情况
                val filtered_lv2_elements = handledLv2Elements.filter {
                    // A billboard_slide_3_3 section survives only with at least nine entries; with
                    // eight or a null list it is dropped, and every other type passes.
                    if (it.componentType == "billboard_slide_3_3") {
                        (it.shortPlayerList?.size ?: 0) >= 9
                    } else {
                        true
                    }
                }
                val lv2_data = filtered_lv2_elements.toMutableList()

                // 一级组件按短剧拆分，每项只含一部短剧
                val lv1_data = lv1_elements.flatMap { element ->
                    element.shortPlayerList?.map {
                        // A feed section holding three dramas becomes three copies with one drama
                        // each; a section with a null list contributes nothing.
                        element.copy(
                            shortPlayerList = listOf(it)
                        )
                    }.orEmpty()
                }.toMutableList()

                // 刷新或尚未记录位置时，在一级数据最前面插入一个封面项
                if ((if (refresh) -1 else selectedIndex.value ?: -1) == -1) {
                    // 插入 ZenraRioLocalSection 到第一个
                    if(lv1_data.firstOrNull()!=null){
                        // On refresh the cover is always added; on later pages only while
                        // selectedIndex is unset or -1, so once a refresh has posted an index no
                        // further page gets another cover. The cover is a copy of the first feed
                        // item with only its component type changed.
                        val defaultFeedCover = lv1_data.firstOrNull()
                            ?.copy(
                                componentType = "billboard_2_feed_title",
                                displayTitle = lv1_data.firstOrNull()?.displayTitle)
                        if (defaultFeedCover != null) {
                            lv1_data.add(0, defaultFeedCover)
                            // Component sections come first in the combined list, so with two of
                            // them the cover sits at index 2.
                            val realPos = lv2_data.size
                            selectedIndex.postValue(realPos)
                        }
                    }
                }

                // 更新分页信息
                pageNum = data?.page?.pageNum ?: 1
                // Paging fields are updated before the database writes, so a later failure still
                // leaves the cursor advanced.
                feed = data?.feed.orEmpty()
                sectionCursor = data?.sectionCursor.orEmpty()
                // 处理标签缓存
                data?.coverTagConf?.filter { !it.tagName.isNullOrEmpty() }?.associate { it.tagName!! to it }
                    ?.let {
                        // Only labels with a non-empty name are kept; if two share a name,
                        // associate keeps the later one.
                        cacheLabelMap(it)
                    }
                // 刷新时清空旧数据
                if (refresh) dao.deleteByChannel(channelKey)

                // 合并二级与一级数据
                val recommendPlusData = mutableListOf<ZenraRioLocalSection>().apply {
                    // Component sections are added before feed items, which is the order the
                    // posted selectedIndex assumes.
                    addAll(lv2_data)
                    addAll(lv1_data)
                }
                // 映射实体保存
                val entities = recommendPlusData.map { it.toEntity(channelKey) }
                // Old rows for the channel are removed only on refresh, so loading more appends to
                // what is already stored.
                dao.insertAll(entities)
                state.postValue(RefreshState.SuccessState(refresh, hasMorePages(data), recommendPlusData))

            } catch (e: Exception) {
                // Request exceptions log their cause's message; other exceptions log the exception
                // itself.
                if (e is PvHttpRequestException) {
                    PvLOG.logDebug(
                        tag, "加载剧场列表数据错误 : message = ${e.message}" +
                                ",e = ${e.cause?.message}"
                    )
                } else {
                    PvLOG.logDebug(
                        tag, "加载剧场列表数据错误 : message = ${e.message}" +
                                ",e = $e"
                    )
                }
                // A missing exception message is reported as an empty string.
                state.postValue(RefreshState.FailState(refresh, e.message ?: ""))
            }
        }
    }

    /**
     * For example, an empty feed with pageNum 2 and totalPage 2 gives false, while pageNum 1 and
     * totalPage 3 gives true.
     */
    private fun hasMorePages(response: ZenraRioContentStore?): Boolean {
        val feedStr = response?.feed.orEmpty()
        val pn = response?.page?.pageNum ?: 1
        val tp = response?.page?.totalPage ?: 1
        // Returns true only when a response exists and either its feed is non-empty or pageNum is
        // below totalPage. Missing page values count as 1.
        return response != null && (feedStr.isNotEmpty() || pn < tp)
    }
    /**
     * The in-memory map is replaced first; any error while serializing or storing under
     * coverLabelMap is swallowed, so the in-memory copy is updated even when persistence fails.
     */
    private fun cacheLabelMap(map: Map<String, PvCoverLabel>) {
        labelMap = map
        try {
            val json = Gson().toJson(map)
            KeyValueStore.getInstance().putString("coverLabelMap", json)
        } catch (e: Throwable) {
        }
    }

    /**
     * Read again on each access; when no interaction provider exists it returns a new
     * MutableSharedFlow that nothing else references, so collecting it yields no events.
     */
    val eventFlow: SharedFlow<IxdaTraIntent.IntentResult>
        get() {
            val flow =
                LordeRexInteractionProvider.getInteractionProvider()?.intentFlow
                    ?: MutableSharedFlow()
            return flow
        }
}
