/*
 * Reports to the server that notifications were turned on. It POSTs action_type
 * "open_notification" to the welfare task report path, then checks the HTTP status and reads the
 * body on the IO dispatcher, and finally parses the response envelope. On success it sets the
 * PushStorage flag and calls onResult(true). Any exception along the way is logged and ends in
 * onResult(false).
 */
package com.torbedor.read.welriria.push.impl

import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import push3.PushStorage

/**
 * The callback is optional and runs in the caller's coroutine context, not on the IO dispatcher.
 */
internal suspend fun uploadOpenNotificationPermission( onResult: ((Boolean) -> Unit)? = null ) {
    try {
        val response = getFetcher()
            .fetch(PermissionRequestConfigurer(
                getHttp().getHostPath() + "/welfare/open/task/report"
            ) {
                it.setMethod(Method.POST)
                it.setPostBody(mutableMapOf(
                    "action_type" to "open_notification"
                ))
            })
        // 在 IO 线程中校验状态码并读取响应体
        val result: String = withContext(Dispatchers.IO) {
            // Any status of 400 or above fails the call, while lower codes go on to body parsing.
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == ${response.code}")
                    .attachResponse(response)
            }
            // A null body string is turned into a parse exception that carries the response.
            response.body.string
                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
        }
        val parsedResponse = ParsedResponse<String>(result, String :: class.java)
        parsedResponse.response = response
        // A nonzero envelope code is treated as failure, using the server's own code and message.
        if (parsedResponse.code != 0) throw PvHttpParseException(parsedResponse.code, parsedResponse.message).attachResponse(response)
        // 成功后的处理逻辑
        PvLOG.logDebug("push_", "任务上报Notification Permission-->success")
        // 存储是否上报过打开应用权限的任务
        PushStorage.setUploadNotificationPermission(true)
        onResult?.invoke(true)
    } catch (e: Exception) {
        PvLOG.logErrorWithThrowable("push_", "上报请求异常", e)
        onResult?.invoke(false)
    }
}
