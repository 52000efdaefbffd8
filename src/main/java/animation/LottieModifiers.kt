/*
 * Provides a Compose modifier that appends Lottie's size element for the given width and height.
 */
package animation

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimationSizeElement

@Stable
fun Modifier.lottieSize(width: Int, height: Int): Modifier {
    return then(LottieAnimationSizeElement(width, height))
}
