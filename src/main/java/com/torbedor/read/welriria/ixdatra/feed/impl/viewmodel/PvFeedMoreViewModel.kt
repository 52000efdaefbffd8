/*
 * Loads pages of short plays for one section and publishes loading, success and failure states for
 * the UI. loadPageData asks for page page+1 with ten items, turns the body into text, parses it as
 * FeedListMore, then appends the plays to the shared items list. For billboard previews the plays
 * are first wrapped with date-group flags. Each SuccessState carries that list, whether paging has
 * ended, and the (start, count) range just added. A refresh resets page and clears items before
 * new data is added.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import java.io.InputStream
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import zenrario.PvFeedListMoreBean as FeedListMore
import app.zenrario.ZenraRioLocalIxdaTra
import app.unlock.PreviewPlayListItem

class PvFeedMoreViewModel(
    private val componentType: String,
) : ViewModel() {

    /**
     * Last page number the server reported; the next request asks for page + 1.
     */
    private var page = 0
    /**
     * Starts in a refresh-style loading state before any request runs.
     */
    private val uiState = MutableStateFlow<ViewState>(ViewState.LoadingState(true))
    /**
     * Holds PreviewPlayListItem or ZenraRioLocalIxdaTra entries and is handed to each
     * SuccessState.
     */
    private val items = ArrayList<Any>()

    /** UI状态事件观察 */
    val uiStateFlow: Flow<ViewState> get() = uiState

    /** 交互事件流，取不到时返回空的 SharedFlow */
    val eventChannel: SharedFlow<IxdaTraIntent.IntentResult>
        get() = LordeRexInteractionProvider.getInteractionProvider()?.intentFlow ?: MutableSharedFlow()

    /**
     * Billboard previews wrap each short play in a PreviewPlayListItem with group headers; other
     * types keep the plain LocalIxdaTra.
     */
    val isBillboardPreview: Boolean get() = componentType == "billboard_slide_preview"

    private fun toUiItems(shortPlays: List<ZenraRioLocalIxdaTra>): List<PreviewPlayListItem> {
        var lastDisplayName = ""
        return shortPlays.map { short ->
            val current = short.formatUpdateTime(false)
            // An item starts a new date group when its formatted time differs from the previous
            // item's, so times A, A, B give flags true, false, true.
            val showNewRow = current != lastDisplayName
            lastDisplayName = current
            PreviewPlayListItem(
                ixdaTra = short,
                isFirstInGroup = showNewRow,
                dateGroup = current,
                showDate = showNewRow,
            )
        }
    }

    private fun isLoadFinished(isRefresh: Boolean, response: FeedListMore?): Boolean {
        val totalPage = response?.page?.totalPage ?: 0
        val pageNum = response?.page?.pageNum ?: 0
        // With totalPage 5 and pageNum 2, a refresh is never finished, and a load-more is finished
        // only if the list came back empty. A pageNum that has reached totalPage, or a missing
        // page block (0 > 0 is false), means finished.
        if (totalPage > pageNum) {
            return if (isRefresh) {
                false
            } else response?.shortPlayerList?.isEmpty() ?: false
        }
        return true
    }

    /**
     * Items are PreviewPlayListItem or LocalIxdaTra depending on isBillboardPreview. An index
     * out of range gives null.
     */
    fun getIxdaTraAt(outIndex: Int): ZenraRioLocalIxdaTra? {
        return when (val item = items.getOrNull(outIndex)) {
            is PreviewPlayListItem -> item.ixdaTra
            is ZenraRioLocalIxdaTra -> item
            else -> null
        }
    }

    fun loadPageData(sectionId: String, isRefresh: Boolean) {
        if (isRefresh) page = 0
        // Any exception from the request, status check or parsing is caught below and becomes a
        // FailState.
        viewModelScope.launch(Dispatchers.IO) {
            uiState.emit(ViewState.LoadingState(isRefresh))
            try {
                // The page number is 1-based, so after a refresh (page 0) this asks for page 1.
                val path = "${getHttp().getHostPath()}/shorts/open/section"
                val params = mutableMapOf(
                    "section_id" to sectionId,
                    "page_num" to (page + 1).toString(),
                    "page_size" to "10",
                )

                val rawResponse = getFetcher().fetch(PageRequestFunction(path) { it.setParams(params) })
                // 不忽略状态码时，HTTP 状态码 >= 400 视为失败
                val ignoreHttpCode = false
                val bodyText = withContext(Dispatchers.IO) {
                    // With ignoreHttpCode fixed to false, any status of 400 or more throws with
                    // the response attached.
                    if (!ignoreHttpCode && rawResponse.code >= 400) {
                        throw PvHttpResponseException(rawResponse.code, "http code == ${rawResponse.code}").attachResponse(rawResponse)
                    }
                    // 按目标类型 String 转换响应体
                    val targetType: KClass<*> = String::class
                    // targetType is fixed to String::class, so only the String branch runs, which
                    // reads the body as text.
                    val converted: String? = when (targetType) {
                        HttpResponse::class -> rawResponse as String
                        HttpResponseBody::class -> rawResponse.body as String
                        String::class -> rawResponse.body.string
                        ByteArray::class -> rawResponse.body.readBytes() as String
                        InputStream::class -> rawResponse.body.stream as String
                        else -> {
                            if (targetType == ParsedResponse::class) {
                                rawResponse.body.string
                                throw PvHttpParseException(
                                        PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                                        "reified\u65e0\u6cd5\u4fdd\u7559\u5d4c\u5957\u8303\u578b\uff0c\u5fc5\u987b\u6307\u5b9atype\u65b9\u53ef\u89e3\u6790\u6570\u636e\uff0c\u6216\u4f7f\u7528httpGeneric\u51fd\u6570\u8bf7\u6c42\u63a5\u53e3",
                                    ).attachResponse(rawResponse)
                            }
                            getHttp().fromJson(rawResponse.body.string, String::class.java)
                        }
                    }
                    // A null conversion becomes a parse error with CODE_PARSE_ERROR (-1).
                    converted ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(rawResponse)
                }
                // The text is parsed into FeedListMore, and the raw response is attached so later
                // errors can refer to it.
                val parsed = ParsedResponse<FeedListMore>(bodyText, FeedListMore::class.java)
                parsed.attachResponse(rawResponse)
                val responseData = parsed.getBodyOrThrow()

                // If the response has no pageNum, page keeps its old value and the same page is
                // requested again next time.
                page = responseData?.page?.pageNum ?: page
                val dataList = if (isBillboardPreview) {
                    toUiItems(responseData?.shortPlayerList ?: listOf())
                } else {
                    responseData?.shortPlayerList ?: listOf()
                }

                // Clearing here, after a successful fetch, means a failed refresh leaves the old
                // items in place.
                if (isRefresh) items.clear()
                val start = items.size
                val increment = dataList.size
                // With 10 items already held and 10 new ones, the offset is (10, 10); after a
                // refresh it starts at 0.
                val offset = Pair(start, increment)
                items.addAll(dataList)

                uiState.emit(
                    ViewState.SuccessState(isRefresh, isLoadFinished(isRefresh, responseData), items, offset)
                )
            } catch (e: Exception) {
                // A failure does not change page, so the next load-more asks for the same page
                // again.
                uiState.emit(ViewState.FailState(isRefresh, e.message ?: ""))
            }
        }
    }
}
