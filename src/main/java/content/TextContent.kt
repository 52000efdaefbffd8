/*
 * Wraps a string as byte-array content, encoding it once at construction.
 */
package content

import encoding.encodeText
import http.ContentType
import http.StatusCode
import http.charset

public class TextContent(
    private val text: String,
    override val contentType: ContentType,
    private val status: StatusCode? = null
) : OutgoingContent.ByteArrayContent() {
    private val bytes: ByteArray

    init {
        // The charset comes from the content type, else UTF-8.
        val charset = contentType.charset() ?: Charsets.UTF_8
        bytes = encodeText(text, charset)
    }

    override fun bytes(): ByteArray = bytes

    /**
     * Counts bytes, not characters: "é" in UTF-8 gives a length of 2.
     */
    override val contentLength: Long get() = bytes.size.toLong()

    override fun toString(): String = "TextContent[$contentType] \"${text.take(30)}\""
}
