/*
 * Loads and shows an AppLovin MAX rewarded ad, and turns the SDK's listener events into AdCallback
 * calls, report events and a MaxLoadResultFallback. loadAd suspends the caller, stores its
 * continuation and starts the SDK load. onAdLoaded or onAdLoadFailed then stores the result and
 * resumes that continuation at most once. show posts to the main thread, which saves the callback
 * and shows the ad if the SDK still reports it ready. loadAd must run before show, isLoaded or
 * needsLoad read the SDK object.
 */
package ads.max

import android.app.Activity
import android.content.Context
import android.os.Bundle
import ad.report.reportClick
import ad.report.reportExpose
import ad.report.reportExposeFail
import ad.report.reportExposePrice
import ad.report.reportExposeSuccess
import ad.report.reportRequest
import ad.report.reportRequestFail
import ad.report.reportRequestSuccess
import ad.report.reportVideoClose
import ad.report.reportVideoPlay
import ad.report.reportVideoPlayFail
import adrequest.AdRequestOption
import app.MainThreadHandler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.torbedor.read.welriria.PvLOG
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import adcore.AdCallback
import adcore.AdEntity

class MaxRewardLoader(opt: AdRequestOption) :
    AdEntity<MaxLoadResultFallback>(opt),
    MaxRewardedAdListener,
    MaxAdRevenueListener {
    /**
     * Set by showRewardedAd. While it is null, the display, click, reward, revenue and close
     * events return without reporting anything.
     */
    private var callBack: AdCallback? = null
    /**
     * Assigned only in loadAd, and every other member reads it, so loadAd has to run first.
     */
    private lateinit var rewardedAd: MaxRewardedAd

    override fun show(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    ) {
        // Moves the work to the main thread, so the activity checks and showAd run there whatever
        // thread the caller is on.
        MainThreadHandler.post {
            showRewardedAd(callBack, exposePosition, ext, context)
        }
    }

    private fun showRewardedAd(
        callBack: AdCallback,
        exposePosition: String?,
        ext: Bundle?,
        activity: Activity?
    ) {
        this.callBack = callBack
        // A null position keeps the one already in opt. A null or empty bundle likewise leaves
        // opt.ext unchanged.
        exposePosition?.let {
            opt.exposePosition = it
        }
        if (ext?.isEmpty == false) {
            opt.ext = ext
        }
        // The exposure is reported before any check, so every show attempt is counted. Each early
        // exit below pairs it with an exposure failure and a play failure.
        reportExpose()

        // Prefers the activity passed in and falls back to the one held by getActivityRef.
        val currentActivity = activity ?: getActivityRef()?.get()
        if (currentActivity == null) {
            callBack.onError(-1, "ad show error no Activity", "", opt)
            reportVideoPlayFail("ad show error no Activity", "-1")
            reportExposeFail("ad show error no Activity", "-1")
            return
        }
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            callBack.onError(-1, "context is invalid", "", opt)
            reportVideoPlayFail("context is invalid", "-1")
            reportExposeFail("context is invalid", "-1")
            return
        }

        // Readiness is checked again at show time, because a stored result alone does not prove
        // the SDK ad can still be shown. When it is false, the stored result is released and both
        // failure reports are sent.
        if (rewardedAd.isReady) {
            rewardedAd.showAd(currentActivity)
        } else {
            PvLOG.logError("idrama_ad_union", "【PvMaxRewardEntity】is ready is false，过期了，释放掉")
            callBack.onError(-1, "isReady is false", "", opt)
            getResult()?.release()
            reportExposeFail("isReady is false", "-1")
            reportVideoPlayFail("isReady is false", "-1")
        }
    }

    override fun getAdType(): String {
        return "reward"
    }

    override fun getPlatform(): String {
        return "max"
    }

    override fun isLoaded(): Boolean {
        // Both must agree: a stored result whose SDK ad is no longer ready counts as not loaded.
        return super.isLoaded() && rewardedAd.isReady
    }

    override fun onAdClicked(ad: MaxAd) {
        callBack ?: return
        callBack?.onClick(opt.peizhiId, opt.uid, requestId, getResult()?.adSourceName)
        reportClick()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        callBack ?: return
        callBack?.onError(error.code, error.message, "", opt)
        getResult()?.release()
        reportExposeFail(error.message, error.code.toString())
        reportVideoPlayFail(error.message, error.code.toString())

    }

    override fun onAdDisplayed(ad: MaxAd) {
        callBack ?: return
        callBack?.onShow()
        reportExposeSuccess()
    }

    override fun onAdHidden(ad: MaxAd) {
        callBack ?: return
        // Close is reported before the caller's onClose. The result is released only after the
        // caller has been told.
        reportVideoClose()
        callBack?.onClose(opt)
        getResult()?.release()
    }

    override fun onAdLoadFailed(adUnitId: String, adError: MaxError) {
        PvLOG.logError(
            "idrama_ad_union",
            "【PvMaxRewardEntity】onAdFailedToLoad-广告请求失败 opt : $opt -错误日志: $adError"
        )
        cancelTimeout()
        // A failed load still produces a result, carrying the SDK error code and message with the
        // success flag false, so the suspended loadAd returns a value instead of hanging.
        setResult(MaxLoadResultFallback(adError.code, adError.message, false))
        reportRequestFail(adError.message, adError.code.toString())
        // The continuation is resumed only while its coroutine is active, and is then cleared. A
        // later load callback, or one after cancellation, finds null and resumes nothing.
        getContinuation()?.let {
            if (it.context.isActive) {
                it.resume(getResult()!!)
            }
            setContinuation(null)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        PvLOG.logWarn(
            "idrama_ad_union", "【PvMaxRewardEntity】onAdLoaded 广告详情\n" +
                    "              opt: $opt\n" +
                    "              ad:$ad\n" +
                    "              bidPrice:${ad.revenue * 1000}"
        )

        // MAX revenue is per impression, and multiplying by 1000 gives the per-thousand price. For
        // example, 0.0025 becomes 2.5.
        setResult(MaxLoadResultFallback(ad, true).apply {
            setRevenue(ad.revenue * 1000)
        })
        cancelTimeout()
        reportRequestSuccess()
        getContinuation()?.let {
            if (it.context.isActive) {
                it.resume(getResult()!!)
            }
            setContinuation(null)
        }
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        PvLOG.logWarn("idrama_ad_union", "【PvMaxRewardEntity】onAdRevenuePaid-ad: $ad  + realPrice: ${ad.revenue * 1000}")
        callBack ?: return
        // The paid revenue overwrites the estimate stored at load, scaled the same way, and the
        // same figure goes to onEcpm.
        getResult()?.setRevenue(ad.revenue * 1000)
        reportExposePrice()
        callBack?.onEcpm(ad.revenue * 1000)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        callBack ?: return
        // reportVideoPlay is sent only here, so a play is counted when the SDK grants the reward,
        // not when the video starts.
        callBack?.onReward(reward.label, reward.amount)
        reportVideoPlay()
    }


    override fun needsLoad(): Boolean {
        // A reload is needed when the base class asks for one or when the SDK object is not ready.
        return super.needsLoad() || !rewardedAd.isReady
    }

    /**
     * The continuation is stored before the SDK load starts so the load callbacks can find it. On
     * cancellation it is cleared, so a late onAdLoaded still stores its result but resumes
     * nothing.
     */
    override suspend fun loadAd(context: Context): MaxLoadResultFallback = suspendCancellableCoroutine { cont ->
        setContinuation(cont)
        cont.invokeOnCancellation {
            PvLOG.logError("idrama_ad_union", "【PvMaxInterstitialEntity】协程被取消，停止广告加载")
            cancelTimeout()
            setContinuation(null)
        }
        setRequestTime(System.currentTimeMillis())
        reportRequest()
        // getInstance is keyed by the ad unit id, so registering this loader as listener replaces
        // any earlier listener on that shared instance.
        rewardedAd = MaxRewardedAd.getInstance( opt.peizhiId )
        rewardedAd.setListener( this )
        rewardedAd.setRevenueListener( this )
        rewardedAd.loadAd()
    }
}
