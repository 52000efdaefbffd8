/*
 * Loads and shows a Google Mobile Ads app-open ad as an AdEntity whose result is a SplashAdResult.
 * loadAd suspends, records the request time and report, and posts a SplashLoadTask whose
 * SplashLoadCallback stores the result, calls cancelTimeout and resumes the stored continuation at
 * most once. doShow, posted by show, reads that result, attaches paid and full-screen listeners
 * and calls showAd. Unlike the rewarded loader, this code has no preloader buffer, no cancellation
 * handler and no server-side verification, and failures are reported only as expose failures.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.MainThreadHandler
import adrequest.AdRequestOption
import ad.report.reportExpose
import ad.report.reportExposeFail
import ad.report.reportExposePrice
import ad.report.reportRequest
import ad.report.reportRequestFail
import ad.report.reportRequestSuccess
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.torbedor.read.welriria.PvLOG
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import adcore.AdCallback
import adcore.AdEntity

class AdmobSplashLoader(opt: AdRequestOption) : AdEntity<SplashAdResult>(opt) {
    override fun show(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    ) {
        val loader = this
        // doShow runs later as a posted task, so show returns before any error callback or
        // listener setup.
        MainThreadHandler.post {
            loader.doShow(exposePosition, ext, loader, context, callBack)
        }
    }

    private fun doShow(
        exposePosition: String?,
        ext: Bundle?,
        loader: AdmobSplashLoader,
        context: Activity?,
        callBack: AdCallback
    ) {
        exposePosition?.let {
            loader.opt.exposePosition = it
        }
        ext?.let {
            // An empty Bundle is skipped so it does not overwrite an ext already in opt.
            if (!it.isEmpty)
                loader.opt.ext = it
        }
        loader.reportExpose()
        var act = context
        // The passed Activity wins; only when it is null is the stored reference tried, and if
        // that is empty too the show stops with code -1.
        if (act == null) {
            act = loader.getActivityRef()?.get()
            if (act == null) {
                callBack.onError(-1, "ad show error no Activity", "", loader.opt)
                loader.reportExposeFail("ad show error no Activity", "-1")
                return
            }
        }
        val response = loader.result
        response?.ad?.setOnPaidEventListener { adValue: AdValue ->
            PvLOG.logWarn(
                "idrama_ad_union",
                "【PvSplashEntity】ecpm : ${adValue.valueMicros.toDouble() / 1000} PrecisionType : ${AdEntity.precisionTypes.describe(adValue.precisionType)}"
            )
            // Micros divided by 1000 give the per-thousand value: 1200 micros is stored as revenue
            // and sent to onEcpm as 1.2.
            response?.revenue = (adValue.valueMicros.toDouble() / 1000)
            callBack.onEcpm(adValue.valueMicros.toDouble() / 1000)
            loader.reportExposePrice()
        }
        response?.ad?.setFullScreenContentCallback(FullScreenAdListener(callBack, loader,response?.ad?.responseInfo?.responseExtras?.getString("mediation_group_name")))
        response?.let {
            // A finishing or destroyed Activity gets code -1 and showAd is not called.
            if (act.isFinishing || act.isDestroyed) {
                callBack.onError(-1, "context is invalid", "", loader.opt)
                loader.reportExposeFail("context is invalid", "-1")
            } else
                it.showAd(act)//显示全屏开屏广告
        } ?: run {
            callBack.onError(-1, "response is null", "", loader.opt)
            loader.reportExposeFail("response is null", "-1")
        }
    }

    override fun getAdType(): String = "splash"

    override fun getPlatform(): String = "admob"

    /**
     * No invokeOnCancellation is registered here, so after a cancel loader.continuation stays set
     * until a load callback clears it, and the isActive check then skips resume.
     */
    override suspend fun loadAd(context: Context): SplashAdResult {
        return suspendCancellableCoroutine { cont ->
            setContinuation(cont)
            setRequestTime(System.currentTimeMillis())
            reportRequest()
            MainThreadHandler.post(SplashLoadTask(context, this))
        }
    }

    class SplashLoadTask(
        private val context: Context,
        private val loader: AdmobSplashLoader
    ) : Runnable {
        override fun run() {
            // 构建广告请求
            val adRequest = AdRequest.Builder().build()
            // 创建开屏广告加载回调
            val adLoadCallback = SplashLoadCallback(loader)
            // 加载全屏开屏广告
            AppOpenAd.load(context, loader.opt.requestKey, adRequest, adLoadCallback)
        }

        class SplashLoadCallback(private val loader: AdmobSplashLoader) :
            AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                PvLOG.logError(
                    "idrama_ad_union",
                    "【PvSplashEntity】-广告请求失败 opt : ${loader.opt} error: $adError"
                )
                loader.cancelTimeout()
                // A failure becomes a result with the SDK code and message and loadSuc false, so
                // the caller gets a value instead of an exception.
                loader.result = SplashAdResult(
                    adError.code,
                    adError.message,
                    false
                )
                loader.reportRequestFail(adError.message, adError.code.toString())
                // Resumed only while the coroutine is active, then cleared so a later callback
                // finds null.
                loader.continuation?.let { continuation ->
                    if (continuation.context.isActive) {
                        continuation.resume(loader.result!!)
                    }
                    loader.continuation = null
                }
            }

            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                PvLOG.logWarn(
                    "idrama_ad_union",
                    "【PvSplashEntity】Ad was loaded. adId:" + loader.opt.requestKey + "\n Ad class name: " + appOpenAd.responseInfo.getMediationAdapterClassName()
                        + "\n mediation_group_name: " + appOpenAd.responseInfo.responseExtras.getString("mediation_group_name")
                )
                // The result is stored before the resume so the caller and a later doShow see the
                // same object.
                loader.result = SplashAdResult(appOpenAd, true)
                loader.cancelTimeout()
                loader.reportRequestSuccess()
                loader.continuation?.let { continuation ->
                    if (continuation.context.isActive) {
                        continuation.resume(loader.result!!)
                    }
                    loader.continuation = null
                }
            }
        }
    }
}
