/*
 * Background with an opacity from 0 to 1, optional content and a placeholder. flaggedSource is
 * computed once at construction.
 */
package ad.render.params

import androidx.annotation.FloatRange

class BackgroundParams(
    @FloatRange(from = 0.0, to = 1.0) val opacity: Float,
    val source: Content? = null,
    val placeholder: ImageSourceWrapper? = null
) {
    val flaggedSource: Boolean = source is HomeInterstitialRule && source.config().isFlagged()
}
