package ads.max

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.MainThreadHandler
import adrequest.AdRequestOption
import ad.report.reportClick
import ad.report.reportExpose
import ad.report.reportExposeFail
import ad.report.reportExposePrice
import ad.report.reportExposeSuccess
import ad.report.reportRequest
import ad.report.reportRequestFail
import ad.report.reportRequestSuccess
import ad.report.reportVideoClose
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.torbedor.read.welriria.PvLOG
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import adbase.AdCallback
import adbase.AdEntity

/**
 * One instance per load: loadAd creates interstitialAd, showAd sets callBack, and the listener
 * callbacks below use both.
 */
class MaxInterstitialAdapter(opt: AdRequestOption) :
  AdEntity<MaxLoadResult>(opt), MaxRewardedAdListener,
  MaxAdRevenueListener {

  private lateinit var interstitialAd: MaxInterstitialAd
  private lateinit var callBack: AdCallback

  override val adType: String
    get() = "inter"

  override val platform: String
    get() = "max"

  /**
   * Throws if called before loadAd, since interstitialAd is lateinit.
   */
  override fun isAvailable(): Boolean {
    return super.isAvailable() && interstitialAd.isReady
  }

  override suspend fun loadAd(context: Context): MaxLoadResult? {
    return suspendCancellableCoroutine { cont ->
      setContinuation(cont)
      cont.invokeOnCancellation {
        PvLOG.logError("idrama_ad_union", "【PvMaxInterstitialEntity】协程被取消，停止广告加载")
        clearLoadTimer()
        setContinuation(null)
      }
      setLoadStartTime(System.currentTimeMillis())
      reportRequest(this)
      interstitialAd = MaxInterstitialAd(requestOption().requestKey)
      interstitialAd.setListener(this)
      interstitialAd.setRevenueListener(this)
      interstitialAd.loadAd()
    }
  }

  override fun showAd(
    context: Activity?,
    callBack: AdCallback,
    exposePosition: String,
    ext: Bundle?
  ) {
    // Showing touches the UI, so it runs on the main thread.
    MainThreadHandler.post {
      showInterstitial(callBack, exposePosition, ext, context)
    }
  }

  private fun showInterstitial(
    callBack: AdCallback,
    exposePosition: String?,
    ext: Bundle?,
    activity: Activity?
  ) {
    this.callBack = callBack
    exposePosition?.let {
      requestOption().exposePosition = it
    }
    // An empty bundle leaves the previous ext in place.
    if (ext != null && ext.isEmpty.not()) {
      requestOption().ext = ext
    }
    reportExpose(this)

    val showActivity: Activity
    if (activity != null) {
      showActivity = activity
    } else {
      val hostActivity = activityRef()?.get()
      if (hostActivity == null) {
        callBack.fail(-1, "ad show error no Activity", "", requestOption())
        reportExposeFail(this, "ad show error no Activity", "-1")
        return
      }
      showActivity = hostActivity
    }

    // A finishing or destroyed activity cannot host the ad, so fail before calling the SDK.
    if (showActivity.isFinishing || showActivity.isDestroyed) {
      callBack.fail(-1, "context is invalid", "", requestOption())
      reportExposeFail(this, "context is invalid", "-1")
      return
    }

    if (interstitialAd.isReady) {
      interstitialAd.showAd(showActivity)
    } else {
      PvLOG.logError(
        "idrama_ad_union",
        "【PvMaxRewardEntity】is ready is false，过期了，释放掉"
      )
      callBack.fail(-1, "isReady is false", "", requestOption())
      // Not ready at show time means the loaded ad is stale; drop it so it is not offered again.
      loadResult()?.clearAd()
      reportExposeFail(this, "isReady is false", "-1")
    }
  }

  override fun isExpired(): Boolean {
    // Also expired once the SDK stops reporting ready.
    return super.isExpired() || !interstitialAd.isReady
  }

  // ---------- MaxRewardedAdListener start ----------
  override fun onAdClicked(ad: MaxAd) {
    requestOption().apply { callBack.click(requestKey, peizhiId, scene(), loadResult()?.sdkName) }
    reportClick(this)
  }

  override fun onAdDisplayed(ad: MaxAd) {
    callBack.displayed()
    reportExposeSuccess(this)
  }

  override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    callBack.fail(error.code, error.message, "", requestOption())
    loadResult()?.clearAd()
    reportExposeFail(this, error.message, error.code.toString())
  }

  override fun onAdHidden(ad: MaxAd) {
    PvLOG.logWarn("idrama_ad_union", "【PvMaxInterstitialEntity】onUserRewarded ")
    // 广告关闭
    callBack.hiddenWithRevenue("0", ad.revenue.toInt())
    reportVideoClose(this)
    callBack.closed(requestOption())
    // The closed ad is released from the load result.
    loadResult()?.clearAd()
  }

  override fun onAdLoadFailed(adUnitId: String, adError: MaxError) {
    PvLOG.logError(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdFailedToLoad-广告请求失败 opt : ${requestOption()}-错误日志: $adError"
    )
    clearLoadTimer()
    setLoadResult(
      MaxLoadResult(
        adError.code,
        adError.message,
        false
      )
    )
    reportRequestFail(this, adError.message, adError.code.toString())
    continuation()?.apply {
      // Resume only a live continuation, then clear it so a repeated callback cannot resume twice,
      // which would throw.
      if (context.isActive) {
        resume(loadResult())
      }
      setContinuation(null)
    }
  }

  override fun onAdLoaded(ad: MaxAd) {
    val opt = requestOption()
    PvLOG.logWarn(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdLoaded 广告详情\n" +
              "              opt: $opt\n" +
              "              ad:$ad\n" +
              "              bidPrice:${ad.revenue * 1000}"
    )
    setLoadResult(
      MaxLoadResult(
        ad,
        true
      ).apply {
        // MaxAd revenue is per impression; times 1000 gives a per-thousand price, e.g. 0.0025 →
        // 2.5.
        revenue = ad.revenue * 1000
      })
    loadResult()?.networkName = ad.networkName
    clearLoadTimer()
    reportRequestSuccess(this)
    continuation()?.apply {
      if (context.isActive) {
        resume(loadResult())
      }
      setContinuation(null)
    }
  }

  override fun onAdRevenuePaid(ad: MaxAd) {
    PvLOG.logWarn(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdRevenuePaid-ad: $ad  + realPrice: ${ad.revenue * 1000}"
    )
    // The paid revenue replaces the bid estimate stored at load.
    loadResult()?.revenue = ad.revenue * 1000
    reportExposePrice(this)
    callBack.paid(ad.revenue * 1000)
  }

  override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {

  }
  // ---------- MaxRewardedAdListener end----------
}
