/*
 * Models an outgoing body as one closed set of kinds: no body, bytes, a readable channel, a
 * channel writer, or a wrapper. Type, length and headers default to null, null and empty, and the
 * wrapper forwards all three.
 */
package content

import http.ContentType
import http.Headers
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel

public sealed class OutgoingContent {
    public open val contentType: ContentType?
        get() = null

    public open val contentLength: Long?
        get() = null

    public open val headers: Headers
        get() = Headers.Empty

    public abstract class NoContent : OutgoingContent()

    public abstract class ByteArrayContent : OutgoingContent() {
        public abstract fun bytes(): ByteArray
    }

    public abstract class ReadChannelContent : OutgoingContent() {
        public abstract fun readFrom(): ByteReadChannel
    }

    public abstract class WriteChannelContent : OutgoingContent() {
        public abstract suspend fun writeTo(channel: ByteWriteChannel)
    }

    public abstract class DelegatingContent protected constructor() : OutgoingContent() {

        /**
         * The subclass must set this before any forwarded property is read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var delegate: OutgoingContent
            protected set

        override val contentType: ContentType?
            get() = delegate.contentType

        override val contentLength: Long?
            get() = delegate.contentLength

        override val headers: Headers
            get() = delegate.headers
    }
}

/**
 * Unwraps delegating layers recursively, so a wrapper around a wrapper around NoContent still
 * counts as no content.
 */
public fun OutgoingContent.isNoContent(): Boolean = when (this) {
    is OutgoingContent.NoContent -> true
    is OutgoingContent.DelegatingContent -> delegate.isNoContent()
    else -> false
}
