/*
 * Fetches one page of tag-aggregated short plays over HTTP and turns it into a paging result.
 * loadTagChannelShortPlays builds the URL from the host path and sends a UrlRequest through the
 * fetcher. On the IO dispatcher it rejects error status codes and null bodies, then parses the
 * body string into PvTagChannelPageBody and logs the page. Any exception is logged and rethrown to
 * the caller.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import bean.PvTagChannelPageBody
import app.paging.PvTagChannelPageResult

/**
 * 标签频道页仓库，负责从网络获取标签聚合短剧列表。
 */
class PvTagChannelRepository {

    companion object {
        private const val TAG = "PvTagChannelRepository"
    }

    /**
     * 加载标签频道短剧列表。
     *
     * @param contentTag 标签名称
     * @param sortedType 排序类型
     * @param cursor 分页游标，为null时传空字符串
     * @return 分页结果，包含短剧列表、下一页游标和是否有更多数据
     * @throws Exception 请求失败时抛出异常
     */
    suspend fun loadTagChannelShortPlays(
        contentTag: String,
        sortedType: String,
        cursor: String?
    ): PvTagChannelPageResult {
        try {
            val baseUrl = getHttp().getHostPath()
            val url = "$baseUrl/shorts/open/tag_aggregate/page"
            // The keys are the server's query names, and the page size is fixed at 20 per request.
            val params = mutableMapOf<String, String>(
                "content_tag" to contentTag,
                "sort_field" to sortedType,
                "cursor" to (cursor ?: ""),
                "page_size" to "20"
            )
            // UrlRequest sets the URL on the builder first and then applies these params.
            val request = UrlRequest(url) {
                setParams(params)
            }
            val response = getFetcher().fetch(request)
            val resp = withContext(Dispatchers.IO) {
                // Any status of 400 or above throws PvHttpResponseException with the response
                // attached. For example, 404 gives "http code == 404", while 2xx and 3xx codes
                // pass through.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                // A null body string becomes PvHttpParseException with CODE_PARSE_ERROR (-1), so parsing never
                // receives null.
                return@withContext response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val parsedResponse = ParsedResponse<PvTagChannelPageBody>(resp, PvTagChannelPageBody::class.java)
            // The raw response is attached to the parsed result before its body is read.
            parsedResponse.response = response
            val body = parsedResponse.getBodyOrThrow()
            
            PvLOG.logInfo(TAG, "loadTagChannelShortPlays: contentTag: $contentTag \n" +
                    "- sortedType: $sortedType\n" +
                    "- cursor: $cursor\n" +
                    "- nextCursor: ${body?.nextCursor}\n" +
                    "- hasMore: ${body?.hasMore}\n" +
                    "- data size: ${body?.shortPlays?.size}")
            
            // A null body or missing fields fall back to an empty list, an empty cursor and
            // hasMore false, so the caller gets a finished page instead of null.
            return PvTagChannelPageResult(
                data = body?.shortPlays ?: listOf(),
                nextCursor = body?.nextCursor ?: "",
                hasMore = body?.hasMore ?: false
            )
        } catch (e: Exception) {
            // The error is logged here and then rethrown unchanged, so the caller still has to
            // handle it.
            PvLOG.logErrorWithThrowable(TAG, "loadTagChannelShortPlays error: ${e.message}", e)
            throw e
        }
    }
}
