/*
 * Loads three payloads for the mine page over HTTP: activity entry info for an act id, wallet
 * asset info, and recovery status for the current account. Each method builds a request through
 * getFetcher(). On Dispatchers.IO it then rejects the response or takes its body string, and wraps
 * that string in a ParsedResponse for the target class. getActEnter and getRecoveryStatus run
 * inside runCatching and unwrap with getBodyOrThrow, so their failures come back as
 * Result.failure. getMineAssetInfo instead lets exceptions reach the caller and returns the
 * ParsedResponse without unwrapping it.
 */
package com.torbedor.read.welriria.mine.ui.fragment.mine

import app.api.PvApiUrls
import app.base.BaseRepository
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.user.session.PvMineActEnter
import app.user.session.PvRecoveryStatusInfo
import app.user.session.PvRemote
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 功能：我的页网络数据源，仅负责请求与解析，不持有 Android 依赖。
 */
class PvMineRepository : BaseRepository() {

    /**
     * The actId goes out as the act_id param; runCatching also turns exceptions from fetch itself
     * into Result.failure.
     */
    suspend fun getActEnter(actId: String): Result<PvMineActEnter> {
        val url = PvApiUrls.activityInfoUrl
        return runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
                setParams(mutableMapOf("act_id" to actId))
            }
            // HTTP 状态码 >= 400 视为失败，否则取响应体字符串
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}")
                        .attachResponse(response)
                }
                // A null body becomes a parse exception with CODE_PARSE_ERROR (-1), never an empty string.
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                        .attachResponse(response)
            }
            // The raw response is attached before getBodyOrThrow, so the parsed object carries it;
            // a getBodyOrThrow failure becomes Result.failure.
            ParsedResponse<PvMineActEnter>(body, PvMineActEnter::class.java)
                .also { it.response = response }
                .getBodyOrThrow()
        }
    }

    /**
     * This method has no runCatching, so a status or null-body exception goes straight to the
     * caller.
     */
    @Throws(PvHttpException::class)
    suspend fun getMineAssetInfo(): ParsedResponse<PvRemote> {
        val url = PvApiUrls.walletUrl
        val response = getFetcher().fetch {
            setUrl(url)
        }

        val body = withContext(Dispatchers.IO) {
            // The bound is inclusive: 399 passes, while 404 throws with code 404 and the message
            // "http code == 404".
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == ${response.code}")
                    .attachResponse(response)
            }
            response.body.string
                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                    .attachResponse(response)
        }
        // getBodyOrThrow is not called here, so the caller must check the parsed result before
        // using its body.
        return ParsedResponse<PvRemote>(body, PvRemote::class.java).also { it.response = response }
    }

    suspend fun getRecoveryStatus(): Result<PvRecoveryStatusInfo> {
        val url = PvApiUrls.recoveryStatusUrl
        return runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
                // requireAccount() is called inside runCatching, so any exception it throws is
                // returned as Result.failure instead of propagating.
                setParams(mutableMapOf("usr" to requireAccount().name))
            }
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}")
                        .attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                        .attachResponse(response)
            }
            ParsedResponse<PvRecoveryStatusInfo>(body, PvRecoveryStatusInfo::class.java)
                .also { it.response = response }
                .getBodyOrThrow()
        }
    }
}
