/*
 * Handles the result of a reward request made when a popup ad is dismissed. Playback is resumed
 * through a post to the main thread, and then either a success event with an icon toast or a
 * failure event with a text toast is produced, using the tracking params taken from the ad's
 * dismiss.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View

import app.AppLaunchInfo
import app.MainThreadHandler
import app.ToastUtil
import app.theme.StringRes2
import icons.DrawableRes2
import prireno.AdProvider

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback

import org.json.JSONObject

class RewardAdCallback(
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
    private val trackParams:JSONObject
) : AdProvider.RewardCallback {

    /**
     * Does nothing when the view model has no fee template; otherwise it resumes playback.
     */
    private fun notifyPlayerState(model: PvLordeRexPlayerViewModel) {
        model.getFeeTemplate()?.let { player->
            player.togglePlayback(true)
        }
    }

    /**
     * Resume is posted first, so playback restarts whether the reward succeeded or not.
     */
    override fun onRewardResult(isSuc: Boolean, amount: Int) {
        MainThreadHandler.post {
            notifyPlayerState(model)
        }
        // Success needs both a success flag and a positive amount; a successful result with 0 goes
        // to the failure branch. The toast line reads like "+5 " followed by the unit string.
        if (isSuc && amount > 0) {
            model.reportEvent(view,trackParams,"task_video_reward_ok")
            ToastUtil.showIconToast(
                AppLaunchInfo.getApplication().getString(
                    StringRes2.reward_success
                ),
                DrawableRes2.ic_coupon,
                "+"+amount+" "+AppLaunchInfo.getApplication().getString(StringRes2.reward_unit))
        } else {
            model.reportEvent(view,trackParams,"task_video_reward_fail")
            ToastUtil.showStringRes(
                StringRes2.reward_failed
            )
        }

    }
}
