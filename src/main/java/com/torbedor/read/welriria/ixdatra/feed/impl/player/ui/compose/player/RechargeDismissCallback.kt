/*
 * Runs a reward-ad unlock from the recharge dialog and closes the dialog on success. On success it
 * reports, shows a toast, starts a background episode refresh, leaves picture-in-picture, marks
 * the recharge dialog hidden, turns looping off and resets the countdown. It then dismisses the
 * dialog and passes checkRechargeResult's answer to handleDismiss. On failure it only reports and
 * shows a toast, so the dialog stays open.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.viewModelScope
import app.ToastUtil
import app.theme.StringRes2
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.stat.LocalizedStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun rechargeDismissCallback(
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
    view: View,
    dialog: AppCompatDialogFragment,
    handleDismiss: (Boolean) -> Unit,
    state: RechargeDialogState,
) {
    runCatching {// 调用解锁接口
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
            // Launched in viewModelScope, so the range refresh does not delay the dialog updates
            // and dismissal that follow.
            model.viewModelScope.launch(Dispatchers.IO) {
                rechargeSeriesReset(
                    model = model,
                    feeTemplate = feeTemplate,
                )
            }
            // 广告解锁成功后，退出画中画
            model.setPipActive(false)
            model.setRechargeDialogShowing(false)
            model.setLooping(false)
            model.resetCountdown() // 重置自动关闭倒计时

            dialog.dismiss()
            // The Boolean read from the dialog state is passed to handleDismiss as openNext.
            val openNext = checkRechargeResult(state = state)
            handleDismiss(openNext)
        }
        .onFailure {
            model.reportUnlockFail(
                view = view,
                episodeVO = feeTemplate.vodUI,
                e = it,
            )
            ToastUtil.showStringRes(StringRes2.unlockFailed)
        }
}
