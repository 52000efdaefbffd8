/*
 * Wraps one AppLovin MAX interstitial ad as an AdEntity. loadAd suspends its caller until
 * onAdLoaded or onAdLoadFailed stores a MaxLoadResult and resumes the saved continuation. show
 * moves to the main thread, picks and checks an Activity, then calls showAd. The remaining SDK
 * callbacks forward display, click, close and revenue events to the AdCallback saved by show,
 * along with report calls. loadAd must run before isLoaded, isNotExpired or show, and show must
 * run before the display callbacks fire.
 */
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
import adcore.AdCallback
import adcore.AdEntity

class MaxInterstitialAdapter(opt: AdRequestOption) :
  AdEntity<MaxLoadResult>(opt), MaxRewardedAdListener,
  MaxAdRevenueListener {

  /**
   * Created anew by each loadAd. Because it is lateinit, reading it in isLoaded, isNotExpired or
   * show before the first load throws.
   */
  private lateinit var interstitialAd: MaxInterstitialAd
  /**
   * Assigned only in showInterstitial. Every callback except the two load callbacks reads it, so
   * those events rely on show having run.
   */
  private lateinit var callBack: AdCallback

  override fun getAdType(): String = "inter"

  override fun getPlatform(): String = "max"

  override fun isLoaded(): Boolean {
    // Both checks must pass, so an ad the SDK no longer reports as ready counts as not loaded.
    return super.isLoaded() && interstitialAd.isReady
  }

  override suspend fun loadAd(context: Context): MaxLoadResult? {
    // Stays suspended until a load callback resumes the stored continuation. On cancellation the
    // timeout and continuation are cleared, so a late callback does not resume a dead coroutine.
    return suspendCancellableCoroutine { cont ->
      setContinuation(cont)
      cont.invokeOnCancellation {
        PvLOG.logError("idrama_ad_union", "【PvMaxInterstitialEntity】协程被取消，停止广告加载")
        cancelTimeout()
        setContinuation(null)
      }
      setRequestTime(System.currentTimeMillis())
      reportRequest()
      interstitialAd = MaxInterstitialAd(opt.requestKey)
      // Both listeners are attached before loadAd, so no load or revenue callback is missed.
      interstitialAd.setListener(this)
      interstitialAd.setRevenueListener(this)
      interstitialAd.loadAd()
    }
  }

  override fun show(
    context: Activity?,
    callBack: AdCallback,
    exposePosition: String,
    ext: Bundle?
  ) {
    // The Activity checks and showAd run on the main thread, whatever thread calls show.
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
    // A null position keeps the earlier opt.exposePosition. A null or empty Bundle likewise leaves
    // opt.ext unchanged.
    exposePosition?.let {
      opt.exposePosition = it
    }
    if (ext != null && ext.isEmpty.not()) {
      opt.ext = ext
    }
    reportExpose()

    // A passed Activity takes priority. Otherwise the held reference is used, and if it has been
    // cleared the show ends with error -1.
    val showActivity: Activity
    if (activity != null) {
      showActivity = activity
    } else {
      val hostActivity = getActivityRef()?.get()
      if (hostActivity == null) {
        callBack.onError(-1, "ad show error no Activity", "", opt)
        reportExposeFail("ad show error no Activity", "-1")
        return
      }
      showActivity = hostActivity
    }

    if (showActivity.isFinishing || showActivity.isDestroyed) {
      callBack.onError(-1, "context is invalid", "", opt)
      reportExposeFail("context is invalid", "-1")
      return
    }

    // If the ad is not ready, it is treated as stale: the result is released and error -1 is
    // reported instead of showing.
    if (interstitialAd.isReady) {
      interstitialAd.showAd(showActivity)
    } else {
      PvLOG.logError(
        "idrama_ad_union",
        "【PvMaxRewardEntity】is ready is false，过期了，释放掉"
      )
      callBack.onError(-1, "isReady is false", "", opt)
      getResult()?.release()
      reportExposeFail("isReady is false", "-1")
    }
  }

  override fun isNotExpired(): Boolean {
    return super.isNotExpired() && interstitialAd.isReady
  }

  // ---------- MaxRewardedAdListener start ----------
  override fun onAdClicked(ad: MaxAd) {
    opt.apply { callBack.onClick(requestKey, peizhiId, requestId, getResult()?.adSourceName) }
    reportClick()
  }

  override fun onAdDisplayed(ad: MaxAd) {
    callBack.onShow()
    reportExposeSuccess()
  }

  /**
   * A failed display releases the loaded result, so the same ad cannot be shown again.
   */
  override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    callBack.onError(error.code, error.message, "", opt)
    getResult()?.release()
    reportExposeFail(error.message, error.code.toString())
  }

  override fun onAdHidden(ad: MaxAd) {
    PvLOG.logWarn("idrama_ad_union", "【PvMaxInterstitialEntity】onUserRewarded ")
    // 广告关闭
    callBack.onReward("0", ad.revenue.toInt())
    reportVideoClose()
    callBack.onClose(opt)
    getResult()?.release()
  }

  override fun onAdLoadFailed(adUnitId: String, adError: MaxError) {
    PvLOG.logError(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdFailedToLoad-广告请求失败 opt : ${opt}-错误日志: $adError"
    )
    cancelTimeout()
    // On failure the result carries the SDK code and message with loadSuc false.
    setResult(
      MaxLoadResult(
        adError.code,
        adError.message,
        false
      )
    )
    reportRequestFail(adError.message, adError.code.toString())
    // The continuation is resumed only while its coroutine is active, then cleared, so a repeated
    // callback does nothing.
    getContinuation()?.apply {
      if (context.isActive) {
        resume(getResult())
      }
      setContinuation(null)
    }
  }

  override fun onAdLoaded(ad: MaxAd) {
    PvLOG.logWarn(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdLoaded 广告详情\n" +
              "              opt: $opt\n" +
              "              ad:$ad\n" +
              "              bidPrice:${ad.revenue * 1000}"
    )
    setResult(
      MaxLoadResult(
        ad,
        true
      ).apply {
        // The SDK revenue is per impression, and multiplying by 1000 gives a per-mille price:
        // 0.0025 becomes 2.5.
        revenue = ad.revenue * 1000
      })
    getResult()?.networkName = ad.networkName
    cancelTimeout()
    reportRequestSuccess()
    getContinuation()?.apply {
      if (context.isActive) {
        resume(getResult())
      }
      setContinuation(null)
    }
  }

  override fun onAdRevenuePaid(ad: MaxAd) {
    PvLOG.logWarn(
      "idrama_ad_union",
      "【PvMaxInterstitialEntity】onAdRevenuePaid-ad: $ad  + realPrice: ${ad.revenue * 1000}"
    )
    // Replaces the price stored at load time with the revenue reported as paid, using the same
    // ×1000 scale.
    getResult()?.revenue = ad.revenue * 1000
    reportExposePrice()
    callBack.onEcpm(ad.revenue * 1000)
  }

  override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {

  }
  // ---------- MaxRewardedAdListener end----------
}
