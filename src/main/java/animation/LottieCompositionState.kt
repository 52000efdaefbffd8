package animation

import com.airbnb.lottie.LottieComposition
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State

/**
 * 持有 [h_2] 的可观察状态
 */
@Stable
sealed interface LottieCompositionState : State<LottieComposition?>
