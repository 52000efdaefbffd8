package app.init.shortvideo

import android.app.Application
import app.billing.pricing.BillingProvider
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * VideoSdkInitializer
 *
 * Initializes the [BillingProvider] at app startup, if one is available.
 */
class VideoSdkInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // When getInstance() returns null, billing is simply not initialised and startup
        // continues.
        BillingProvider.getProvider()?.initBilling(app)
    }
}
