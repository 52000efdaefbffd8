/*
 * Reports a device push token to the server and reports failures only through the log. It builds a
 * POST to the host's /push/open/token path with a TokenRequestConfigurer, which sets the URL and
 * then runs configureUploadRequest to add the method and form fields. The HTTP status, the body
 * and the payload's business code are checked in turn, and any failure is thrown. Every exception
 * is caught at the end.
 */
package com.torbedor.read.welriria.push.impl

import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.Method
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

/**
 * 真正的token上报操作
 */
suspend fun doRealUploadPushToken(token: String) {
    try {
        // 请求
        val url = getHttp().getHostPath().plus("/push/open/token")
        // The configurer sets the URL before running the lambda, so configureUploadRequest only
        // needs to set the method and the body.
        val response = getFetcher().fetch(TokenRequestConfigurer(url) {
            configureUploadRequest(token, it)
        })

        // 校验状态码并读取响应体
        val body = withContext(Dispatchers.IO) {
            // A status of 400 or higher, such as 404 or 500, fails before the body is read; 399
            // and below go on to body parsing.
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
            }
            // A null body is treated as a parse failure with CODE_PARSE_ERROR (-1).
            response.body.string
                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
        }

        // 解析返回结果
        val parsed = ParsedResponse<String>(body, String::class.java)
        parsed.response = response
        // Even with HTTP 200, a non-zero code in the payload fails, and it carries the server's
        // own code and message.
        if (parsed.code != 0) throw PvHttpParseException(parsed.code, parsed.message).attachResponse(response)

        PvLOG.logDebug("push_", "uploadPushToken success")
    } catch (e: Exception) {
        // Callers never see an upload failure; this log entry is its only trace.
        PvLOG.logErrorWithThrowable("push_", "上报请求异常", e)
    }
}

/**
 * Builds the form body with the token, the current account name and the cached install package
 * name as string fields.
 */
private fun configureUploadRequest(
    token: String,
    fetch: HttpRequestBuilder,
) {
    fetch.setMethod(Method.POST)
    val param: MutableMap<String, String> = mutableMapOf()
    param["device_token"] = token
    param["user_id"] = requireAccount().name
    param["channel_id"] = InstallSourceUtil.cachedPackageName
    fetch.setPostBody(param)
}
