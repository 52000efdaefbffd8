/*
 * Reads a response body as bytes or a string, either of which may throw IOException.
 */
package app.net.http

import java.io.IOException
import java.io.InputStream

interface HttpResponseBody {
    @Throws(IOException::class)
    fun readBytes(): ByteArray?
    val stream: InputStream?
    @get:Throws(IOException::class)
    val string: String?
}
