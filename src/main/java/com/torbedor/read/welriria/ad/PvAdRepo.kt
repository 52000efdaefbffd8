/*
 * Sends three backend calls for ad rewards, ad strategy configuration and task reporting. Each
 * method builds its request through a small wrapper, fetches it, and then on Dispatchers.IO turns
 * a status of 400 or more into PvHttpResponseException and a missing body string into
 * PvHttpParseException. The raw body is then wrapped in ParsedResponse, with the fetched response
 * attached to it. The reward and report calls log any failure and return null. The strategy call
 * hands failures back inside its Result.
 */
package com.torbedor.read.welriria.ad

import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import ad.config.AdConfigList
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PvAdRepo {

    /**
     * Posts strategy_id and the current account name, and returns the body string. The account
     * lookup runs inside runCatching, so an exception from requireAccount also ends as null.
     */
    suspend fun adReward(adId: String): String? {
        val url = getHttp().getHostPath() + "/welfare/open/ad/reward"
        return runCatching {
            val response = getFetcher().fetch(
                AdRewardRequest(
                    url = url
                ) {
                    setMethod(Method.POST)
                    setPostBody(mutableMapOf<String, String>().apply {
                        put("strategy_id", adId)
                        put("user_name", requireAccount().name)
                    })
                }
            )
            val body = withContext(Dispatchers.IO) {
                // Only codes of 400 or more count as errors. For example, 404 raises
                // PvHttpResponseException carrying 404, while a 3xx response goes on to the body
                // check.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                // A 2xx response with no body string still fails, with CODE_PARSE_ERROR (-1).
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            // This reads the .body field instead of calling getBodyOrThrow(), which
            // getAdStrategyV2 uses.
            ParsedResponse<String>(body, String::class.java).also {
                it.response = response
            }.body
        }.onFailure {
            // Failures are only logged at debug level. Callers get the same null for an HTTP
            // error, a missing body or a failed account lookup.
            PvLOG.logDebug("PvAdRepo", "getHistoryData: ${it.message}")
        }.getOrNull()
    }

    /**
     * There is no onFailure here, so HTTP, parse and getBodyOrThrow() errors all reach the caller
     * as a failed Result. The flag is sent through setParams rather than as a post body.
     */
    suspend fun getAdStrategyV2(): Result<AdConfigList> {
        val url = getHttp().getHostPath() + "/shorts/open/marketing/ad_list_v2"
        return runCatching {
            val response = getFetcher().fetch(
                AdStrategyRequest(
                    url = url
                ) {
                    //是否返回多轮配置列表
                    setParams(mutableMapOf<String, String>().apply {
                        put("use_multi_round", "true")
                    })
                }
            )
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            ParsedResponse<AdConfigList>(body, AdConfigList::class.java).also {
                it.response = response
            }.getBodyOrThrow()
        }
    }

    /**
     * Posts the action type and the task and sub-task ids, and returns the body string or null.
     * The error handling matches adReward.
     */
    suspend fun taskReport(actionType: String , task_id: String , sub_task_id: String ): String? {
        val url = getHttp().getHostPath() + "/welfare/open/task/report"
        return runCatching {
            val response = getFetcher().fetch(
                TaskReportRequest(
                    url = url
                ) {
                    setMethod(Method.POST)
                    setPostBody(mutableMapOf<String, String>().apply {
                        put("action_type", actionType)
                        put("task_id", task_id)
                        put("sub_task_id", sub_task_id)
                    })
                }
            )
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            ParsedResponse<String>(body, String::class.java).also {
                it.response = response
            }.body
        }.onFailure {
            PvLOG.logDebug("PvAdRepo", "getHistoryData: ${it.message}")
        }.getOrNull()
    }

    /**
     * The URL is set before the caller's block runs, so a setUrl call inside the block would
     * replace it. The three wrapper classes share identical bodies.
     */
    private class AdStrategyRequest(
        private val url: String,
        private val block: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(requestBuilder: HttpRequestBuilder) {
            requestBuilder.setUrl(url)
            block(requestBuilder)
        }
    }

    private class AdRewardRequest(
        private val url: String,
        private val block: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(requestBuilder: HttpRequestBuilder) {
            requestBuilder.setUrl(url)
            block(requestBuilder)
        }
    }

    private class TaskReportRequest(
        private val url: String,
        private val block: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(requestBuilder: HttpRequestBuilder) {
            requestBuilder.setUrl(url)
            block(requestBuilder)
        }
    }

    companion object
}
