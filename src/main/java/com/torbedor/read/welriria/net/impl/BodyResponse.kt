/*
 * Wraps a possibly null OkHttp ResponseBody as an HttpResponseBody, reading it as text, a stream
 * or bytes. Reading it as text logs the result, prefixed with the request id and URL path, when
 * debug is on.
 */
package com.torbedor.read.welriria.net.impl

import android.util.Log
import app.net.http.HttpResponseBody
import java.io.InputStream
import okhttp3.Request
import okhttp3.ResponseBody

class BodyResponse(private val request:Request,private val body: ResponseBody?) : HttpResponseBody {
    override val string: String?
        get() {
            // OkHttp bodies can be read only once, so calling string, stream or readBytes again on
            // one response reads an already-consumed body.
            val body = body?.string()
            return if (body != null) {
                if (NetConfig.isDebugEnable()) {
                    NetConfig.log(
                        Log.INFO,
                        NetConfig.getLogTag(),
                        String.format("【%s】%s %s",with(PvOkHttpBuilder) { request.getRequestId() },request.url.toUri().path,"网络请求结果:$body")
                    )
                }
                body
            } else null
        }

    override val stream: InputStream?
        get() = body?.byteStream()

    override fun readBytes(): ByteArray? {
        return body?.bytes()
    }
}
