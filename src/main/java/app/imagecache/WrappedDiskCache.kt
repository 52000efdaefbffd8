/*
 * Glide DiskCache that passes get, put, delete and clear straight to the wrapped delegate and adds
 * no behavior of its own.
 */
package app.imagecache

import android.content.Context
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

class WrappedDiskCache(
    private val delegate: DiskCache, private var context: Context,
) : DiskCache {
    /**
     * A cache miss comes back as the delegate's null.
     */
    override fun get(key: Key?): File? {
       return delegate.get(key)
    }

    override fun put(key: Key?, writer: DiskCache.Writer?) {
        delegate.put(key, writer)
    }

    override fun delete(key: Key?) {
        delegate.delete(key)
    }

    override fun clear() {
        delegate.clear()
    }
}
