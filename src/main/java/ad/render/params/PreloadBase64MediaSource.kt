/*
 * Preload media source whose content is an inline base64 string. Its equality and hash code depend
 * only on that string.
 */
package ad.render.params

import io.bidmachine.rendering.model.MediaSource

class PreloadBase64MediaSource(
    val base64: String
): MediaSource(MediaSource.DeliveryType.PRELOAD, null) {
    /**
     * Instances are equal when their base64 strings match; fields of the MediaSource parent are
     * not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PreloadBase64MediaSource) {
            return false
        }
        if (base64 != other.base64) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return base64.hashCode()
    }

    /**
     * Prints the whole base64 string, so the output grows with the data.
     */
    override fun toString(): String {
        return "Base64MediaSource(base64=$base64)"
    }
}
