/*
 * Wraps the list of SkuItems that Gson reads under the list key.
 */
package app.billing2

import com.google.gson.annotations.SerializedName

class SkuList(
    @SerializedName("list")
    var skus: List<SkuItem>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkuList) return false

        // List equality depends on order, so the same items in a different order are unequal.
        if (skus != other.skus) return false

        return true
    }

    override fun hashCode(): Int {
        return skus.hashCode()
    }

    override fun toString(): String {
        return "PvSku(list=$skus)"
    }
}
