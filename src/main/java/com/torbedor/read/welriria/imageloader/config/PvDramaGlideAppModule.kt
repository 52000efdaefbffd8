/*
 * Sets up Glide from ImageLoaderConfig. applyOptions sets the view tag id, disk and memory caches,
 * bitmap pool and default decode format. registerComponents swaps the network loader, adds SVG
 * support and runs any configured library modules. Glide reads the config during its
 * initialisation, so the config must be set before Glide is first used.
 */
package com.torbedor.read.welriria.imageloader.config

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.imagecache.WrappedDiskCacheFactory
import app.progress.DnsRegistry
import app.svg.SvgDecoder
import app.svg.SvgToPictureTranscoder
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.caverock.androidsvg.SVG
import resources.ImageLoaderIds
import java.io.InputStream

/**
 * Excluding the OkHttp library module stops it from registering its own loader, so only
 * registerComponents decides which client serves GlideUrl requests.
 */
@Excludes(
    OkHttpLibraryGlideModule::class
)
@GlideModule
class PvDramaGlideAppModule : AppGlideModule() {

    /**
     * Returning false makes Glide skip scanning the manifest for old-style modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide keeps its request on each view under this tag id, which leaves the view's plain
        // tag free.
        ViewTarget.setTagId(ImageLoaderIds.viewTargetTag)
        val path = ImageLoaderConfig.config.diskCachePath
        val factory = ExternalPreferredCacheDiskCacheFactory(
            context,
            ImageLoaderConfig.config.diskCacheSize.toLong()
        )
        builder.setDiskCache(WrappedDiskCacheFactory(factory, context))
        val calculator = MemorySizeCalculator.Builder(context)
            .build()
        // A positive configured size wins. Otherwise, for example with 0, the calculator's
        // device-based size is used.
        val cacheSize = if (ImageLoaderConfig.config.memoryCacheSize > 0) {
            ImageLoaderConfig.config.memoryCacheSize.toLong()
        } else {
            calculator.memoryCacheSize.toLong()
        }
        builder.setMemoryCache(LruResourceCache(cacheSize))
        // The bitmap pool always takes the calculator's size, whatever the config holds.
        builder.setBitmapPool(LruBitmapPool(calculator.bitmapPoolSize.toLong()))
        builder.setDefaultRequestOptions(
            RequestOptions()
                .format(
                    if (ImageLoaderConfig.config.decodeFormat == DecodeFormat.PREFER_RGB_565) {
                        DecodeFormat.PREFER_RGB_565
                    } else {
                        DecodeFormat.PREFER_ARGB_8888
                    }
                )
        )
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        val okHttpClient = DnsRegistry.okHttpClient()
        // When no client is available, Glide keeps its default GlideUrl loader.
        if (okHttpClient != null) {
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(okHttpClient)
            )
        }
        // Input streams are decoded to SVG, then transcoded to PictureDrawable for display.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgToPictureTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())

        //注册第三方注册的组件
        ImageLoaderConfig.config.libraryGlideModules?.forEach {
            // Library modules run last, so their registrations can replace the ones made above.
            it.registerComponents(context, glide, registry)
        }
    }
}
