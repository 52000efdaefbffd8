package animation

import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo

/**
 * Lottie 动画的动态属性：[keyPath] 指向的属性 [value] 及其帧回调 [callback]。
 */
internal class DynamicProperty<T>(
    val value: T?,
    val keyPath: KeyPath,
    val callback: LottieFrameInfo<T>.() -> T?
)
