/*
 * Outcome of one broken-creative check, with its settings and its duration in milliseconds.
 */
package ad.render.params

class BrokenCreativeResult(
    val isBroken: Boolean,
    val algorithmParams: BrokenCreativeAlgorithmParams,
    val durationMs: Long
)
