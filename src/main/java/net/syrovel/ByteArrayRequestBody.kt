/*
 * Sends a fixed byte array as an OkHttp request body of the given media type, reporting the array
 * size as its length and writing the whole array in one call.
 */
package net.syrovel

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * ✅ 自定义 RequestBody，使用 byte[] 作为 postBody
 */
internal class ByteArrayRequestBody(val postBody: ByteArray, private val contentType: MediaType) : RequestBody() {
    override fun contentLength(): Long = postBody.size.toLong()
    override fun contentType(): MediaType = contentType
    override fun writeTo(sink: BufferedSink) {
        sink.write(postBody, 0, postBody.size)
    }

}
