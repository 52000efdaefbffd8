/*
 * Bundles a code and message with a ProductDetails list; data-class equality covers all three, and
 * toString is custom.
 */
package app.billing2

import com.android.billingclient.api.ProductDetails

data class ProductDetailWrapper(
    val code: Int,
    val message: String,
    val productDetails: List<ProductDetails>
) {
    override fun toString(): String {
        return "PvProductDetailWrapper(code=$code, msg=$message, detailList=$productDetails)"
    }
}
