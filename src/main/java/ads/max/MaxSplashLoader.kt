/*
 * Loads and shows an AppLovin MAX app-open ad, and maps its listener events onto AdCallback calls,
 * report events and a MaxSplashEntity result. loadAd suspends with a stored continuation and
 * creates a fresh MaxAppOpenAd. onAdLoaded or onAdLoadFailed stores the entity and resumes the
 * continuation at most once. show posts to the main thread, saves the callback and shows the ad
 * only if it is still ready. isNotExpired limits how long a loaded ad counts as usable, measured
 * from its request time. loadAd must run before show, isLoaded or needsLoad read the SDK object.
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
import adrequest.AdRequestOption
import app.InstallSourceUtil
import app.MainThreadHandler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.torbedor.read.welriria.PvLOG
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import ads.AdSdkConfig
import adcore.AdCallback
import adcore.AdEntity

class MaxSplashLoader(opt: AdRequestOption) :
    AdEntity<MaxSplashEntity>(opt),
    MaxAdListener,
    MaxAdRevenueListener {
    /**
     * Created anew by each loadAd call, so a reload replaces the previous app-open ad object.
     */
    private lateinit var appOpenAd: MaxAppOpenAd
    /**
     * Replaced on each show. The display, click, close and revenue events use it to reach the
     * caller.
     */
    private lateinit var callBack: AdCallback

    override fun show(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    ) {
        // Runs the show path on the main thread whatever thread the caller is on.
        MainThreadHandler.post {
            showAppOpenAd(callBack, exposePosition, ext, context)
        }
    }


    private fun showAppOpenAd(callBack: AdCallback, exposePosition: String?, ext: Bundle?, activity: Activity?) {
        this.callBack = callBack
        exposePosition?.let {
            opt.exposePosition = it
        }
        if (ext?.isEmpty == false) {
            opt.ext = ext
        }
        // Reported before the checks so every attempt counts. Unlike the rewarded path, the early
        // exits here send only an exposure failure, with no play failure.
        reportExpose()
        val currentActivity = activity ?: getActivityRef()?.get()
        if (currentActivity == null) {
            callBack.onError(-1, "ad show error no Activity", "", opt)
            reportExposeFail("ad show error no Activity", "-1")
            return
        }
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            callBack.onError(-1, "context is invalid", "", opt)
            reportExposeFail("context is invalid", "-1")
            return
        }

        // Readiness is checked again at show time, and when it is false the stored entity is
        // released. showAd takes no activity here; the activity checks above only decide whether
        // to show.
        if (appOpenAd.isReady) {
            appOpenAd.showAd()
        } else {
            PvLOG.logError("idrama_ad_union", "【PvMaxSplashEntity】is ready is false，过期了，释放掉")
            callBack.onError(-1, "isReady is false", "", opt)
            getResult()?.release()
            reportExposeFail("isReady is false", "-1")
        }
    }


    override fun getAdType(): String {
        return "splash"
    }

    override fun getPlatform(): String {
        return "max"
    }

    override fun isLoaded(): Boolean {
        return super.isLoaded() && appOpenAd.isReady
    }

    // True while the ad is younger than the configured interval (four hours by default)
    override fun isNotExpired(): Boolean {
        // Unless the install source is resolved and refresh is enabled, the limit is 14,400,000
        // ms. An ad requested 5 hours ago (18,000,000 ms) is then expired.
        val interval = if(InstallSourceUtil.sourceResolved && AdSdkConfig.refreshEnabled)
                    AdSdkConfig.refreshIntervalMs else 4 * 60 * 60 * 1000L
        return System.currentTimeMillis() - getRequestTime() < interval
    }

    override fun onAdClicked(ad: MaxAd) {
        callBack?.onClick(opt.peizhiId, opt.uid, requestId, getResult()?.adSourceName)
        reportClick()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        PvLOG.logError("idrama_ad_union", "【PvMaxSplashEntity】onAdDisplayFailed-错误日志: $error")
        callBack?.onError(error.code, error.message, "", opt)
        // Release clears the entity's MaxAd reference, as MaxSplashEntity.release shows.
        getResult()?.release()
        reportExposeFail(error.message, error.code.toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        callBack?.onShow()
        reportExposeSuccess()
    }

    override fun onAdHidden(ad: MaxAd) {
        PvLOG.logWarn("idrama_ad_union", "【PvMaxSplashEntity】onAdHidden")
        callBack?.onClose(opt)
        reportVideoClose()
        getResult()?.release()
    }

    override fun onAdLoadFailed(adUnitId: String, adError: MaxError) {
        PvLOG.logError(
            "idrama_ad_union",
            "【PvMaxSplashEntity】onAdFailedToLoad-广告请求失败 opt : $opt-错误日志: $adError"
        )
        cancelTimeout()
        // A failed load still yields an entity carrying the SDK code and message with loadSuc
        // false, so the suspended loadAd returns a value.
        setResult(MaxSplashEntity(adError.code, adError.message, false))
        reportRequestFail(adError.message, adError.code.toString())
        // Resumed only while the coroutine is active, then cleared, so a repeat or late callback
        // resumes nothing.
        getContinuation()?.let {
            if (it.context.isActive) {
                it.resume(getResult()!!)
            }
            setContinuation(null)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        PvLOG.logWarn(
            "idrama_ad_union", "【PvMaxSplashEntity】onAdLoaded 广告详情\n" +
                    "              opt: $opt\n" +
                    "              ad:$ad\n" +
                    "              bidPrice:${ad.revenue * 1000}"
        )

        // The constructor already derived the price from revenue × 1000, and setRevenue stores the
        // same scaled figure. For example, revenue 0.003 gives 3.0.
        setResult(MaxSplashEntity(ad, true).apply {
            setRevenue(ad.revenue * 1000)
        })
        getResult()?.setNetworkName(ad.networkName)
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
        PvLOG.logWarn("idrama_ad_union", "【PvMaxSplashEntity】onAdRevenuePaid-ad: $ad  + realPrice: ${ad.revenue * 1000}")
        // Paid revenue replaces the load-time estimate and is passed to onEcpm with the same ×1000
        // scaling.
        getResult()?.setRevenue(ad.revenue * 1000)
        reportExposePrice()
        callBack?.onEcpm(ad.revenue * 1000)
    }


    override fun needsLoad(): Boolean {
        // A reload is needed when the base class asks for one or when the app-open ad is not
        // ready.
        return super.needsLoad() || !appOpenAd.isReady
    }

    /**
     * The continuation is stored before the load starts so the callbacks can find it. Cancellation
     * clears it, leaving later callbacks to store a result without resuming.
     */
    override suspend fun loadAd(context: Context): MaxSplashEntity = suspendCancellableCoroutine { cont ->
        setContinuation(cont)
        cont.invokeOnCancellation {
            PvLOG.logError("idrama_ad_union", "【PvMaxSplashEntity】协程被取消，停止广告加载")
            cancelTimeout()
            setContinuation(null)
        }
        // This request time is what isNotExpired measures from.
        setRequestTime(System.currentTimeMillis())
        reportRequest()
        appOpenAd = MaxAppOpenAd(opt.peizhiId)
        appOpenAd.setListener( this )
        appOpenAd.setRevenueListener( this )
        appOpenAd.loadAd()
    }
}
