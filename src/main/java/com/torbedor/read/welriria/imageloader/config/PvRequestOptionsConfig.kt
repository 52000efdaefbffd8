/*
 * Holds one process-wide default image-load configuration and the option types that describe it.
 * PvRequestConfig is a data class whose constructor defaults form the baseline, and its nested
 * enums pair each choice with an integer code. Callers obtain the baseline through
 * getDefaultConfig. The @Volatile field guarantees that a thread reading it sees the most recent
 * reference written to it.
 */
package com.torbedor.read.welriria.imageloader.config

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation

/**
 * <p>配置项</p>
 * */
object PvRequestOptionsConfig{

    //-------------------------默认配置变量
    @Volatile
    private var defaultConfig: PvRequestOptionsConfig.PvRequestConfig = PvRequestOptionsConfig.PvRequestConfig()

    /**
     * <p>获取默认图片加载配置</p>
     * */
    @JvmStatic
    fun getDefaultConfig(): PvRequestOptionsConfig.PvRequestConfig {
        // Returns the shared instance itself, not a copy, so every caller gets the same object.
        // The var properties (override size, placeholder and error drawables, transform) can be
        // changed on that object, and such changes are visible to all later callers. The
        // data-class copy() builds a separate variant and leaves the shared default unchanged.
        return defaultConfig
    }


    /**
     * <p>图片加载配置</p>
     * */
    data class PvRequestConfig(
        val allowHardware: Boolean = true,
        val skipMemoryCache: Boolean = false,
        val diskCacheStrategy: PvDiskCache = PvDiskCache.AUTOMATIC,
        val priority: PvLoadPriority = PvLoadPriority.HIGH,
        val loopCount: Int = -1,
        val onlyCache: Boolean = false,
        var overrideWidth: Int = 0,
        var overrideHeight: Int = 0,
        @DrawableRes val placeHolderResId: Int = 0,
        var placeHolderDrawable: Drawable? = null,
        @DrawableRes  val errorResId: Int = 0,
        var errorDrawable: Drawable? = null,
        val thumbnailUrl: String = "",
        val dontAnim: Boolean = false,
        val loadType: PvLoadType = PvLoadType.DRAWABLE,
        val blur: Boolean = false,
        val blurRadius: Float = 25f,
        val grayScale: Boolean = false,
        val circleCrop: Boolean = false,
        val roundedCorners: Boolean = false,
        val roundRadius: Int = 0,
        val topLeftRadius: Int = 0,
        val topRightRadius:Int = 0,
        val bottomLeftRadius: Int = 0,
        val bottomRightRadius:Int = 0,
        val paddingColor: Int = 0,
        val paddingWidth: Int = 0,
        val borderWidth: Int = 0,
        @ColorInt val borderColor: Int = Color.BLACK,
        val coverMask: Boolean = false,
        @ColorInt val maskColor: Int = 0,
        val maskDrawable: Drawable? = null,
        val maskPorterDuffMode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN,

        val decodeFormat: DecodeFormat? = null,
        var transform: Transformation<Bitmap>? = null,
        val multiTransformation: List<Transformation<Bitmap>>? = null,
        val scaleType: ScaleType = ScaleType.RESOURCE,
        val signature: Key? = null,
        val screenDensity: Boolean = false
    ){
        /**
         * <p>缓存策略</p>
         * @param[strategy] 缓存策略值
         * */
        enum class PvDiskCache(val strategy: Int) {
            //不缓存
            NONE(1),
            //AUTOMATIC 策略试图返回尽量接近我们想要的质量，并且作为交换只进行最少的转换。该选项是默认选项
            AUTOMATIC(2),
            //只保存未经转换的原始数据
            RESOURCE(3),
            //只保存转换过的最终数据，例如 downsampling,transformations(变换缩放)
            DATA(4),
            //同时保存资源和数据
            ALL(5),
        }
        /**
         * <p>加载优先级</p>
         * @param[priority] 优先级值
         * */
        enum class PvLoadPriority(val priority: Int) {

            /**
             * Codes rise with urgency, from LOW = 1 up to IMMEDIATE = 4. The config default is
             * HIGH, code 3, one step below the top.
             */
            LOW(1),
            NORMAL(2),
            HIGH(3),
            /**
             * IMMEDIATE is the last constant, so 4 is the largest priority code.
             */
            IMMEDIATE(4),
        }
        /**
         * <p>加载类型</p>
         * @param[type] 加载类型
         * */
        enum class PvLoadType(val type: Int) {

            /**
             * DRAWABLE, code 1, is the default loadType in PvRequestConfig.
             */
            DRAWABLE(1),
            /**
             * GIF is the only constant here that names an animated format.
             */
            GIF(2),
            WEP(3),
            /**
             * SVG has code 4, the largest code, and is the last load type.
             */
            SVG(4)
        }

        //图片缩放类型
        enum class ScaleType(val scaleType: Int) {
            //确保图片完整地显示在显示区域内并且完整匹配显示区域的其中一边
            RESOURCE(1),
            //保持图像的长宽比例不变，缩放图像直到较短的边与imageview的边界对齐。如果图像的显示边超过了显示范围，则图像会居中显示一部分
            CENTER_CROP(2),
            //保持纵横比缩小或放大，使得图片完全显示在显示边界内大于等于view
            FIT_CENTER(3),
            //保持纵横比缩小或放大，使得图片完全显示在显示边界内小于等于view
            CENTER_INSIDE(4)
        }
    }




}
