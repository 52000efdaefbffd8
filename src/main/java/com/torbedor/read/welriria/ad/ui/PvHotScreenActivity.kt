/*
 * Shows the warm-start splash ad full screen on a black background and closes itself when the ad
 * is dismissed, fails to show or throws, or when a 3-second timer runs out first. Deep-link
 * routing is paused in onCreate and resumed in onDestroy, so links that arrive meanwhile wait
 * until this screen is gone. The show callback and the timer share finishOnTimeout: once the ad
 * reports onFinished, the timer no longer closes the screen and onDismiss must do it instead.
 */
package com.torbedor.read.welriria.ad.ui

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import prireno.AdProvider
import prireno.AdScene
import prireno.EmptyAdCallback

class PvHotScreenActivity : PvActivityBase()  {

    /**
     * Null when no provider is registered; then nothing is shown and only the timer closes the
     * screen.
     */
    val ad: AdScene? = AdProvider.provider?.createAdScene(PvAdScene.SPLASH_HOT, true)
    private var finishOnTimeout = true

    /**
     * No exit animation, so the screen underneath appears at once.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // Back press is ignored while the splash ad is showing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PvRouteDispatcher.pauseDeepLinks()

        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_STATUS_BAR).navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()
        window.decorView.setBackgroundColor(Color.BLACK)

        try {
            ad?.show(
                exposePosition = "app_open_warm",
                activity = this,
                callback = object : EmptyAdCallback(lifecycle) {
                    override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
                        super.onDismiss(trackParams, canReward)
                        ad?.destroy()
                        finish()
                    }

                    override fun onShowFailed(
                        code: Int,
                        msg: String,
                        trackParams: JSONObject
                    ) {
                        super.onShowFailed(code, msg, trackParams)
                        finish()
                    }

                    override fun onFinished() {
                        super.onFinished()
                        // From here only onDismiss closes the screen, and the next warm-start ad
                        // starts loading.
                        finishOnTimeout = false
                        ad?.preload()
                    }
                }
            )
        } catch (t: Throwable) {
            finish()
        }
        // If onFinished has not arrived within 3000 ms, the screen closes even though the ad may
        // still be loading.
        lifecycleScope.launch {
            delay(3000)
            if (finishOnTimeout) finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PvRouteDispatcher.resumeDeepLinks()
    }
}
