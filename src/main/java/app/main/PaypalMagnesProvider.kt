/*
 * Registers route /main/androidx_custom_tab/paypal_magnes and reads payPalPath from
 * PaypalMetaDataImpl on each access, so every read triggers a fresh collection there.
 */
package app.main

import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import tabprovider.PaypalProvider

@Module("main")
@Route(
    path = "/main/androidx_custom_tab/paypal_magnes",
)
class PaypalMagnesProvider : PaypalProvider {

    private val delegate = PaypalMetaDataImpl

    override val payPalPath: String
        get() = delegate.payPalPath
}
