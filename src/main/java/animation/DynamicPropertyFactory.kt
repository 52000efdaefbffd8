package animation

import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.LottieValueCallback

/**
 * 创建一个属性回调，适用于 Lottie 动画中的动态值处理。
 *
 * @param callback 用于处理动画值的回调函数，接收一个 `b_2<T>` 类型的参数，
 *                 并返回一个 `T?` 类型的值。
 * @see b_2
 */
internal fun <T> createCallback(
    callback: LottieFrameInfo<T>.() -> T?
): LottieValueCallback<T> {
    // Adapts a Kotlin lambda to the c_2 callback type that drawable.j takes.
    return callback.wrapCallback()
}

/**
 * 将提供的回调函数包装到 c_2 类型的对象中。
 *
 * @param callback 处理值的回调函数，接收一个帧信息并返回一个可能为空的值。
 * @return 返回一个 c_2 对象，该对象的 a 方法将调用所提供的回调函数。
 *
 * @see b_2
 */
private fun <T> (LottieFrameInfo<T>.() -> T?).wrapCallback() = object : LottieValueCallback<T>() {
    // Returns the lambda's result unchanged, including null.
    override fun getValue(frameInfo: LottieFrameInfo<T>): T? {
        return this@wrapCallback.invoke(frameInfo)
    }
}
