/*
 * Exposes the playback of a Lottie animation as a Compose State<Float>; because it is sealed, its
 * implementations must sit in this module, and callers can only read its fields.
 */
package animation

import com.airbnb.lottie.LottieComposition
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State

/**
 * 描述动画当前状态的可观察属性，包括当前进度
 */
@Stable
sealed interface LottieAnimationState : State<Float> {
    val progress: Float // 当前动画进度
    val speed: Float // 当前播放速度
    val composition: LottieComposition? // 当前的组合对象
    val frame: Int // 当前帧
    val isPlaying: Boolean // 是否正在播放
    val repeatCount: Int // 重复播放的次数
    val speedProvider: AnimationScale? // 速度提供者
}
