/*
 * Loads pages of the "for you" series feed for Paging. Each load waits for the account, then
 * fetches the feed endpoint with the page key as the feed parameter. It reads the body as text and
 * parses it into a ZenraRioContentStore. Series with no episodes are dropped, and each remaining
 * series has its status refreshed. The response's feed value becomes the next key. A load with a
 * null or empty key counts as the first page and also preloads the first episode of the first
 * series, and every failure is returned as LoadResult.Error instead of being thrown.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.net.http.ParsedResponse
import app.net.http.HttpResponse
import app.net.http.HttpRequestBuilder
import app.net.http.HttpResponseBody
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.zenrario.ZenraRioContentStore
import app.zenrario.toSeriesList
import app.unlock.refreshStatus
import com.torbedor.read.welriria.account.api.awaitWithTimeoutOrNull
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel
import java.io.InputStream
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PvRecFeedDataSource : PagingSource<String, PvLordeRex>() {

    /**
     * Lets consecutive pages carry the same feed key without Paging rejecting it.
     */
    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<String>): LoadResult<String, PvLordeRex> {
        try {
            // Waits up to 5000 ms for the account; its result is ignored, and only a thrown
            // exception ends the load.
            requireAccount().awaitWithTimeoutOrNull(5000L)
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
        val url = getHttp().getHostPath() + "/shorts/open/for_you"
        val result = runCatching {
            val response = getFetcher().fetch(FeedFetchAction(url) {
                addFeedParams(params, it)
            })
            val body: String = withContext(Dispatchers.IO) {
                // Any status of 400 or above, for example 404, fails the load with the response
                // attached.
                if (response.code >= 400) {
                    val code = response.code
                    throw PvHttpResponseException(code, "http code == " + response.code).attachResponse(response)
                }
                // Converts the response body to the requested type
                val type: KClass<*> = String::class
                // With type fixed to String::class, the body is taken as its text; a null result
                // becomes a parse error.
                val value: Any? = when (type) {
                    HttpResponse::class -> response as String
                    HttpResponseBody::class -> response.body as String
                    String::class -> response.body.string
                    ByteArray::class -> response.body.readBytes() as String
                    InputStream::class -> response.body.stream as String
                    ParsedResponse::class -> {
                        response.body.string
                        throw PvHttpParseException(
                            PvHttpException.CODE_PARSE_NO_GENERIC_TYPE,
                            "reified\u65e0\u6cd5\u4fdd\u7559\u5d4c\u5957\u8303\u578b\uff0c\u5fc5\u987b\u6307\u5b9atype\u65b9\u53ef\u89e3\u6790\u6570\u636e\uff0c\u6216\u4f7f\u7528httpGeneric\u51fd\u6570\u8bf7\u6c42\u63a5\u53e3"
                        ).attachResponse(response)
                    }
                    else -> getHttp().fromJson<String>(response.body.string, String::class.java)
                }
                (value ?: throw PvHttpParseException(
                    PvHttpException.CODE_PARSE_ERROR,
                    "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull"
                ).attachResponse(response)) as String
            }
            val parsed = ParsedResponse<ZenraRioContentStore>(body, ZenraRioContentStore::class.java)
            parsed.response = response
            parsed.getBodyOrThrow()
        }
        return result.fold(
            onSuccess = { response ->
                val list = response.toSeriesList("for you").filter { it.episodes.isNotEmpty() }
                if (params.key.isNullOrEmpty()) {
                    // Only the first page preloads, using the first series and the order of its
                    // first episode.
                    list.firstOrNull()?.let { series ->
                        series.episodes.firstOrNull()?.let { first ->
                            PvLordeRexEpisodesViewModel.preload(series, first.order)
                        }
                    }
                }
                list.forEach { series -> series.refreshStatus() }
                LoadResult.Page(list, prevKey = null, nextKey = response.feed)
            },
            onFailure = { throwable ->
                LoadResult.Error(throwable)
            }
        )
    }

    /**
     * Refresh always restarts from the empty key, so it is treated as a first page and preloads
     * again.
     */
    override fun getRefreshKey(state: PagingState<String, PvLordeRex>): String = ""

    private fun addFeedParams(params: LoadParams<String>, builder: HttpRequestBuilder) {
        // A null key is sent as an empty feed parameter.
        builder.setParams(mapOf("feed" to params.key.orEmpty()))
    }

    companion object
}
