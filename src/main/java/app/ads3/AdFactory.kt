/*
 * Declares how FiveAd SDK ad objects and the SDK config are built, so callers get interstitial,
 * native, custom-layout and video-reward ads from an AdFactory instead of calling their
 * constructors. Custom layouts also take a width.
 */
package app.ads3

import android.content.Context
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdCustomLayout
import com.five_corp.ad.FiveAdInterstitial
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdVideoReward

interface AdFactory {

    fun createInterstitial(
        context: Context,
        slotId: String
    ): FiveAdInterstitial

    fun createNative(
        context: Context,
        slotId: String
    ): FiveAdNative

    fun createConfig(appId: String): FiveAdConfig

    fun createCustomLayout(
        context: Context,
        slotId: String,
        width: Int
    ): FiveAdCustomLayout

    fun createVideoReward(
        context: Context,
        slotId: String
    ): FiveAdVideoReward

}
