/*
 * Fetches cashier list data from the trade/open/trial/cashier_list endpoint and returns a
 * PvCashierListResult, or null on any failure. getCashierListData wraps the URL and
 * putCashierParams in a CashierRequestBuilder and hands it to the shared fetcher. The response
 * body is read on Dispatchers.IO. A code of 400 or above, or a null body, raises an exception.
 * That exception, like any other Throwable, is logged and turned into null.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew

import cashier.PvCashierListResult
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.grade.model.CommonPrefs

/**
 * 收银台数据仓库
 */
class PvHalfScreenPayRepo {

    /**
     * A function object, so it can be passed where a (HttpRequestBuilder) -> Unit is expected; the
     * URL is set before block runs, so block could still replace it.
     */
    class CashierRequestBuilder(
        private val url: String,
        private val block: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(builder: HttpRequestBuilder) {
            builder.apply {
                setUrl(url)
                block()
            }
        }
    }

    // 获取收银台数据
    suspend fun getCashierListData(
        position: String?,
        ixdaTraId: String?,
        episodeId: String?,
        episode_order: String?,
        startOrder: String?,
        method: String?,
        putUserByDrama: String?
    ): PvCashierListResult? {
        return try {
            // fetch is called in the caller's coroutine context; only the body read below is moved
            // to Dispatchers.IO.
            val response = getFetcher().fetch(
                CashierRequestBuilder(getHttp().getHostPath() + "/trade/open/trial/cashier_list") {
                    putCashierParams(
                        position,
                        ixdaTraId,
                        episodeId,
                        episode_order,
                        startOrder,
                        method,
                        putUserByDrama,
                        this
                    )
                }
            )
            ParsedResponse<PvCashierListResult>(
                origin = withContext(Dispatchers.IO){
                    // Any code below 400 counts as success: 302 goes on to read the body, while
                    // 404 throws PvHttpResponseException with the response attached.
                    if (response.code < 400) {
                        response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                    } else {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                },
                type = PvCashierListResult::class.java
            ).also {
                // The raw response is attached to the parsed result before getBodyOrNull runs.
                it.response = response
            }.getBodyOrNull()
        } catch (e: Throwable) {
            // Any failure, from the request through parsing, ends up here; only the message is
            // logged, and the caller gets null.
            PvLOG.logDebug("HalfScreenPay_Repo", "getCashierListData: ${e.message}")
            null
        }
    }

    private fun putCashierParams(
        position: String?,
        ixdaTraId: String?,
        episodeId: String?,
        episodeOrder: String?,
        startOrder: String?,
        method: String?,
        putUserByDrama: String?,
        builder: HttpRequestBuilder
    ) {
        // Null values are dropped, so method = null leaves "method" out entirely; end_order
        // repeats episodeOrder, so the range runs from startOrder to episodeOrder.
        builder.setParams(
            mutableMapOf(
                "position" to position,
                "short_play_id" to ixdaTraId,
                "episode_id" to episodeId,
                "episode_order" to episodeOrder,
                "start_order" to startOrder,
                "end_order" to episodeOrder,
                "method" to method,
                "put_user" to run {
                    // put_user is never null, so it is always sent, as "1" or "0" depending on
                    // CommonPrefs.isDramaVideoEnabled.
                    if (CommonPrefs.isDramaVideoEnabled(false)) {
                        "1"
                    } else {
                        "0"
                    }
                },
                "put_user_by_drama" to putUserByDrama,
            ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
        )
    }

    companion object
}
