/*
 * Applies and removes runtime overrides on a LottieDrawable, grouped into ten lists by the value
 * type they drive. addValueCallbacks walks the lists in a fixed order. For each DynamicProperty it
 * registers the keyPath and value with a fresh LottieValueCallback, which createCallback builds
 * from the property's frame lambda, so Lottie asks that lambda for the value on each frame.
 * clearValueCallbacks walks the same lists and registers the same keyPath and value with a null
 * callback, which Lottie treats as removing the override. Call both methods on the same instance
 * for a clear to undo an earlier add.
 */
package animation

import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Typeface
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.value.LottieValueCallback
import com.airbnb.lottie.value.ScaleXY

/**
 * The lists are set at construction and never reassigned, so clearValueCallbacks reaches exactly
 * the pairs that addValueCallbacks registered; an empty list adds and clears nothing. The value
 * field is passed as Lottie's property argument, which picks the animated property at the matched
 * key paths, and its type sets the callback's T. In the clear calls, the null is cast to a
 * LottieValueCallback of that type so the generic call resolves. No callback object is kept, so
 * adding twice registers a second wrapper over the same lambda.
 */
internal class LottieDynamicProperties(
    private val intCallbacks: List<DynamicProperty<Int?>>,
    private val pointCallbacks: List<DynamicProperty<PointF?>>,
    private val floatCallbacks: List<DynamicProperty<Float?>>,
    private val dimensionCallbacks: List<DynamicProperty<ScaleXY>>,
    private val colorFilterCallbacks: List<DynamicProperty<ColorFilter?>>,
    private val arrayCallbacks: List<DynamicProperty<Array<Any>>>,
    private val typefaceCallbacks: List<DynamicProperty<Typeface?>>,
    private val bitmapCallbacks: List<DynamicProperty<Bitmap?>>,
    private val textCallbacks: List<DynamicProperty<CharSequence?>>,
    private val pathCallbacks: List<DynamicProperty<Path?>>
) {
    /**
     * 将动态属性回调添加到 [LottieDrawable] 中。
     * 此方法遍历不同类型的动态属性，并将它们应用到指定的 [LottieDrawable] 中。
     *
     * @param drawable 要应用动态属性的 [LottieDrawable]。
     */
    fun addValueCallbacks(drawable: LottieDrawable) {
        // 添加整型属性回调
        intCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加点属性回调
        pointCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加浮点属性回调
        floatCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加尺寸属性回调
        dimensionCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加颜色过滤器属性回调
        colorFilterCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加数组属性回调
        arrayCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加字体属性回调
        typefaceCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加位图属性回调
        bitmapCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加文本属性回调
        textCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }

        // 添加路径属性回调
        pathCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                createCallback(property.callback)
            )
        }
    }

    /**
     * 清除 [LottieDrawable] 中的值回调。
     * @param drawable 要清除回调的 LottieDrawable 实例。
     */
    fun clearValueCallbacks(drawable: LottieDrawable) {
        // 清除所有整数回调
        intCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Int?>?
            )
        }
        // 清除所有点回调
        pointCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<PointF?>?
            )
        }
        // 清除所有浮点数回调
        floatCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Float?>?
            )
        }
        // 清除所有尺寸回调
        dimensionCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<ScaleXY>?
            )
        }
        // 清除所有颜色过滤器回调
        colorFilterCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<ColorFilter?>?
            )
        }
        // 清除所有数组回调
        arrayCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Array<Any>>?
            )
        }
        // 清除所有字体回调
        typefaceCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Typeface?>?
            )
        }
        // 清除所有位图回调
        bitmapCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Bitmap?>?
            )
        }
        // 清除所有文本回调
        textCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<CharSequence?>?
            )
        }
        // 清除所有路径回调
        pathCallbacks.forEach { property ->
            drawable.addValueCallback(
                property.keyPath,
                property.value,
                null as LottieValueCallback<Path?>?
            )
        }
    }
}
