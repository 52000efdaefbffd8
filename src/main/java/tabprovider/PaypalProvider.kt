/*
 * Router-located service that exposes a PayPal path. The companion getter looks it up by its route
 * path on every access and may return null.
 */
package tabprovider

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

interface PaypalProvider : PvIProvider {
    companion object {
        val provider: PaypalProvider?
            get() = insOrNull(
                PaypalProvider::class,
                "/main/androidx_custom_tab/paypal_magnes"
            )
    }

    val payPalPath: String
}
