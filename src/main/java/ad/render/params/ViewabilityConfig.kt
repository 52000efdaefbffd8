/*
 * Immutable settings for viewability checks: the required visibility value and whether window
 * focus and overlapping views are ignored, assembled through a chainable builder.
 */
package ad.render.params

class ViewabilityConfig(
    val visibilityPercent: Float,
    val ignoreWindowFocus: Boolean,
    val ignoreOverlap: Boolean
) {
    class ViewabilityConfigBuilder {
        /**
         * Defaults used when a setter is never called: visibilityPercent 0.5, with both ignore
         * flags false.
         */
        private var visibilityPercent: Float = 0.5f
        private var ignoreWindowFocus: Boolean = false
        private var ignoreOverlap: Boolean = false

        /**
         * Each setter stores its value as given, without clamping, and returns the builder so
         * calls can be chained.
         */
        fun setVisibilityPercent(visibilityPercent: Float): ViewabilityConfigBuilder {
            this.visibilityPercent = visibilityPercent
            return this
        }

        fun setIgnoreWindowFocus(isIgnoreWindowFocus: Boolean): ViewabilityConfigBuilder {
            this.ignoreWindowFocus = isIgnoreWindowFocus
            return this
        }

        fun setIgnoreOverlap(isIgnoreOverlap: Boolean): ViewabilityConfigBuilder {
            this.ignoreOverlap = isIgnoreOverlap
            return this
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        fun build(): ViewabilityConfig {
            return ViewabilityConfig(this.visibilityPercent, this.ignoreWindowFocus, this.ignoreOverlap)
        }
    }
}
