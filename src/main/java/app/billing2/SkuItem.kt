/*
 * Pairs a product id with a price, both read by Gson, and equality and hashing use both fields.
 */
package app.billing2

import com.google.gson.annotations.SerializedName

class SkuItem(
    @SerializedName("product_id")
    var productId: String,

    @SerializedName("price")
    var price: Float = 0f
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkuItem) return false

        if (productId != other.productId) return false
        // Float.compareTo keeps this in line with hashCode, because it treats NaN as equal to NaN
        // and 0f as unequal to -0f.
        if (price.compareTo(other.price) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + price.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvSkuItem(product_id=$productId, price=$price)"
    }
}
