/*
 * Holds one animation's event, style, easing function, duration and direction. When no direction
 * was given, the direction getter returns Left.
 */
package ad.render.params

import io.bidmachine.rendering.model.AnimationDirectionType
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.AnimationFunctionType
import io.bidmachine.rendering.model.AnimationStyleType

class AnimationParams(
    private val event: AnimationEventType,
    val style: AnimationStyleType,
    val function: AnimationFunctionType?,
    val duration: Long,
    private val directionParam: AnimationDirectionType?
) {
    /**
     * Worked out on each read, so a null directionParam always yields Left.
     */
    val direction: AnimationDirectionType
        get() = directionParam ?: AnimationDirectionType.Left
}
