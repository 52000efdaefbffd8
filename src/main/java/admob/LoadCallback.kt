/*
 * Receives the outcome of an AdMob interstitial load, or of an ad polled from the preloader, and
 * completes the entity's pending loadAd coroutine with an InterstitialResult. Both paths start the
 * AdMob preloader for the unit if it is not configured, cancel the entity's timeout, report the
 * request outcome, and store the result before resuming.
 */
package admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.isActive
import kotlin.coroutines.resume
import ad.report.reportRequestFail
import ad.report.reportRequestSuccess

class LoadCallback(private val entity: InterstitialEntity) :
    InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        PvLOG.logError("idrama_ad_union", "【PvInterstitialEntity】-广告请求失败 opt : ${entity.getOption()}" + "error: $adError")
        // Start AdMob preloading for this unit if it is not configured yet
        if (InterstitialAdPreloader.getConfiguration(entity.opt.requestKey) == null) {
            // Uses a buffer of two ads for the unit, so later loadAd calls on this unit can take
            // one with pollAd.
            PreloadConfiguration.Builder(entity.opt.requestKey).setBufferSize(2)
                .build().also {
                    InterstitialAdPreloader.start(entity.opt.requestKey, it)
                    PvLOG.logWarn("idrama_ad_union", "【PvInterstitialEntity】admob预缓存start ,unitID: ${entity.opt.requestKey}")
                }
        }
        entity.cancelTimeout()
        // A failed load still produces a result object, carrying the SDK error code and message
        // with loadSuc set to false.
        entity.setResult(
            InterstitialResult(adError.code, adError.message, false)
        )
        entity.reportRequestFail(adError.message, adError.code.toString())
        // Resumes only if the waiting coroutine is still active, then clears the continuation so a
        // later callback finds nothing to resume, since resuming a continuation twice throws
        // IllegalStateException.
        entity.getContinuation()?.let {
            if (it.context.isActive) {
                it.resume(entity.getResult())
            }
            entity.setContinuation(null)
        }
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        PvLOG.logWarn(
            "idrama_ad_union",
            "【PvInterstitialEntity】Ad was loaded. adId:${entity.opt.requestKey}" + "\n Ad class name: ${interstitialAd.responseInfo.mediationAdapterClassName}" + "\n mediation_group_name: ${interstitialAd.responseInfo.responseExtras.getString("mediation_group_name")}"
        )
        // Start AdMob preloading for this unit if it is not configured yet
        if (InterstitialAdPreloader.getConfiguration(entity.opt.requestKey) == null) {
            PreloadConfiguration.Builder(entity.opt.requestKey).setBufferSize(2)
                .build().also {
                    InterstitialAdPreloader.start(entity.opt.requestKey, it)
                    PvLOG.logWarn("idrama_ad_union", "【PvInterstitialEntity】admob预缓存start,unitID: ${entity.opt.requestKey}")
                }
        }
        // The result is stored before the continuation resumes, so loadAd returns this success
        // result.
        entity.setResult(InterstitialResult(interstitialAd, true))
        entity.cancelTimeout()
        entity.reportRequestSuccess()
        entity.getContinuation()?.let {
            if (it.context.isActive) {
                it.resume(entity.getResult())
            }
            entity.setContinuation(null)
        }
    }
}
