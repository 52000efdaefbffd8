/*
 * Loads two pieces of home-tab data over HTTP and exposes them to the UI through LiveData.
 * loadHotWords fetches a short hot-search list into hotWords. loadTabDataFromServer fetches
 * navigation channels, rewrites the Room channel table, records the cache time, then reports
 * through tabState. Both requests run on the IO dispatcher in viewModelScope and share one
 * check-then-parse step: error statuses and null bodies become exceptions before ParsedResponse
 * unwraps the body.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.AppLaunchInfo
import app.history.HomeChannelDao
import app.libbase.SoldaTiaUtils
import app.net.http.ParsedResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.attachResponse
import app.zenrario.ZenraRioChannelModel
import app.zenrario.LocalChannelMapper
import app.unlock.HotWordsBean
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpRequestException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvAPPRoomDataBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import mine.state.MessageState
import kvstore.KeyValueStore

class PvContentTabViewModel : ViewModel() {

    companion object {
        /**
         * Resolves the DAO from the app-wide context, so AppLaunchInfo must already hold a context
         * when dao is first read.
         */
        private fun createDao(): HomeChannelDao {
            val context = AppLaunchInfo.getContext()
            return PvAPPRoomDataBase.getDatabase(context).getHomeChannelDao()
        }
    }

    private val dao: HomeChannelDao by lazy { createDao() }
    /**
     * Reading dao here runs its lazy initializer while the ViewModel is being constructed.
     */
    private val localChannelFlow: Flow<List<PvLocalChannelItemModel>> = dao.observeAll()

    /**
     * Gets a loading message on the calling thread, then a channel success or failure message
     * posted from the background.
     */
    val tabState = MutableLiveData<MessageState>()

    val hotWords = MutableLiveData<List<PvHotWords>>()

    fun loadHotWords() {
        val context = AppLaunchInfo.getContext()
        // When offline, the call returns without posting, so hotWords keeps its previous value.
        if (!SoldaTiaUtils.isNetworkAvailable(context)) {
            PvLOG.logDebug("HomeTab", "getHotKey: 网络不可用")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val reqUrl = getHttp().getHostPath() + "/shorts/open/search/hot_search"
            // runCatching turns every exception thrown inside into a failed result, including the
            // status and null-body checks.
            val result = runCatching {
                val response = getFetcher().fetch {
                    setUrl(reqUrl)
                    setParams(mutableMapOf("limit" to "5"))
                }
                // Reject error status codes and missing bodies before parsing
                val respPayload = withContext(Dispatchers.IO) {
                    // Any status of 400 or above, such as 404 or 500, is raised as a response
                    // exception that carries the response.
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    val result: String? = response.body.string
                    result ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }
                ParsedResponse<HotWordsBean>(respPayload, HotWordsBean::class.java).apply {
                    this.response = response
                }.getBodyOrThrow()
            }
            result.onSuccess { response ->
                PvLOG.logDebug("HomeTab", "loadHotWords: success --> $response")
                hotWords.postValue(response.hotSearchList)
            }
            result.onFailure { e ->
                PvLOG.logError("HomeTab", "loadHotWords:failed--> $e")
                // Posting an empty list lets observers clear the hot words after a failure.
                hotWords.postValue(emptyList())
            }
        }
    }

    fun loadTabDataFromServer() {
        // This uses value rather than postValue, so the call must be made on the main thread.
        // Later results are posted from IO.
        tabState.value = MessageState.LoadingMessage("开始请求Tab网络数据，loading...")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val reqUrl = getHttp().getHostPath() + "/shorts/open/nav"
                val response = getFetcher().fetch { setUrl(reqUrl) }
                // Reject error status codes and missing bodies before parsing
                val respPayload = withContext(Dispatchers.IO) {
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    val result: String? = response.body.string
                    result ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }
                val channelModel = ParsedResponse<ZenraRioChannelModel>(respPayload, ZenraRioChannelModel::class.java).apply {
                    this.response = response
                }.getBodyOrThrow()
                val localChannelList = LocalChannelMapper.toLocalChannelItems(channelModel)
                // deleteAll runs before insertAll, so channels missing from the new response don't
                // stay in the cache.
                dao.apply {
                    deleteAll()
                    insertAll(localChannelList)
                }
                // This is written only after the table is rewritten, so it marks the last
                // successful refresh.
                KeyValueStore.instance.putLong("key_home_cache_init_time", System.currentTimeMillis())
                tabState.postValue(MessageState.ChannelSuccess(localChannelList))
            } catch (e: Exception) {
                // Request exceptions log their cause's message, and other exceptions log
                // themselves.
                if (e is PvHttpRequestException) {
                    PvLOG.logDebug("HomeTab", "HomeTab数据错误 : message = ${e.message},e = ${e.cause?.message}")
                } else {
                    PvLOG.logDebug("HomeTab", "HomeTab数据错误 : message = ${e.message},e = $e")
                }
                // Uses a fixed message when the exception has none.
                tabState.postValue(MessageState.FailMessage(e.message ?: "加载TAB数据错误"))
            }
        }
    }
}
