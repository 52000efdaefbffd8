/*
 * Loads a cursor-paged list of short items from the VIP center "more" endpoint and publishes it
 * through the two LiveData fields. Each call runs on the IO dispatcher. It sends the cursor and a
 * page size of 10, rejects error statuses and empty bodies, and parses the JSON into the page
 * bean. It then either replaces or extends the current list. The cursor field carries the
 * next-page token between calls, so a load-more call depends on an earlier successful load.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zenrario.ZenraRioLocalIxdaTra
import bean.PvVipBenefitsLordeRexPageBean as VipBenefitsPageBean
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PvVipBenefitsLordeRexViewModel : ViewModel() {

    val items = MutableLiveData<List<ZenraRioLocalIxdaTra>>()
    val hasMore = MutableLiveData<Boolean>()

    /**
     * Empty until a page returns a next cursor, and reset to empty whenever a response lacks one.
     */
    private var cursor : String = ""

    fun loadPageData(isRefresh : Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = getHttp().getHostPath() + "/shorts/open/vipcenter/more"
                val params = mutableMapOf<String, String>()
                // A refresh sends an empty cursor to restart from the first page; a load-more
                // sends the token stored by the previous response.
                params["cursor"] = if (isRefresh) "" else cursor
                params["page_size"] = "10"
                val fetcher = getFetcher()
                val response = fetcher.fetch(PageFetchConfigurer(url) { applyParams(params, it) })
                val json = withContext(Dispatchers.IO) {
                    // Any status of 400 or above becomes an exception carrying the response, so it
                    // ends up in the catch block below.
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR,"PvHttpResponse 解析结果为null").attachResponse(response)
                }

                var vipBenefitsPageParams: VipBenefitsPageBean? = ParsedResponse<VipBenefitsPageBean>(
                    json,
                    VipBenefitsPageBean::class.java
                ).apply { this.response = response }.getBodyOrThrow()


                // Example: with 20 items shown, a refresh returning 10 posts those 10, while a
                // load-more returning 10 posts 30.
                val list = mutableListOf<ZenraRioLocalIxdaTra>()
                if (isRefresh) {
                    // An empty refresh keeps the items already shown
                    if (vipBenefitsPageParams?.shortPlayerList?.isEmpty() == true && items.value?.isNotEmpty() == true) {
                        list.addAll(items.value ?: emptyList())
                    }
                } else {
                    list.addAll(items.value ?: emptyList())
                }
                // The cursor is stored before the list is posted, so the next load-more asks for
                // the page after this one.
                cursor = vipBenefitsPageParams?.page?.nextCursor ?: ""
                vipBenefitsPageParams?.shortPlayerList?.let { list.addAll(it) }
                items.postValue(list)
                // Posts false when the page object or its flag is missing.
                hasMore.postValue(vipBenefitsPageParams?.page?.hasMore == true)

            } catch (e: Exception) {
                // On any failure the current list, or an empty one, is posted again so observers
                // still get an update; hasMore is left unchanged.
                items.postValue(items.value ?: emptyList())
            }
        }
    }

    private fun applyParams(params: Map<String, String>, request: HttpRequestBuilder) { request.setParams(params) }

    /**
     * Sets the URL before running the block, so parameters are applied to a request that already
     * has its target.
     */
    private class PageFetchConfigurer(
        private val url: String,
        private val block: (HttpRequestBuilder) -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(request: HttpRequestBuilder) {
            request.setUrl(url)
            block(request)
        }
    }

}
