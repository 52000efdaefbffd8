/*
 * Hosts the cold-start ad screen: it shows the cold splash ad if it can be shown, otherwise the
 * cold home interstitial, and otherwise no ad. Each path loads the ad, hides the placeholder when
 * the ad is ready, then shows it. Every way out posts true to the EventBus key
 * "key_cold_splash_finish": dismissal, a failed show, a true value on
 * "key_replace_to_mainfragment", or a timer. The timer only posts while splashActive is still
 * true, and it is cleared once a show reports onFinished.
 */
package com.torbedor.read.welriria.main.impl.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prireno.AdProvider
import prireno.AdScene
import prireno.EmptyAdCallback
import app.libbase.PvCompletionCallback
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import player.control.EventBus
import databinding.BaseWebViewClient

@Module("main_module")
@Route(path = "/main/main_module/PvSplashAdFragment")
class PvSplashAdFragment : PvFragmentBase() {

    /**
     * Set in onCreateView before anything reads it, so the ad callbacks can reach placeholderView
     * safely only after that point.
     */
    lateinit var viewBinding: BaseWebViewClient

    /**
     * Stays true until an ad's onFinished callback clears it; the fallback timer checks it to
     * decide whether it still needs to end the splash.
     */
    private var splashActive = true

    /**
     * Lazy, so the scene is created once, on first access in onCreateView, and later reads reuse
     * it; null when AdProvider.provider is null.
     */
    val coldSplashAd: AdScene? by lazy {
        createColdSplashAd()
    }

    /**
     * Only accessed when the splash ad is null or can't show, so in practice it is created only on
     * that fallback path.
     */
    val homeInterstitialAd: AdScene? by lazy {
        createHomeInterstitialAd()
    }

    private fun createHomeInterstitialAd(): AdScene? {
        return AdProvider.provider?.createAdScene(PvAdScene.HOME_INTERSTITIAL_COLD, true)
    }

    private fun createColdSplashAd(): AdScene? {
        return AdProvider.provider?.createAdScene(PvAdScene.SPLASH_COLD, true)
    }

    /**
     * Only a value that is exactly Boolean true ends the splash; null, false or non-Boolean values
     * are ignored.
     */
    private fun handleReplaceToMain(value: Any?) {
        if ((value as? Boolean) == true) {
            PvLOG.logDebug(
                "idrama_ad_splash",
                "冷起开屏，有投放链接跳转，关闭广告等待页面"
            )
            postSplashFinish()
        }
    }

    /**
     * Posts rather than sets, so it can be called from any thread; repeated calls simply post true
     * again.
     */
    private fun postSplashFinish() {
        EventBus.getDefault().getLiveData("key_cold_splash_finish")
            .postValue(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = BaseWebViewClient.inflate(inflater, container, false)

        // Observed with viewLifecycleOwner, so the observer is removed when this view is
        // destroyed.
        EventBus.getDefault().getLiveData("key_replace_to_mainfragment")
            .observe(viewLifecycleOwner) {
                handleReplaceToMain(it)
            }
        // Stays 0 when neither ad can show, which makes the fallback below end the splash after
        // just 200 ms.
        var maxWaitTime = 0L
        if (coldSplashAd != null && coldSplashAd?.canShow() == true) {
            // The max wait is scaled by 1000 into the milliseconds that delay expects; for
            // example, 5 gives 5000 ms, and the fallback fires at 5200 ms. The !! assumes
            // getAdInfo() is non-null whenever canShow() is true.
            maxWaitTime = coldSplashAd?.getAdInfo()!!.getMaxWaitTime() * 1000L
            coldSplashAd?.addListener(object : EmptyAdCallback(lifecycle) {

                override fun onReady() {
                    // The ready callback may arrive after the fragment is removed; this return
                    // skips the show, since requireActivity() would throw then.
                    if (isDetached || !isAdded) {
                        return
                    }
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            // The placeholder is hidden before show is called, so the ad isn't
                            // drawn over it.
                            viewBinding.placeholderView.visibility = View.GONE
                        }
                        coldSplashAd?.show("app_open_cold", requireActivity(),
                            object : EmptyAdCallback(lifecycle) {

                                override fun onDismiss(
                                    trackParams: JSONObject,
                                    canReward: Boolean
                                ) {
                                    super.onDismiss(trackParams, canReward)
                                    // Destroys the scene before signalling the finish, so the ad
                                    // is released before the screen moves on.
                                    coldSplashAd?.destroy()
                                    postSplashFinish()
                                    PvLOG.logDebug(
                                        "idrama_ad_splash",
                                        "【开屏】onDissmiss"
                                    )
                                }

                                override fun onShowFailed(
                                    code: Int,
                                    msg: String,
                                    trackParams: JSONObject
                                ) {
                                    super.onShowFailed(code, msg, trackParams)
                                    postSplashFinish()
                                    PvLOG.logDebug(
                                        "idrama_ad_splash",
                                        "【开屏】onShowFail"
                                    )
                                }

                                override fun onFinished() {
                                    super.onFinished()
                                    // Clearing the flag here stops the fallback timer from ending
                                    // the splash while the ad is on screen; dismissal or a failed
                                    // show then posts the finish instead.
                                    splashActive = false
                                    // Preloads the same scene again after it has been used, then
                                    // tells a hosting activity that implements
                                    // PvCompletionCallback.
                                    coldSplashAd?.preload()
                                    (activity as? PvCompletionCallback)
                                        ?.onFinished()
                                    PvLOG.logDebug(
                                        "idrama_ad_splash",
                                        "【开屏】onShow"
                                    )
                                }
                            })
                    }
                }
            })
            coldSplashAd?.load()
        } else if (homeInterstitialAd != null && homeInterstitialAd?.canShow() == true) {
            // Same scaling as the splash path: the interstitial's max wait is multiplied by 1000
            // into milliseconds.
            maxWaitTime = homeInterstitialAd?.getAdInfo()!!.getMaxWaitTime() * 1000L
            homeInterstitialAd?.addListener(object : EmptyAdCallback(lifecycle) {

                override fun onReady() {
                    if (isDetached || !isAdded) {
                        return
                    }
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            viewBinding.placeholderView.visibility = View.GONE
                        }
                        // Mirrors the splash flow with its own placement name; unlike that path,
                        // its callbacks don't log on dismiss or on a failed show.
                        homeInterstitialAd?.show("home_inter_cold", requireActivity(),
                            object : EmptyAdCallback(lifecycle) {

                                override fun onDismiss(
                                    trackParams: JSONObject,
                                    canReward: Boolean
                                ) {
                                    super.onDismiss(trackParams, canReward)
                                    homeInterstitialAd?.destroy()
                                    postSplashFinish()
                                }

                                override fun onShowFailed(
                                    code: Int,
                                    msg: String,
                                    trackParams: JSONObject
                                ) {
                                    super.onShowFailed(code, msg, trackParams)
                                    postSplashFinish()
                                }

                                override fun onFinished() {
                                    super.onFinished()
                                    splashActive = false
                                    homeInterstitialAd?.preload()
                                    (activity as? PvCompletionCallback)
                                        ?.onFinished()
                                    PvLOG.logDebug(
                                        "idrama_ad_splash",
                                        "【开屏】onShow"
                                    )
                                }
                            })
                    }
                }
            })
            // Loading starts only after the listener is attached, so an onReady that comes back at
            // once isn't missed.
            homeInterstitialAd?.load()
        }
        // Fallback: finish the splash if no ad was shown within the wait time
        lifecycleScope.launch {
            // The extra 200 ms gives an ad that becomes ready right at the limit a chance to clear
            // splashActive first.
            delay(maxWaitTime + 200)
            // When this fires after an ad has already posted the finish, the flag is still true
            // only if onFinished never came, so a second post is possible.
            if (splashActive) {
                postSplashFinish()
            }
        }
        return viewBinding.root
    }

}
