/*
 * Fetches one page of short plays for a channel category. It builds a query map from the channel
 * key, sort field, cursor, a fixed page size of 20 and any filter selections. The request goes out
 * through CategoryRequestBlock, and httpGenericString reads the body, throwing on codes >= 400.
 * The body is then parsed into PvCategoryListBody and turned into a page result.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import app.net.http.HttpRequestBuilder
import app.net.http.ParsedResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.paging.PvCategoryPageResult
import bean.PvCategoryListBody
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import filter.PvFilterResult

/**
 * 频道分类剧场  数据仓库
 */
class PvCategoryRepository {
    private fun applyQueryParams(map: MutableMap<String?, String?>,requestBuilder: HttpRequestBuilder) {
        // Entries with a null key are dropped and null values are sent as empty strings, so a
        // first page with a null cursor still sends cursor as an empty value.
        requestBuilder.setParams(map.filterKeys { it != null }.mapKeys { it.key!! }.mapValues { it.value.orEmpty() })
    }
    suspend fun loadCategoryShortPlays(
        channelModel: PvLocalChannelItemModel,
        sectionCursor: String?,
        sortField:String, filter: PvFilterResult?
    ):PvCategoryPageResult{
        try {
            val url = getHttp().getHostPath() +  "/shorts/open/category_channel/page"
            val map = mutableMapOf<String?, String?>(
                "key" to channelModel.key,
                "sort_field" to sortField,
                "cursor" to sectionCursor,
                "page_size" to "20"
            )
            // Only complete selections are sent; an option without an id is skipped
            filter?.selections
                ?.filter { it.key != null && it.value != null }
                ?.forEach { (key, value) ->
                    if (key != null) {
                        // Selections are written after the base entries, so a selection keyed
                        // "sort_field" or "cursor" replaces that value.
                        value?.id?.let { map[key] = it }
                    }
                }
            val response = getFetcher().fetch(CategoryRequestBlock(url) { applyQueryParams(map, it) })
            val rawData = httpGenericString(response, false)
            val body =
                ParsedResponse<PvCategoryListBody>(
                    origin = rawData,
                    type = PvCategoryListBody::class.java
                ).apply {
                    this.response = response
                }.getBodyOrNull()
            PvLOG.logInfo("PvCategoryRepository","loadCategoryShortPlays: title: ${channelModel.title} - key: ${channelModel.key} " +
                    "\n- nextCursor:${body?.nextCursor}" +
                    "\n- sortField: $sortField" +
                    "\n- filter: $filter")
            // A null body yields an empty page with an empty cursor and hasMore false rather than
            // an error.
            return PvCategoryPageResult(data = body?.shortPlays.orEmpty(),nextCursor = body?.nextCursor.orEmpty(),hasMore = body?.hasMore == true)
        }catch (exception: Exception){
            PvLOG.logErrorWithThrowable("PvCategoryRepository","loadCategoryShortPlays error: ${exception.message}", exception)
            // Rethrown after logging, so callers still receive failures such as the response
            // exceptions from httpGenericString.
            throw exception
        }
    }

    private class CategoryRequestBlock(
        private val url: String,
        private val block: (HttpRequestBuilder) -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        /**
         * The URL is set before the wrapped block applies the query parameters.
         */
        override fun invoke(builder: HttpRequestBuilder) {
            builder.setUrl(url)
            block(builder)
        }
    }

    companion object
}
