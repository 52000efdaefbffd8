/*
 * Settings for one broken-creative check: algorithm type, threshold and weight.
 */
package ad.render.params

import io.bidmachine.rendering.model.BrokenCreativeAlgorithmType

class BrokenCreativeAlgorithmParams(
    val type: BrokenCreativeAlgorithmType,
    val threshold: Float,
    val weight: Float
)
