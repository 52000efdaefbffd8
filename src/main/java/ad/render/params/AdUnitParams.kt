/*
 * Describes a whole ad unit: cache type, the queue of phases in the order they were added,
 * viewability config, optional placeholder phase, orientation, background and custom params.
 * Builder gathers these through chained setters. build() fills in defaults for the cache type and
 * the viewability config when they were not set.
 */
package ad.render.params

import io.bidmachine.rendering.model.CacheType
import io.bidmachine.rendering.model.Orientation
import ad.overlay.OverlayAssets
import ad.render.util.RenderUtils
import java.util.LinkedList
import java.util.Queue

class AdUnitParams(
    val cacheType: CacheType,
    val adPhaseParamsQueue: Queue<AdPhaseParams>,
    val visibilityParams: ViewabilityConfig,
    val placeholderParams: AdPhaseParams?,
    val orientation: Orientation?,
    val background: BackgroundParams?,
    private val customParams: Map<String, String>
) {

    class Builder {
        /**
         * A LinkedList used as a FIFO queue keeps phases in the order addPhaseParams was called.
         * The built unit receives this same queue object.
         */
        private val phaseParamsQueue: Queue<AdPhaseParams> = LinkedList()
        private val customParams: MutableMap<String, String> = HashMap()

        /**
         * Left null until set, and build() substitutes a default for it. The same holds for
         * visibilityParams below.
         */
        private var cacheType: CacheType? = null
        private var visibilityParams: ViewabilityConfig? = null
        private var placeholderParams: AdPhaseParams? = null
        private var orientation: Orientation? = null
        private var background: BackgroundParams? = null

        /**
         * Phases are not sorted by their sequence numbers; insertion order is the queue order.
         */
        fun addPhaseParams(adPhaseParams: AdPhaseParams): Builder {
            phaseParamsQueue.add(adPhaseParams)
            return this
        }

        fun setBackground(background: BackgroundParams?): Builder {
            this.background = background
            return this
        }

        fun setCacheType(cacheType: CacheType): Builder {
            this.cacheType = cacheType
            return this
        }

        fun setCustomParams(customParams: Map<String, String>?): Builder {
            RenderUtils.putAll(this.customParams, customParams)
            return this
        }

        fun setOrientation(orientation: Orientation?): Builder {
            this.orientation = orientation
            return this
        }

        fun setPlaceholderParams(placeholderParams: AdPhaseParams?): Builder {
            this.placeholderParams = placeholderParams
            return this
        }

        fun setVisibilityParams(visibilityParams: ViewabilityConfig?): Builder {
            this.visibilityParams = visibilityParams
            return this
        }

        fun build(): AdUnitParams {
            val background = background
            // Falls back to the cacheType of the shared OverlayAssets instance, read when build()
            // runs, not when the builder is created.
            val cacheType = cacheType ?: OverlayAssets.instance.cacheType
            // The default is built from a fresh builder with no settings applied.
            val visibilityParams =
                visibilityParams ?: ViewabilityConfig.ViewabilityConfigBuilder().build()
            return AdUnitParams(
                cacheType,
                phaseParamsQueue,
                visibilityParams,
                placeholderParams,
                orientation,
                background,
                customParams
            )
        }
    }
}
