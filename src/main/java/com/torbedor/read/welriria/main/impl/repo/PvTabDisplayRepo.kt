/*
 * Requests the tab display settings from the server's shorts tab_display path on the IO dispatcher
 * and parses the body into PvTabDisplayData. Exceptions from the fetch and from checking or
 * parsing the response are logged and turn into a null result, so callers get either data or null.
 */
package com.torbedor.read.welriria.main.impl.repo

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
import welfare2.PvTabDisplayData

class PvTabDisplayRepo {

    companion object {
        private const val TAG = "Tab_display_repo"

    }

    /**
     * Only the fetch is inside this first try, and a failure here returns null from withContext at
     * once, so the parsing block never runs.
     */
    suspend fun requestTabDisplay(): PvTabDisplayData? = withContext(Dispatchers.IO) {
        val response = try {
            PvLOG.logInfo(TAG, "tab display 获取")
            val url:String = "${getHttp().getHostPath()}/shorts/open/tab_display"
            getFetcher().fetch ({
                setUrl(url)
            })
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "tab display Exception", e)
            return@withContext null
        }
        try {
            val originData = withContext(Dispatchers.IO) {
                // A code such as 404 throws here, and the catch below logs it and yields null.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                }
                response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val res = ParsedResponse<PvTabDisplayData>(originData, PvTabDisplayData::class.java)
            res.response = response
            PvLOG.logInfo(TAG, "tab display接口返回: ${res.origin}")
            // This value becomes the method's result; if it throws, the catch turns it into null.
            res.getBodyOrThrow()
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "tab display Exception", e)
            null
        }
    }
}
