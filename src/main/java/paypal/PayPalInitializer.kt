/*
 * Configures the Magnes SDK when this initializer runs, choosing its environment from the debug
 * flag.
 */
package paypal

import android.app.Application
import app.DebugConfig
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import lib.android.paypal.com.magnessdk.Environment
import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings

object PayPalInitializer : BaseInitializer() {
    override fun onInit(
        app: Application,
        applicationOnCreateTime: Long
    ) {
        // Debug builds use the SANDBOX environment; all other builds use LIVE.
        val config = MagnesSettings.Builder(app)
            .setMagnesEnvironment(if (DebugConfig.isDebug) Environment.SANDBOX else Environment.LIVE)
            .build()

        // Applies the built settings to the shared MagnesSDK instance.
        MagnesSDK.getInstance().setUp(config)
    }
}
