/*
 * Fetches search data from three endpoints under the HTTP host path: the default search entry,
 * paged results for a keyword, and suggestions for a keyword. Each suspend method moves to the IO
 * dispatcher, builds the URL and any query parameters, fetches, rejects status codes of 400 and
 * above, reads the body as text, and parses it into its bean through ParsedResponse. Anything
 * thrown along that path ends in a null return, so callers see no difference between a network,
 * status or parse failure. The class keeps no state, so the methods may be called in any order or
 * at the same time.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import search.bean.SearchEntryBean
import search.bean.SearchResultBean
import search.bean.SearchSuggestBean
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PvSearchRepository {

    /**
     * Takes no parameters; the entry endpoint is fetched with only its URL, and the result is the
     * parsed entry bean or null.
     */
    suspend fun getSearchDefault(): SearchEntryBean? = withContext(Dispatchers.IO) {
        val path = getHttp().getHostPath() + "/shorts/open/search/entry"
        try {
            val response = getFetcher().fetch {
                setUrl(path)
            }
            val text = withContext(Dispatchers.IO) {
                // Error status codes are turned into exceptions before the body is read
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                val body: String? = response.body.string
                // A missing body is reported as a parse error with CODE_PARSE_ERROR (-1), so it is kept apart
                // from HTTP status errors, which carry the server's code.
                body ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
            }
            // The raw response is attached before unwrapping, and whatever getBodyOrThrow throws
            // is caught below and becomes null.
            ParsedResponse<SearchEntryBean>(text, SearchEntryBean::class.java).apply { this.response = response }.getBodyOrThrow()
        } catch (_: Throwable) {
            null
        }
    }


    suspend fun getSearchResult(
        pageIndex: Int,
        loadSize: Int,
        key: String
    ): SearchResultBean? = withContext(Dispatchers.IO) {
        val path = getHttp().getHostPath() + "/shorts/open/search/result"
        // Paging values are sent as decimal strings, so pageIndex 2 with loadSize 20 becomes
        // page_num "2" and page_size "20"; the keyword is passed as given.
        val searchParams = mutableMapOf(
            "keyword" to key,
            "page_num" to pageIndex.toString(),
            "page_size" to loadSize.toString()
        )
        try {
            val response = getFetcher().fetch {
                setUrl(path)
                setParams(searchParams)
            }
            val text = withContext(Dispatchers.IO) {
                // Error status codes are turned into exceptions before the body is read
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                val body: String? = response.body.string
                body ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
            }
            // Parsing targets SearchResultBean; a failure here returns null just like a failed
            // request.
            ParsedResponse<SearchResultBean>(text, SearchResultBean::class.java).apply { this.response = response }.getBodyOrThrow()
        } catch (_: Throwable) {
            null
        }
    }

    suspend fun getSearchSuggest(
        key: String
    ): SearchSuggestBean? = withContext(Dispatchers.IO) {
        // The keyword is logged at debug level before each suggestion request.
        PvLOG.logDebug("PvSearchRepository", "getSearchSuggest key = $key")
        val path = getHttp().getHostPath() + "/shorts/open/search/suggest"
        // Suggestions take only the keyword, with no paging parameters.
        val searchParams = mutableMapOf(
            "keyword" to key
        )
        try {
            val response = getFetcher().fetch {
                setUrl(path)
                setParams(searchParams)
            }
            val text = withContext(Dispatchers.IO) {
                // Error status codes are turned into exceptions before the body is read
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                val body: String? = response.body.string
                body ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
            }
            // Same unwrapping as the other two methods, here into SearchSuggestBean.
            ParsedResponse<SearchSuggestBean>(text, SearchSuggestBean::class.java).apply { this.response = response }.getBodyOrThrow()
        } catch (_: Throwable) {
            null
        }
    }
}
