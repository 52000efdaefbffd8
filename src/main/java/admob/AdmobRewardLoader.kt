/*
 * Loads and shows a Google Mobile Ads rewarded ad as an AdEntity whose result is a RewardedResult.
 * loadAd suspends the caller, records the request time and report, then posts a LoadTask that
 * takes a buffered ad from RewardedAdPreloader or else calls RewardedAd.load. Either callback
 * stores loader.result, calls cancelTimeout and resumes the stored continuation once. show belongs
 * after a load: it posts doShow, which reads loader.result, attaches paid-event and full-screen
 * listeners, and shows the ad with a RewardListener, sending errors to the AdCallback and to the
 * expose and play failure reports.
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
import ad.report.reportVideoPlay
import ad.report.reportVideoPlayFail
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.torbedor.read.welriria.PvLOG
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import adreward.RewardCallback
import adcore.AdCallback
import adcore.AdEntity

class AdmobRewardLoader(opt: AdRequestOption) : AdEntity<RewardedResult>(opt) {
    override fun show(
        context: Activity?,
        callBack: AdCallback,
        exposePosition: String,
        ext: Bundle?
    ) {
        val loader = this
        // doShow runs as a posted task, so show returns before any listener is attached or any
        // error callback fires.
        MainThreadHandler.post {
            loader.doShow(exposePosition, ext, loader, context, callBack)
        }
    }

    private fun doShow(
        exposePosition: String?,
        ext: Bundle?,
        loader: AdmobRewardLoader,
        context: Activity?,
        callBack: AdCallback
    ) {
        // A null position keeps the one already in opt; show passes a non-null String, so through
        // show it is replaced.
        exposePosition?.let {
            loader.opt.exposePosition = it
        }
        ext?.let {
            // An empty Bundle is skipped so it does not overwrite an ext set earlier in opt.
            if (!it.isEmpty)
                loader.opt.ext = it
        }
        // The expose is reported before any check, so each failure below adds an expose failure
        // and a play failure on top of it.
        loader.reportExpose()
        var act = context
        // The passed Activity wins; only when it is null is the entity's stored reference tried,
        // and if that is empty too the show stops with code -1.
        if (act == null) {
            act = loader.getActivityRef()?.get()
            if (act == null) {
                callBack.onError(-1, "ad show error no Activity", "", loader.opt)
                loader.reportVideoPlayFail("ad show error no Activity", "-1")
                loader.reportExposeFail("ad show error no Activity", "-1")
                return
            }
        }
        val response = loader.result
        // Listeners are attached before show so this show's full-screen and paid events are
        // caught; the mediation group name may be null, and with no result or ad these calls are
        // skipped.
        response?.ad?.setFullScreenContentCallback(FullScreenAdListener(callBack, loader,response?.ad?.responseInfo?.responseExtras?.getString("mediation_group_name")))
        response?.ad?.setOnPaidEventListener { adValue: AdValue ->
            PvLOG.logWarn(
                "idrama_ad_union",
                "【PvRewardEntity】 ecpm回调 ecpm : ${adValue.valueMicros.toDouble() / 1000} PrecisionType : ${AdEntity.precisionTypes.describe(adValue.precisionType)}"
            )
            // valueMicros divided by 1000 gives the amount per thousand impressions: 2500 micros
            // becomes 2.5, which is stored as revenue and passed to onEcpm.
            response?.revenue = (adValue.valueMicros.toDouble() / 1000)
            callBack.onEcpm(adValue.valueMicros.toDouble() / 1000)
            loader.reportExposePrice()
        }
        response?.let {
            // A finishing or destroyed Activity is refused with code -1 and no show is attempted.
            if (act.isFinishing || act.isDestroyed) {
                callBack.onError(-1, "context is invalid", "", loader.opt)
                loader.reportVideoPlayFail("context is invalid", "-1")
                loader.reportExposeFail("context is invalid", "-1")
            } else
                it.show(act, RewardListener(callBack, loader))
        } ?: run {
            // Reached when loadAd has not yet stored any result.
            callBack.onError(-1, "response is null", "", loader.opt)
            loader.reportVideoPlayFail("response is null", "-1")
            loader.reportExposeFail("response is null", "-1")
        }
    }

    override fun getAdType(): String = "reward"

    override fun getPlatform(): String = "admob"

    override suspend fun loadAd(context: Context): RewardedResult {
        // Suspends until a load callback resumes this continuation, which the callbacks read back
        // through loader.continuation.
        return suspendCancellableCoroutine { cont: CancellableContinuation<RewardedResult> ->
            setContinuation(cont)
            setRequestTime(System.currentTimeMillis())
            reportRequest()
            // Request time and request report are set before the task is posted, so they cover
            // both the buffered path and the SDK load.
            MainThreadHandler.post(LoadTask(cont, this, context))
        }
    }

    class LoadTask(
        private val cont: CancellableContinuation<RewardedResult>,
        private val loader: AdmobRewardLoader,
        private val context: Context
    ) : Runnable {
        override fun run() {
            // Registered first so cancelling the coroutine runs CancelCallback, which clears
            // loader.continuation; callbacks that arrive later find null and skip resume.
            cont.invokeOnCancellation(CancelCallback(loader))
            // 构建广告请求
            val adRequest = AdRequest.Builder().build()
            val loadCallback = object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    PvLOG.logError(
                        "idrama_ad_union",
                        "【PvRewardEntity】onAdFailedToLoad-广告请求失败 opt : ${loader.opt}-错误日志: $adError"
                    )
                    // The preloader is started on failure as well as on success, so later LoadTask
                    // runs can poll its buffer; the null check keeps it from being started twice
                    // for the same ad unit.
                    if (RewardedAdPreloader.getConfiguration(loader.opt.requestKey) == null) {
                        val configuration =
                            PreloadConfiguration.Builder(loader.opt.requestKey) // Set the number of Rewarded Ads to cache up to two ads at a time.
                                .setBufferSize(2).build() // Start the preload logic to request Rewarded Ads
                        RewardedAdPreloader.start(loader.opt.requestKey, configuration)
                        PvLOG.logWarn(
                            "idrama_ad_union",
                            "【PvRewardEntity】admob预缓存start,unitID: ${loader.opt.requestKey}"
                        )
                    }
                    loader.cancelTimeout()
                    // A failure is stored as a result with the SDK error code and message and
                    // loadSuc false, so the caller receives a value instead of an exception.
                    loader.result = RewardedResult(
                        adError.code,
                        adError.message,
                        false
                    )
                    loader.reportRequestFail(adError.message, adError.code.toString())
                    // Resumed only while the coroutine is still active, then cleared, so a later
                    // callback finds null and does nothing.
                    loader.continuation?.let { continuation ->
                        if (continuation.context.isActive) {
                            continuation.resume(loader.result!!)
                        }
                        loader.continuation = null
                    }
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    PvLOG.logWarn(
                        "idrama_ad_union",
                        "【PvRewardEntity】onAdLoaded 广告详情\n              opt: ${loader.opt}\n              mediation_group_name: ${ad.responseInfo.responseExtras.getString("mediation_group_name")}"
                    )
                    if (RewardedAdPreloader.getConfiguration(loader.opt.requestKey) == null) {
                        val configuration =
                            PreloadConfiguration.Builder(loader.opt.requestKey) // Set the number of Rewarded Ads to cache up to two ads at a time.
                                .setBufferSize(2).build() // Start the preload logic to request Rewarded Ads
                        RewardedAdPreloader.start(loader.opt.requestKey, configuration)
                        PvLOG.logWarn(
                            "idrama_ad_union",
                            "【PvRewardEntity】admob预缓存start,unitID: ${loader.opt.requestKey}"
                        )
                    }
                    loader.result = RewardedResult(ad, true)
                    loader.cancelTimeout()
                    loader.reportRequestSuccess()
                    // The uid goes into server-side verification custom data before the caller
                    // gets the ad, so it is set on polled and freshly loaded ads alike.
                    val options = ServerSideVerificationOptions.Builder()
                        .setCustomData(loader.opt.uid)
                        .build()
                    ad.setServerSideVerificationOptions(options)
                    loader.continuation?.let { continuation ->
                        if (continuation.context.isActive) {
                            continuation.resume(loader.result!!)
                        }
                        loader.continuation = null
                    }
                }
            }

            // A buffered ad is passed straight to onAdLoaded and the return skips RewardedAd.load,
            // so only one of the two paths runs.
            val preAd = RewardedAdPreloader.pollAd(loader.opt.requestKey)
            preAd?.let {
                PvLOG.logWarn(
                    "idrama_ad_union",
                    "【PvRewardEntity】从admob缓冲区获取,unitID: ${loader.opt.requestKey}"
                )
                loadCallback.onAdLoaded(it)
                return
            }
            RewardedAd.load(
                context,
                loader.opt.requestKey,
                adRequest,
                loadCallback
            )
        }
    }

    /**
     * Stops the timeout and drops the continuation only; a load already handed to the SDK still
     * finishes and its callback still stores result.
     */
    class CancelCallback(private val loader: AdmobRewardLoader) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            PvLOG.logError(
                "idrama_ad_union",
                "【PvRewardEntity】协程被取消，停止广告加载"
            )
            loader.cancelTimeout()
            loader.continuation = null
        }
    }

    class RewardListener(
        private val callBack: AdCallback,
        private val loader: AdmobRewardLoader
    ) :
        RewardCallback {
        /**
         * The reward is forwarded first, then reported as a video play through the loader.
         */
        override fun onReward(type: String, amount: Int) {
            callBack.onReward(type, amount)
            loader.reportVideoPlay()
        }

    }
}
