/*
 * Builds Glide's disk cache from the preferred factory, falls back to the internal cache factory,
 * and wraps the result in WrappedDiskCache.
 */
package app.imagecache

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory

class WrappedDiskCacheFactory(
    externalCacheDiskCacheFactory: ExternalPreferredCacheDiskCacheFactory,

private var context: Context
) :
    DiskCache.Factory {



    /**
     * When non-null, this takes precedence over externalFactory, but this class never assigns it.
     */
    private var internalFactory: InternalCacheDiskCacheFactory? = null
    private var externalFactory: ExternalPreferredCacheDiskCacheFactory? =
        externalCacheDiskCacheFactory

    override fun build(): DiskCache? {
        var theDiskCache: DiskCache? = null
        if (internalFactory != null) {
            theDiskCache = internalFactory!!.build()
        } else if (externalFactory != null) {
            theDiskCache = externalFactory!!.build()
        }
        // Reached when the chosen factory returns null.
        if (theDiskCache == null) {
            theDiskCache = InternalCacheDiskCacheFactory(context).build()
        }
        // If the fallback also returns null, the !! throws a NullPointerException.
        return WrappedDiskCache(theDiskCache!!, context)
    }
}
