/*
 * Declares FiveAd SDK initialization, its version and its initialized state.
 */
package app.ads3

import android.content.Context
import com.five_corp.ad.FiveAdConfig

interface FiveAdSdk {

    fun initialize(
        context: Context,
        configuration: FiveAdConfig
    )

    val sdkVersion: String

    val isInitialized: Boolean

}
