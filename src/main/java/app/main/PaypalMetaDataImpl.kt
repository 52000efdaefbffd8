/*
 * Each read of payPalPath runs MagnesSDK collectAndSubmit on the application and returns the
 * resulting client metadata id.
 */
package app.main

import app.AppLaunchInfo
import lib.android.paypal.com.magnessdk.MagnesSDK
import tabprovider.PaypalProvider

internal object PaypalMetaDataImpl : PaypalProvider {

    override val payPalPath: String
        get() = MagnesSDK.getInstance()
            .collectAndSubmit(AppLaunchInfo.application)
            .paypalClientMetaDataId
}
