/*
 * Exposes one FiveAdSdk whose members forward to the static FiveAd API. The version and the
 * initialized flag are read again on every property access.
 */
package app.ads3

import android.content.Context
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig

object FiveAdSdkHolder {

    val sdk: FiveAdSdk = object : FiveAdSdk {

        override fun initialize(
            context: Context,
            configuration: FiveAdConfig
        ) {
            FiveAd.initialize(context, configuration)
        }

        override val sdkVersion: String
            get() = FiveAd.getSdkSemanticVersion()

        override val isInitialized: Boolean
            get() = FiveAd.isInitialized()
    }

}
