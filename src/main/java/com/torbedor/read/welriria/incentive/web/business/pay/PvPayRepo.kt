/*
 * Requests payment cashier data from two trade endpoints and returns the parsed result, or null on
 * any failure. Each public method follows the same path: it builds a URL from the current host
 * path, adds query parameters through a private builder extension, and fetches. It then checks the
 * status code and reads the body text on the IO dispatcher, and parses the text into the target
 * type. The only shared state is the log tag, so calls need no particular order.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import cashier.PvCashierListResult
import cashier.PvCashierRec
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

class PvPayRepo {
    companion object {
        private const val TAG = "PvPayRepo"
    }
    
    /**
     * Returns null instead of throwing, because every Throwable is caught. That includes the HTTP
     * and parse exceptions thrown inside withContext and whatever getBodyOrThrow throws.
     */
    suspend fun getCashierForRec(
        scene: String,
        putSP: String,
        ixdaTraId: String?,
        episodeOrder: String?,
        lastShowReqId: String?
    ): PvCashierRec? {
        val requestUrl = getHttp().getHostPath() + "/trade/open/cashier_recommend"
        return try {
            val response = getFetcher().fetch {
                setUrl(requestUrl)
                applyRecommendParams(scene, ixdaTraId, episodeOrder, lastShowReqId, putSP)
            }

            // 状态码 >= 400 视为失败，否则在 IO 线程读取响应体文本
            val body = withContext(Dispatchers.IO) {
                // An exception thrown here leaves withContext and goes straight to the catch
                // block, so the body is never read for a status of 400 or higher.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                // A null body text becomes a parse exception with CODE_PARSE_ERROR (-1). It is caught below like
                // any other failure.
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }

            // The raw response is attached to the parsed wrapper before getBodyOrThrow is called,
            // and any exception that call throws is handled by the same catch.
            ParsedResponse<PvCashierRec>(body, PvCashierRec::class.java)
                .apply { this.response = response }
                .getBodyOrThrow()
        } catch (e: Throwable) {
            // Failures here are logged at error level with the throwable, while getCashierListData
            // logs only the message at debug level.
            PvLOG.logErrorWithThrowable(TAG, "获取推荐收银台失败，场景: $scene", e)
            null
        }
    }

    /**
     * putUserByDrama defaults to "1", so put_user_by_drama is sent unless the caller passes null
     * explicitly.
     */
    suspend fun getCashierListData(
        position: String?,
        ixdaTraId: String? = null,
        episodeId: String? = null,
        episodeOrder: String? = null,
        startOrder: String? = null,
        method: String? = null,
        putUserByDrama: String? = "1"
    ): PvCashierListResult? {
        // Only an exact "vip_center" selects the member-centre endpoint, and a null position falls
        // through to cashier_list. Both endpoints get the same parameter set.
        val requestUrl = if (position == "vip_center") {
            // 会员获取中心
            getHttp().getHostPath() + "/trade/open/vip_center_new"
        } else {
            getHttp().getHostPath() + "/trade/open/cashier_list"
        }
        return try {
            val response = getFetcher().fetch {
                setUrl(requestUrl)
                applyCashierListParams(
                    position = position,
                    ixdaTraId = ixdaTraId,
                    episodeId = episodeId,
                    episodeOrder = episodeOrder,
                    startOrder = startOrder,
                    method = method,
                    putUserByDrama = putUserByDrama
                )
            }

            // 状态码 >= 400 视为失败，否则在 IO 线程读取响应体文本
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }

            ParsedResponse<PvCashierListResult>(body, PvCashierListResult::class.java)
                .apply { this.response = response }
                .getBodyOrThrow()

        } catch (e: Throwable) {
            // Only e.message is logged, so the stack trace of the failure is not recorded.
            PvLOG.logDebug(TAG, "getCashierListData: ${e.message}")
            null
        }
    }


    /**
     * Values start out nullable, and entries with null values are dropped before setParams, so
     * missing arguments leave their keys out. For example, if ixdaTraId and lastShowReqId are
     * null, only scene, episode_order, put_sp and put_user are sent.
     */
    private fun HttpRequestBuilder.applyRecommendParams(
        scene: String,
        ixdaTraId: String?,
        episodeOrder: String?,
        lastShowReqId: String?,
        putSP: String
    ) {
        // put_user is always present, as "1" or "0". It is read from CommonPrefs each time a
        // request is built.
        setParams(mutableMapOf(
            "scene" to scene,
            "short_play_id" to ixdaTraId,
            "episode_order" to episodeOrder,
            "last_req_id" to lastShowReqId,
            "put_sp" to putSP,
            "put_user" to if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0"
        ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }

    /**
     * episodeOrder fills both episode_order and end_order. For example, startOrder "3" with
     * episodeOrder "10" sends start_order=3, end_order=10 and episode_order=10. Null arguments are
     * dropped here too.
     */
    private fun HttpRequestBuilder.applyCashierListParams(
        position: String?,
        ixdaTraId: String?,
        episodeId: String?,
        episodeOrder: String?,
        startOrder: String?,
        method: String?,
        putUserByDrama: String?
    ) {
        // 收银台接口参数
        setParams(mutableMapOf(
            "position" to position,
            "short_play_id" to ixdaTraId,
            "episode_id" to episodeId,
            "episode_order" to episodeOrder,
            "start_order" to startOrder,
            "end_order" to episodeOrder,
            "method" to method,
            "put_user" to if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0",
            "put_user_by_drama" to putUserByDrama,
        ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }

}
