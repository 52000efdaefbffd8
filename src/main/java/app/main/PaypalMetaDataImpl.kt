package app.main

import app.AppLaunchInfo
import lib.android.paypal.com.magnessdk.b_2
import tabprovider.PaypalProvider

internal object PaypalMetaDataImpl : PaypalProvider {

    /**
     * Recomputed from the application on each read; nothing is cached.
     */
    override val payPalPath: String
        get() = b_2
            .h()
            .f(AppLaunchInfo.application)
            .b()
}
