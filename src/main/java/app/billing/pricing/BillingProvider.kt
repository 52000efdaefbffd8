/*
 * Declares the billing contract: cached price maps, an exchange-rate layout, an order token and a
 * StateFlow of product loading state, plus calls to set up billing, fetch prices and start
 * purchases.
 */
package app.billing.pricing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.StateFlow

interface BillingProvider : PvIProvider {
    val priceMap: Map<String, String>?
    val productPriceMap: Map<String, Double>?
    val exchangeRateInfo: ExchangeRate?
    val orderToken: String
    val productFlow: StateFlow<LoadingState>
    fun initBilling(context: Context)
    suspend fun fetchPriceMap(): Map<String, String>?
    suspend fun purchaseProduct(activity: FragmentActivity, product: Product)
    fun launchPurchase(activity: FragmentActivity)

    companion object {
        // Returns whatever insOrNull yields for this interface and path string, which may be null.
        fun getProvider(): BillingProvider? = insOrNull(BillingProvider::class, "/main/billing_module/provider_billing")
    }
}
