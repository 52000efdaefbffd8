/*
 * Loads and shows AdMob interstitials for one request option, turning the SDK callbacks into a
 * coroutine result. loadAd suspends, keeps the continuation on the entity and posts the SDK work
 * to the main thread. LoadCallback later stores an InterstitialResult and resumes that
 * continuation. show also posts to the main thread, where showAd checks the activity and result,
 * attaches the paid-event and full-screen listeners, and then displays the ad.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.suspendCancellableCoroutine
import adrequest.AdRequestOption
import app.MainThreadHandler
import ad.report.reportExpose
import ad.report.reportExposeFail
import ad.report.reportExposePrice
import ad.report.reportRequest
import adcore.AdCallback
import adcore.AdEntity

class InterstitialEntity(opt: AdRequestOption) :
    AdEntity<InterstitialResult>(opt) {

    private fun showAd(
        position: String?,
        bundle: Bundle?,
        entity: InterstitialEntity,
        activity: Activity?,
        callback: AdCallback
    ) {
        // A null position keeps the expose position already set in the option, and a null or empty
        // bundle leaves ext unchanged.
        position?.let { entity.opt.exposePosition = it }
        if (bundle != null && !bundle.isEmpty) entity.opt.ext = bundle
        // The expose attempt is reported before any check, so each early return below pairs it
        // with a reportExposeFail.
        entity.reportExpose()
        // Falls back to the activity held by the entity when the caller passes none.
        val activity = activity ?: entity.getActivityRef()?.get()
        if (activity == null) {
            callback.onError(-1, "ad show error no Activity", "", entity.getOption())
            entity.reportExposeFail("ad show error no Activity", "-1")
            return
        }
        val pi = entity.getResult()
        // Listeners are attached before the null-result check; if there is no result, these safe
        // calls do nothing and the branch below ends the show.
        pi?.ad?.setOnPaidEventListener { reportPaidEvent(pi, callback, entity, it) }
        var source: String? = null
        pi?.ad?.let {
            // The mediation group name from the response extras becomes the source that
            // FullScreenAdListener passes to onClick.
            source = pi.ad?.responseInfo?.responseExtras?.getString("mediation_group_name")
            it.fullScreenContentCallback = FullScreenAdListener(callback, entity, source)
        }
        if (pi == null) {
            callback.onError(-1, "response is null", "", entity.getOption())
            entity.reportExposeFail("response is null", "-1")
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            callback.onError(-1, "context is invalid", "", entity.getOption())
            entity.reportExposeFail("context is invalid", "-1")
            return
        }
        pi.show(activity)
    }

    private fun reportPaidEvent(
        pi: InterstitialResult?,
        callback: AdCallback,
        entity: InterstitialEntity,
        adValue: AdValue
    ) {
        PvLOG.logWarn(
            "idrama_ad_union",
            "【PvInterstitialEntity】ecpm : ${adValue.valueMicros / 1000.0} PrecisionType : ${
                AdEntity.precisionTypes.describe(adValue.precisionType)
            }"
        )
        // AdMob reports the paid value of this one impression in micros, so dividing by 1000 gives
        // eCPM. For example, 2500 micros gives 2.5, which is stored on the result and sent to the
        // callback.
        pi?.setRevenue(adValue.valueMicros / 1000.0)
        callback.onEcpm(adValue.valueMicros / 1000.0)
        entity.reportExposePrice()
    }

    override fun show(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    ) {
        MainThreadHandler.post { showAd(exposePosition, ext, this, context, callBack) }
    }


    override suspend fun loadAd(context: Context): InterstitialResult? = suspendCancellableCoroutine { cont ->
        setContinuation(cont)
        setRequestTime(System.currentTimeMillis())
        reportRequest()
        MainThreadHandler.post {
            val request = AdRequest.Builder().build()
            val loadCallback = LoadCallback(this)
            // Use an ad already buffered by the AdMob preloader if there is one
            val ad = InterstitialAdPreloader.pollAd(opt.requestKey)
            if (ad != null) {
                PvLOG.logWarn("idrama_ad_union", "【PvInterstitialEntity】从admob缓冲区获取,unitID: ${opt.requestKey}")
                loadCallback.onAdLoaded(ad)
            } else {
                InterstitialAd.load(context, opt.requestKey, request, loadCallback)
            }
        }
    }

    override fun getAdType(): String = "inter"

    override fun getPlatform(): String = "admob"
}
