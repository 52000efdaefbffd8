/*
 * MediaSource backed by a URL list and a delivery type, with value equality over both fields.
 */
package ad.render.params

import io.bidmachine.rendering.model.MediaSource

class UrlMediaSource(
    val urls: List<String>,
    private val deliveryType: MediaSource.DeliveryType
) : MediaSource(deliveryType) {
    constructor(url: String, deliveryType: MediaSource.DeliveryType) : this(listOf(url), deliveryType)

    /**
     * Returns the delivery type given to the constructor; equals, hashCode and toString all read
     * it through this method.
     */
    override fun a(): MediaSource.DeliveryType {
        return deliveryType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UrlMediaSource) {
            return false
        }
        // Equal only when the URL lists hold the same strings in the same order and the delivery
        // types match.
        return urls == other.urls && a() == other.a()
    }

    override fun hashCode(): Int {
        var result = urls.hashCode()
        // Folds the delivery type into the list hash with the multiplier 31, using the same two
        // fields as equals so equal objects hash alike.
        result = 31 * result + a().hashCode()
        return result
    }

    override fun toString(): String {
        return "UrlMediaSource(urls=$urls, deliveryType=${a()})"
    }
}
