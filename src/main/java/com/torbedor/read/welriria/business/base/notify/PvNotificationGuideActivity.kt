/*
 * Shows a transparent guide screen with a Lottie animation and a continue button. It logs a
 * pop_window event when it opens and a click_window event when the button closes it. The animation
 * is held paused and then started one second later by a task posted to a main-thread Handler, and
 * onDestroy clears that task. On every resume it asks PermissionManager whether the permission is
 * already granted and closes itself if so. Failures in tracking, animation and the permission
 * check are caught and printed instead of propagating.
 */
package com.torbedor.read.welriria.business.base.notify

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import app.ctx.PendingScene
import app.libbase.LayoutResources
import app.libbase.NotifyIds
import app.track.putIfAbsent
import app.track.trackWithFlags
import permission.PermissionManager
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.read.welriria.business.base.PvEvaActivity
import org.json.JSONObject

class PvNotificationGuideActivity : PvEvaActivity() {
    /**
     * Bound to the main looper so that the delayed animation start runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT

        setContentView(LayoutResources.layoutGuideNotification)

        findViewById<View>(NotifyIds.id_tv_continue)!!.setOnClickListener {
            reportClickEvent()
            finish()
        }

        playAnimation()
        reportPopWindowEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the pending one-second start, so it cannot reach the animation view after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun reportClickEvent() {
        try {
            val data = JSONObject()
            // Both events send the same window_name and the scene currently peeked from
            // PendingScene, so the two records carry the same keys.
            data.putIfAbsent("window_name", "授权引导动画")
            data.putIfAbsent("scene", PendingScene.peekScene())
            getViewTrack().trackWithFlags("click_window", data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportPopWindowEvent() {
        try {
            val data = JSONObject()
            data.putIfAbsent("window_name", "授权引导动画")
            data.putIfAbsent("scene", PendingScene.peekScene())
            getViewTrack().trackWithFlags("pop_window", data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playAnimation() {
        try {
            val lottie: LottieAnimationView? = findViewById(NotifyIds.id_lottie)
            lottie?.setSafeMode(true)
            // If the animation fails to load or render, the throwable is printed and the view is
            // hidden.
            lottie?.setFailureListener { throwable -> onAnimationError(lottie, throwable) }
            lottie?.pauseAnimation()
            // stopAnimation calls playAnimation, so the animation paused above starts about 1000
            // ms after creation.
            handler.postDelayed({ stopAnimation(lottie) }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopAnimation(lottie: LottieAnimationView?) {
        lottie?.playAnimation()
    }

    private fun onAnimationError(lottie: LottieAnimationView, throwable: Throwable) {
        throwable.printStackTrace()
        lottie.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        try {
            PermissionManager.getInstance()?.run {
                // This check runs on every resume, so coming back to this screen after the
                // permission has been granted closes the guide.
                if (hasPermissionImpl(this@PvNotificationGuideActivity)) {
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
