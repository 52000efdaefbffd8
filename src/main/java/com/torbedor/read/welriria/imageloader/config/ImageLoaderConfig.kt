/*
 * Holds a single process-wide image loader configuration that the Glide app module reads. The
 * property can only be reassigned inside this object, and @Volatile makes a new instance visible
 * across threads.
 */
package com.torbedor.read.welriria.imageloader.config

import android.content.Context
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.LibraryGlideModule
import java.util.concurrent.Executor

object ImageLoaderConfig {

    @Volatile
    @JvmStatic
    var config: Config = Config()
        private set

    /**
     * A memoryCacheSize of zero or less lets the Glide module compute the size, and only
     * PREFER_RGB_565 changes the default format.
     */
    data class Config(
        val diskCachePath: String = "",
        val diskCacheSize: Int = 250 * 1024 * 1024,
        val memoryCacheSize: Int = 0,
        var decodeFormat: DecodeFormat = DecodeFormat.PREFER_ARGB_8888,
        var context: Context? = null,
        var executor: Executor? = null,
        var libraryGlideModules: List<LibraryGlideModule>? = null,
        var reportRepeatLoad: Boolean = false,
        var analysisImgLoad: Boolean = false
    )
}
