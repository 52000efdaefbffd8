/*
 * Runs a reward-ad unlock from the unlock mask and applies the result to the player. On success it
 * reports, shows a toast, starts a background refresh of the following episodes, and then clears
 * the mask, resets the auto-close countdown and turns looping off. On failure it reports and shows
 * a toast, then sets the same fee template again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.lifecycle.viewModelScope
import app.ToastUtil
import app.theme.StringRes2
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.stat.LocalizedStrings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun adUnlockCallback(
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
    view: View,
) {
    // runCatching also catches cancellation; it is rethrown below rather than reported as a failure.
    runCatching {
        // 调用解锁接口
        model.unlockEpisodeByRewardAd(
            episodeVO = feeTemplate.vodUI,
        )
    }
        .onSuccess {
            model.reportUnlockOk(
                view = view,
                episodeVO = feeTemplate.vodUI,
            )
            ToastUtil.showText(LocalizedStrings.string2(StringRes2.unlockSuccess))
            // The refresh runs in viewModelScope on IO. It outlives this coroutine and does not
            // delay the mask closing below.
            model.viewModelScope.launch(Dispatchers.IO) {
                adUnlockSeriesReset(
                    model = model,
                    feeTemplate = feeTemplate,
                )
            }
            model.updateFeeTemplate(null, "【解锁蒙层】广告解锁成功") //关闭蒙层
            model.resetCountdown() //重置自动关闭倒计时
            model.setLooping(false)
        }
        .onFailure {
            if (it is CancellationException) throw it
            model.reportUnlockFail(
                view = view,
                episodeVO = feeTemplate.vodUI,
                e = it,
            )
            ToastUtil.showStringRes(StringRes2.unlockFailed)
            // Passing the original template back, not null, leaves the unlock mask on the same
            // episode.
            model.updateFeeTemplate(feeTemplate, "【解锁蒙层】广告解锁失败")
        }
}
