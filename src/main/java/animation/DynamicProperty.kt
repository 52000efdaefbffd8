package animation

import H2.d
import O2.b_2

/**
 * Lottie 动画的动态属性：[keyPath] 指向的属性 [value] 及其帧回调 [callback]。
 */
internal class DynamicProperty<T>(
    val value: T?,
    val keyPath: d,
    val callback: b_2<T>.() -> T?
)
