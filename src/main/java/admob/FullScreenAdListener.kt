/*
 * Relays AdMob full-screen events for one loaded ad to the app's AdCallback and to the entity's
 * report helpers. InterstitialEntity attaches one instance when it shows an ad, passing the
 * mediation group name as source. Click, show, dismiss and show failure each reach both the
 * callback and the report layer.
 */
package admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.torbedor.read.welriria.PvLOG
import adcore.AdCallback
import adcore.AdEntity
import ad.report.reportClick
import ad.report.reportExposeFail
import ad.report.reportExposeSuccess
import ad.report.reportVideoClose
import ad.report.reportVideoPlayFail

class FullScreenAdListener(
    private val callback: AdCallback, private val entity: AdEntity<*>, private val source: String?
) : FullScreenContentCallback() {

    /**
     * Set to the entity's requestId when the listener is built, and sent as the placement argument
     * of onClick.
     */
    private var placement: String = entity.requestId

    override fun onAdClicked() {
        PvLOG.logDebug("idrama_ad_union", "onAdClicked ")
        callback.onClick(entity.opt.requestKey, entity.opt.peizhiId, placement, source)
        entity.reportClick()
    }

    override fun onAdDismissedFullScreenContent() {
        PvLOG.logDebug("idrama_ad_union", "onAdDismissedFullScreenContent  ")
        entity.reportVideoClose()
        // An interstitial counts as rewarded once it is dismissed: onReward("0", 1) fires before
        // onClose.
        if (entity is InterstitialEntity) {
            PvLOG.logError("idrama_ad_union", "【PvInterstitialEntity】onUserRewarded ")
            callback.onReward("0", 1)
        }
        callback.onClose(entity.getOption())
        // Drops the ad reference held by the result, so the same result cannot show the ad again.
        entity.getResult()?.release()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        PvLOG.logDebug("idrama_ad_union", "onAdFailedToShowFullScreenContent   ${adError}")
        callback.onError(adError.code, adError.message, adError.domain, entity.getOption())
        entity.getResult()?.release()
        entity.reportExposeFail(adError.message, adError.code.toString())
        if (entity is AdmobRewardLoader) entity.reportVideoPlayFail(
            adError.message, adError.code.toString()
        )
    }

    override fun onAdImpression() {

    }

    override fun onAdShowedFullScreenContent() {
        PvLOG.logDebug("idrama_ad_union", "onAdShowedFullScreenContent ")
        callback.onShow()
        entity.reportExposeSuccess()
    }
}
