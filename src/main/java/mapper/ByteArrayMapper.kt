/*
 * Wraps a byte array in a ByteBuffer that shares, not copies, its storage.
 */
package mapper

import request.Options
import java.nio.ByteBuffer

class ByteArrayMapper : Mapper2<ByteArray, ByteBuffer> {

    override fun map(data: ByteArray, options: Options): ByteBuffer {
        return ByteBuffer.wrap(data)
    }

}
