/*
 * Describes one phase of an ad: its sequence number, background, ad and control elements, method
 * params, event strategies grouped by source and event type, custom params, animations and state
 * groups. The nested Builder collects these through chained calls, and build() passes the
 * builder's own collections to the new phase rather than copies. So builder calls made after
 * build() also change the built phase, and build() should come last.
 */
package ad.render.params

import ad.render.util.RenderUtils
import android.graphics.Color
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.EventType
import java.util.EnumMap

class AdPhaseParams(
    val sequence: Int,
    val background: BackgroundParams?,
    val backgroundColor: Int?,
    val adsList: List<AdElementParams>,
    val controlsList: List<AdElementParams>,
    val methodParamsList: List<CaseInsensitiveName>,
    private val sourceEventTypeMap: Map<String, Map<EventType, List<AdStrategy>>>,
    private val customParams: Map<String, String>,
    val animationParams: Map<AnimationEventType, AnimationParams>,
    val stateGroups: List<String>
) {
    /**
     * Looks up by the exact source name used as a HashMap key, so case matters. Returns null for a
     * source that never had a non-empty event list added.
     */
    fun getSourceEventTypes(sourceName: String): Map<EventType, List<AdStrategy>>? {
        return sourceEventTypeMap[sourceName]
    }

    /**
     * Only the sequence is required. The background color starts at Color.BLACK, so a built phase
     * reports black unless setBackgroundColor is called, while background stays null until set.
     */
    class Builder(private val sequence: Int) {
        private val adsList = ArrayList<AdElementParams>()
        private val controlsList = ArrayList<AdElementParams>()
        private val methodParamsList = ArrayList<CaseInsensitiveName>()
        /**
         * Two-level grouping: first by source name, then by event type, down to the strategies
         * collected for that pair.
         */
        private val sourceEventTypeMap = HashMap<String, MutableMap<EventType, MutableList<AdStrategy>>>()
        private val customParams = HashMap<String, String>()
        private val animationParams: MutableMap<AnimationEventType, AnimationParams> = EnumMap(
            AnimationEventType::class.java
        )
        private val stateGroups = ArrayList<String>()
        private var backgroundColor: Int = Color.BLACK
        private var background: BackgroundParams? = null

        fun addAd(adElementParams: AdElementParams): Builder {
            adsList.add(adElementParams)
            return this
        }

        fun addControl(adElementParams: AdElementParams): Builder {
            controlsList.add(adElementParams)
            return this
        }

        /**
         * Appends the strategies from eventParams under its source name and event type, creating
         * the inner EnumMap and list on first use. Repeated calls for the same pair extend one
         * list rather than replace it. For example, two calls for source "video" with the same
         * type and two strategies each leave a list of four. An empty event list adds nothing, not
         * even an entry for the source.
         */
        fun addEvents(eventParams: LoginResult): Builder {
            val eventTypes = eventParams.events()
            if (eventTypes.isNotEmpty()) {
                val sourceName = eventParams.sourceName()
                val typeMap = sourceEventTypeMap.getOrPut(sourceName) {
                    EnumMap(EventType::class.java)
                }
                val eventType = eventParams.eventType()
                val eventTypeList = typeMap.getOrPut(eventType) { ArrayList() }
                eventTypeList.addAll(eventTypes)
            }
            return this
        }

        fun addMethodParams(methodParams: CaseInsensitiveName): Builder {
            methodParamsList.add(methodParams)
            return this
        }

        /**
         * The built phase holds the same list and map objects as this builder.
         */
        fun build(): AdPhaseParams {
            return AdPhaseParams(
                sequence,
                background,
                backgroundColor,
                adsList,
                controlsList,
                methodParamsList,
                sourceEventTypeMap,
                customParams,
                animationParams,
                stateGroups
            )
        }

        /**
         * Hands the nullable map to RenderUtils.putAll with the builder's own EnumMap as target.
         * That EnumMap is the one the built phase will hold.
         */
        fun setAnimationParams(animationParams: Map<AnimationEventType, AnimationParams>?): Builder {
            RenderUtils.putAll(this.animationParams, animationParams)
            return this
        }

        fun setBackground(background: BackgroundParams?): Builder {
            this.background = background
            return this
        }

        @Deprecated(
            "BackgroundColor has been replaced by the more versatile Background model",
            ReplaceWith("", "io.bidmachine.rendering.model.Background")
        )
        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setCustomParams(customParams: Map<String, String>?): Builder {
            RenderUtils.putAll(this.customParams, customParams)
            return this
        }

        fun setStateGroups(stateGroups: List<String>?): Builder {
            RenderUtils.addAll(this.stateGroups, stateGroups)
            return this
        }
    }
}
