/*
 * Generic callback contract through which any ad type reports its lifecycle to one listener:
 * loading, showing, impression, click, reward, expiry and closing. Each method receives the ad
 * itself, and failure events also carry an AdError2.
 */
package ad.listener

import ad.render.params.AdError2
import ad.render.params.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams

interface AdEventListener<Ad> {
    fun onAdLoaded(ad: Ad)

    fun onAdLoadFailed(ad: Ad, error: AdError2)

    fun onAdRewarded(ad: Ad)

    fun onAdImpressed(ad: Ad)

    fun onBrokenCreative(ad: Ad, brokenCreativeEvent: BrokenCreativeEvent)

    fun onAdShowFailed(ad: Ad, error: AdError2)

    fun onPrivacySheetOpened(ad: Ad, privacySheetParams: PrivacySheetParams)

    fun onAdExpired(ad: Ad)

    fun onAdClosed(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onAdShown(ad: Ad)
}
