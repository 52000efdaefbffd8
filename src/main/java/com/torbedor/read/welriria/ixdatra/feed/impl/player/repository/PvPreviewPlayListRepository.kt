/*
 * Fetches one page of the user's reserved preview items from the reservation list endpoint,
 * converts each usable entry to a preview item and returns it with a next cursor and a has-more
 * flag. getPreviewList builds the query map and passes a PreviewRequestConfigurer to the fetcher,
 * which sets the URL and then the params on the request builder. The status code and body are
 * checked on the IO dispatcher before parsing. Any exception is logged and rethrown.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import zenrario.PvReservedListBody
import app.paging.PvPreviewPlayListPageResult
import app.unlock.toPreviewItem
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PvPreviewPlayListRepository {
    private fun applyQueryParams(
        params: Map<String, String?>,
        builder: HttpRequestBuilder
    ) {
        // Null values, such as a missing cursor on the first page, are sent as empty strings
        // rather than dropped.
        builder.setParams(params.mapValues { it.value.orEmpty() })
    }

    @Throws(PvHttpException::class)
    suspend fun getPreviewList(sectionCursor: String?): PvPreviewPlayListPageResult {
        try {
            // The path is appended to the host path, so the host path must not already end with
            // it.
            val url = "${getHttp().getHostPath()}$PATH_SHORT_PLAY_LIST"
            val requestParams = mutableMapOf(
                "last_id" to sectionCursor,
                "page_size" to sPageSize.toString(),
            )
            val resp = getFetcher().fetch(
                PreviewRequestConfigurer(
                    url = url,
                    applyParams = { applyQueryParams(params = requestParams, builder = it) },
                ),
            )
            val parsedResp = ParsedResponse<PvReservedListBody>(
                origin = withContext(Dispatchers.IO) {
                    // Any status of 400 or above fails with the response attached; for example,
                    // 404 throws with the message "http code == 404".
                    if (resp.code >= 400) {
                        throw PvHttpResponseException(resp.code, "http code == ${resp.code}")
                            .attachResponse(resp)
                    } else {
                        // A null body string fails as a parse error with CODE_PARSE_ERROR (-1) rather than
                        // passing null to the parser.
                        resp.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null")
                            .attachResponse(resp)
                    }
                },
                type = PvReservedListBody::class.java
            )
                .apply { response = resp }
                .getBodyOrThrow()
            // Null entries and entries whose shortPlayer is null are removed before conversion,
            // and a null body or list gives an empty page.
            val pageResult = parsedResp?.list?.filter { it?.shortPlayer != null }?.mapNotNull {
                it?.let { item -> item.toPreviewItem() }
            } ?: emptyList()
            // A missing lastId becomes an empty cursor, and a missing hasMore is read as no
            // further pages.
            val lastId = parsedResp?.lastId ?: ""
            val hasMore = parsedResp?.hasMore ?: false
            return PvPreviewPlayListPageResult(data = pageResult, nextCursor = lastId, hasMore = hasMore)
        } catch (t: Exception) {
            // The exception is rethrown after logging, so callers still see the original failure.
            PvLOG.logErrorWithThrowable("PvPreviewPlayListRepository", "loadCategoryShortPlays error: ${t.message}", t)
            throw t
        }
    }

    companion object {
        private const val sPageSize = 20
        private const val PATH_SHORT_PLAY_LIST
                = "/shorts/open/reservation/my_list"
    }

    class PreviewRequestConfigurer(
        private val url: String,
        private val applyParams: (HttpRequestBuilder) -> Unit,
    ): (HttpRequestBuilder) -> Unit {
        /**
         * The URL is set before the params are applied to the same builder.
         */
        override fun invoke(request: HttpRequestBuilder) {
            request.setUrl(url)
            applyParams(request)
        }
    }
}
