/*
 * Turns an InputStream into a Ktor ByteReadChannel by wrapping it as a source that a
 * RawSourceChannel reads on the given coroutine context.
 */
package bytechannel

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.RawSourceChannel
import java.io.InputStream
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import objectpool.BufferPools
import objectpool.ObjectPool
import streams.asSource

public fun InputStream.toByteReadChannel(
    context: CoroutineContext,
    pool: ObjectPool<ByteBuffer>
): ByteReadChannel {
   return RawSourceChannel(this.asSource(), context)
}

/**
 * Defaults to Dispatchers.IO, so the blocking stream reads run on the IO dispatcher.
 */
@JvmName("toByteReadChannelWithArrayPool")
public fun InputStream.toByteReadChannelWithArrayPool(
    context: CoroutineContext = Dispatchers.IO,
    pool: ObjectPool<ByteArray> = BufferPools.byteArrayPool()
): ByteReadChannel {
    return RawSourceChannel(this.asSource(), context)
}
