/*
 * Builds requests for five endpoints under the host path from getHttp(), sends them through
 * getFetcher(), and reads each raw response with readBody as a String before wrapping it in a
 * ParsedResponse for a target class. The three read methods return the parsed body, or null after
 * logging when fetching, status checking or parsing fails; cancellation is rethrown. The two POST
 * methods parse the reply but return nothing, and they log and swallow every Throwable. Each
 * request object sets the URL and then runs the caller's block, so method, body and params are
 * applied after the URL. readBody switches to Dispatchers.IO and rejects status codes of 400 or
 * above before converting.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import zenrario.PvHistoryListBody
import app.net.http.HttpResponseBody
import app.net.http.ParsedResponse
import app.net.http.HttpResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import java.io.InputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.request.AdWallListBean

/**
 * 短剧 Feed / 历史 / 收藏相关网络数据仓库。
 */
object PvFeedRepository {
    /**
     * Sends the given id string unchanged as the short_play_ids POST field, and no exception of
     * any kind leaves this method.
     */
    suspend fun deleteHistoryVideos(ixdaTraIds: String) {
        try {
            val response = getFetcher().fetch(
                DeleteHistoryRequest("${getHttp().getHostPath()}/user/open/view/delete_history") { request ->
                    request.setMethod(Method.POST)
                    request.setPostBody(mutableMapOf("short_play_ids" to ixdaTraIds))
                },
            )
            // The parsed payload is built and given the response but never returned, so callers
            // learn nothing about the outcome.
            val payload = ParsedResponse<Any>(readBody<String>(response), Any::class.java)
            payload.attachResponse(response)
        } catch (e: Throwable) {
            PvLOG.logDebug("PvFeedRepository", "deleteHistoryVideos: ${e.message}")
        }
    }

    /**
     * Takes no parameters and adds no block, so the request carries only the URL set by
     * AdWallListRequest.
     */
    suspend fun getAdWallList(): AdWallListBean? {
        val url = "${getHttp().getHostPath()}/shorts/open/marketing/ad_wall_list"
        try {
            val response = getFetcher().fetch(AdWallListRequest(url))
            val payload = ParsedResponse<AdWallListBean>(readBody<String>(response), AdWallListBean::class.java)
            payload.attachResponse(response)
            return payload.getBodyOrThrow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            PvLOG.logDebug("PvFeedRepository", "getAdWallList: ${e.message}")
        }
        return null
    }

    /**
     * The page size is sent as a decimal string under size, so the default 20 becomes "20", with
     * lastId under last_id.
     */
    suspend fun getCollectData(pageSize: Int = 20, lastId: String?): PvHistoryListBody? {
        val url = "${getHttp().getHostPath()}/shorts/open/shelf/collection"
        try {
            val response = getFetcher().fetch(
                CollectDataRequest(url) { request ->
                    request.setParams(mutableMapOf("size" to pageSize.toString(), "last_id" to lastId) as Map<String, String>)
                },
            )
            val payload = ParsedResponse<PvHistoryListBody>(readBody<String>(response), PvHistoryListBody::class.java)
            payload.attachResponse(response)
            return payload.getBodyOrThrow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            PvLOG.logDebug("PvFeedRepository", "getCollectData: ${e.message}")
        }
        return null
    }

    /**
     * Unlike getCollectData, this uses the page_size key with a default of 10, and it passes
     * lastId through toString().
     */
    suspend fun getHistoryData(pageSize: Int = 10, lastId: String?): PvHistoryListBody? {
        val url = "${getHttp().getHostPath()}/user/open/view/history"
        try {
            val response = getFetcher().fetch(
                HistoryDataRequest(url) { request ->
                    request.setParams(mutableMapOf("page_size" to pageSize.toString(), "last_id" to lastId.toString()))
                },
            )
            val payload = ParsedResponse<PvHistoryListBody>(readBody<String>(response), PvHistoryListBody::class.java)
            payload.attachResponse(response)
            return payload.getBodyOrThrow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            PvLOG.logDebug("PvFeedRepository", "getHistoryData: ${e.message}")
        }
        return null
    }

    /**
     * requireAccount() runs inside the request block, which is within the try, so an exception it
     * throws is logged here like any network error.
     */
    suspend fun reportRetention() {
        try {
            val response = getFetcher().fetch(
                ReportRetentionRequest("${getHttp().getHostPath()}/shorts/open/user/report_retention") { request ->
                    request.setMethod(Method.POST)
                    request.setPostBody(
                        mutableMapOf(
                            "usr" to requireAccount().name,
                            "resource_type" to "cancel_recover_pop",
                        ),
                    )
                },
            )
            val payload = ParsedResponse<Any>(readBody<String>(response), Any::class.java)
            payload.attachResponse(response)
        } catch (e: Throwable) {
            PvLOG.logDebug("PvFeedRepository", "reportRetention: ${e.message}")
        }
    }

    /**
     * Rejects HTTP error codes unless told to ignore them, then converts the response body to [T].
     */
    private suspend inline fun <reified T : Any> readBody(
        response: HttpResponse,
        ignoreHttpCode: Boolean = false,
    ): T = withContext(Dispatchers.IO) {
        // For example, a 404 throws PvHttpResponseException with the message "http code == 404",
        // while 399 passes through to conversion.
        if (!ignoreHttpCode && response.code >= 400) {
            throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
        }
        // T is reified, so the branch is chosen by the requested class, and every call in this
        // file asks for String.
        val result: T? = when (T::class) {
            HttpResponse::class -> response as T
            HttpResponseBody::class -> response.body as T
            String::class -> response.body.string as T
            ByteArray::class -> response.body.readBytes() as T
            InputStream::class -> response.body.stream as T
            // Asking for ParsedResponse itself always ends in a parse exception with
            // CODE_PARSE_NO_GENERIC_TYPE, thrown after the body string has been read.
            ParsedResponse::class -> {
                response.body.string
                throw PvHttpParseException(
                        PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                        "reified\u65e0\u6cd5\u4fdd\u7559\u5d4c\u5957\u8303\u578b\uff0c\u5fc5\u987b\u6307\u5b9atype\u65b9\u53ef\u89e3\u6790\u6570\u636e\uff0c\u6216\u4f7f\u7528httpGeneric\u51fd\u6570\u8bf7\u6c42\u63a5\u53e3",
                    ).attachResponse(response)
            }
            else -> getHttp().fromJson(response.body.string, T::class.java)
        }
        // A null result, for example from fromJson in the else branch, is turned into a
        // PvHttpParseException with CODE_PARSE_ERROR and the response attached.
        result ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
    }
}

/**
 * Acts as the request configurer passed to fetch: the URL is set first and the block runs
 * afterwards, so the block can still change anything the URL step set.
 */
private class DeleteHistoryRequest(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.setUrl(url)
        block(request)
    }
}

/**
 * The block defaults to empty, so with no argument only the URL is set and no method is chosen
 * here.
 */
private class AdWallListRequest(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit = {},
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.setUrl(url)
        block(request)
    }
}

/**
 * Same URL-then-block order, and here the block supplies only query params.
 */
private class CollectDataRequest(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.setUrl(url)
        block(request)
    }
}

/**
 * Same URL-then-block order, and here too the block supplies only query params.
 */
private class HistoryDataRequest(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.setUrl(url)
        block(request)
    }
}

/**
 * Same URL-then-block order, and here the block sets POST and the form body.
 */
private class ReportRetentionRequest(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.setUrl(url)
        block(request)
    }
}
