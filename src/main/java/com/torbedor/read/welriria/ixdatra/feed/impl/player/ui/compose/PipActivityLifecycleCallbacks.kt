/*
 * Watches every activity in the application on behalf of one player activity and its
 * PipController, so events elsewhere in the app can close or restore the PiP player. A
 * push-dispatch activity created while the player is in PiP finishes the player. A resumed
 * PvStateListenable activity gets a listener that finishes it. Any other resumed activity, while
 * the controller reports PiP mode, brings the player back to the front.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.ForegroundMonitor
import app.libbase.PvStateListenable
import com.torbedor.read.welriria.PvLOG

class PipActivityLifecycleCallbacks(
    private val activity: ComponentActivity,
    private val pip: PipController
) : ForegroundMonitor.EmptyActivityCallbacks() {

    override fun onActivityCreated(ac: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(ac, savedInstanceState)
        val name = ac.javaClass.simpleName
        if (name.contains("PvNotificationDispatchActivity") && activity.isInPictureInPictureMode) {
            //通过Push分发页面时，关闭画中画中的播放器
            PvLOG.logDebug("eva_player", "push分发，关闭画中画")
            activity.finish()
        }
    }

    override fun onActivityPostResumed(act: Activity) {
        // 当Activity进入前台时，退出画中画模式
        if (act is PvStateListenable) {
            PvLOG.logDebug("eva_player", "【pip】APP回到前台，但是全屏意图，忽略这种场景")
            act.setStateListener { closeOnTapFullscreen(activity) }
        } else if (!activity.isDestroyed && !activity.isFinishing) {
            // Skipping the player itself avoids relaunching it when the player resumes on leaving
            // PiP.
            if (pip.isInPipMode && act != activity) {
                PvLOG.logDebug("eva_player", "【pip】APP回到前台(Activity: ${act.javaClass.simpleName})，退出画中画模式")

                // REORDER_TO_FRONT brings the existing player instance forward instead of stacking
                // a new one.
                Intent(act, activity.javaClass).apply {
                    putExtra("form_pip", true)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }.also { activity.startActivity(it) }
            }
        }
    }

    private fun closeOnTapFullscreen(activity: ComponentActivity) {
        PvLOG.logDebug("eva_player", "【pip】点击全屏意图，关闭画中画播放器")
        // 点击全屏意图，关闭画中画播放器
        activity.finish()
    }
}
