/*
 * Loads the pay page's cashier data and the returning-user popup data over HTTP and wraps each
 * outcome in a Result. Each request first checks for a mock case, then fetches, rejects HTTP
 * errors and null bodies on the IO dispatcher, and parses the body into a typed model. Failures of
 * any step are logged and returned rather than thrown. The cashier request alone sends query
 * parameters, built from the page options.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.content.Context
import app.AppLaunchInfo
import cashier.PvCashierData
import cashier.PvReturningUsrPayData
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cashier.mock.CashierMockData
import app.cashier.mock.subscriptionLabel
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import pay.options.PvPayPageOptions
import pay.options.PvPayPageOptions.Companion.isFromPlayer
import app.grade.model.CommonPrefs

class PvNewCashierRepo {
    /**
     * Collects the parameters in a map that allows null values, then drops every null-valued
     * entry, so an option that is null is omitted from the request rather than sent empty.
     */
    private fun HttpRequestBuilder.fillCashierParams(options: PvPayPageOptions) {
        setParams(
            mutableMapOf(
                "position" to options.payPosition(),
                "short_play_id" to options.lordeRexId,
                "episode_id" to options.episodeId,
                "episode_order" to options.episodeOrder,
                "start_order" to options.startOrder,
                "end_order" to options.episodeOrder,
                "method" to options.subscriptionLabel(),
                "put_user" to if (AppLaunchInfo.application
                        .getSharedPreferences("dg_config", Context.MODE_PRIVATE)
                        .getBoolean("com.torbedor.read.welriria.put_user", false)
                    || CommonPrefs.isDramaVideoEnabled(false)
                ) "1" else "0"
            ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
        )
    }

    /**
     * A non-empty mock_case in the extra params skips the network entirely and returns mock data.
     */
    suspend fun requestCashierRouteData(
        options: PvPayPageOptions
    ): Result<PvCashierData> {
        val mockCase = options.extraParams["mock_case"]
        if (!mockCase.isNullOrEmpty()) {
            // Only "vip_error" produces a failure; every other non-empty value is passed to the
            // mock builder as a success.
            if (mockCase == "vip_error") {
                return Result.failure(Exception("Simulated mock network error"))
            }
            return Result.success(CashierMockData.buildMockCashier(mockCase))
        }
        // The VIP-benefits flag picks the endpoint; it also decides the "position" parameter
        // through payPosition.
        val url = if (options.isVipBenefits) {
            "${getHttp().getHostPath()}/trade/open/vip_center_new"
        } else {
            "${getHttp().getHostPath()}/trade/open/store/cashier"
        }
        // runCatching turns any exception from fetching, status checking or parsing into a failed
        // Result, which onFailure logs before it is returned.
        return runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
                fillCashierParams(options)
            }
            // A status code of 400 or higher throws before the body is read; a body that reads as
            // null throws a parse exception. Both carry the response attached.
            val body = withContext(Dispatchers.IO) {
                // HTTP error codes are reported as a response exception
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}")
                        .attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                        .attachResponse(response)
            }
            // The parsed value returned by getBodyOrThrow becomes the success value; anything it
            // throws becomes the failure.
            ParsedResponse<PvCashierData>(body, PvCashierData::class.java)
                .apply { this.response = response }
                .getBodyOrThrow()
        }.onFailure {
            PvLOG.logErrorWithThrowable(
                "cashier_repo",
                "【收银台】请求收银台数据失败",
                it
            )
        }
    }

    suspend fun requestReturnUsrGearData(
        mockCase: String?
    ): Result<PvReturningUsrPayData> {
        // Unlike the cashier request, only "cashier_with_returning_user" returns mock data here;
        // any other non-empty value falls through to the real request.
        if (!mockCase.isNullOrEmpty()) {
            when (mockCase) {
                "cashier_with_returning_user" ->
                    return Result.success(CashierMockData.buildReturningMock())
            }
        }

        val url = "${getHttp().getHostPath()}/trade/open/store/backflow_pop"
        return runCatching {
            // No parameters are set, so this request depends on nothing from the pay options.
            val response = getFetcher().fetch {
                setUrl(url)
            }
            val body = withContext(Dispatchers.IO) {
                // HTTP error codes are reported as a response exception
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}")
                        .attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                        .attachResponse(response)
            }
            ParsedResponse<PvReturningUsrPayData>(body, PvReturningUsrPayData::class.java)
                .apply { this.response = response }
                .getBodyOrThrow()
        }.onFailure {
            PvLOG.logErrorWithThrowable(
                "cashier_repo",
                "【收银台】请求 回流弹窗 数据失败",
                it
            )
        }
    }

    companion object {
        /**
         * VIP benefits take precedence over the player check. For example, an options object that
         * is both VIP benefits and from the player maps to "vip_center"; one that is neither maps
         * to "personal".
         */
        private fun PvPayPageOptions.payPosition(): String {
            return when {
                isVipBenefits -> "vip_center"
                isFromPlayer() -> "player"
                else -> "personal"
            }
        }
    }
}
