/*
 * Pairs a SideType with a target name lowercased in the English locale, so a name such as "Close"
 * is stored as "close".
 */
package ad.render.params

import io.bidmachine.rendering.model.SideType
import java.util.Locale

class SideTarget(
    val sideType: SideType,
    targetName: String
) {
    val targetName: String

    init {
        this.targetName = targetName.lowercase(Locale.ENGLISH)
    }
}
