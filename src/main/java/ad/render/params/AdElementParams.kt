/*
 * Holds the parsed settings of one ad element: its type, content source, layout rules, appearance,
 * animations, custom params and measuring setup, all fixed once the object is built.
 */
package ad.render.params

import ad.render.measurer.MeasurerFactory
import io.bidmachine.rendering.model.AdElementType
import io.bidmachine.rendering.model.AnimationEventType
import java.util.EnumMap
import java.util.Locale

class AdElementParams(
    val adElementType: AdElementType,
    name: String,
    val resource: ContentSourceWrapper? = null,
    val source: String? = null,
    val placeholder: String? = null,
    text: String? = null,
    val elementLayoutParams: AdRuleSet,
    val appearanceParams: AppearanceParams,
    val customParams: Map<String, String> = HashMap(),
    val animationParams: Map<AnimationEventType, AnimationParams> = EnumMap(AnimationEventType::class.java),
    val measurerFactory: MeasurerFactory? = null,
    val measurerParamsList: List<TrackingEvent>? = null,
    val brokenCreativeDetectorParams: BidMetadata? = null
) {
    /**
     * Lowercased with the English locale so the result does not depend on the device locale; for
     * example "CloseButton" becomes "closebutton".
     */
    val normalizedName: String = name.lowercase(Locale.ENGLISH)

    // Falls back to the source when no explicit text is given
    val text: String? = text ?: source

    /**
     * Returns null when the key was never supplied.
     */
    fun getCustomParam(key: String): String? {
        return customParams[key]
    }
}
