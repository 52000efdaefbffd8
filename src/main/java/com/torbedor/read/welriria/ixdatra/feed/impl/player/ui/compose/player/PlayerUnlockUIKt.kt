package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.lifecycle.viewModelScope
import app.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.LordeRexFeeTemplateUI

/**
 * Exceptions from the unlock are caught here, so a failure only reports, shows a toast and sets
 * isPipActive back to true.
 */
internal suspend fun unlockEpisodeFromDialog(
    model: PvLordeRexPlayerViewModel,
    template: LordeRexFeeTemplateUI,
    view: View,
) {
    runCatching { model.unlockEpisodeByRewardAd(template.vodUI) }
        .onSuccess {
            model.reportUnlockOk(view, template.vodUI)
            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.unlockSucceeded))
            // The retain dialog runs in its own coroutine, so the state resets below do not wait
            // for it. Episode order 5 with pageCount 10 passes episodes 6 to 15.
            model.viewModelScope.launch(Dispatchers.Main) {
                model.showRetainDialog(
                    template.vodUI.lordeRexId,
                    template.vodUI.episodeOrder + 1,
                    template.vodUI.episodeOrder + model.pageCount,
                    "挽留弹窗，激励视频解锁${template.vodUI.episodeOrder}集，更新新的计费点视频地址1"
                )
            }
            model.isPipActive = false
            model.isUnlockPending = false
            model.isLooping = false
            model.resetCountdown()
        }.onFailure {
            model.reportUnlockFail(view, template.vodUI, it)
            ToastUtil.showStringRes(StringRes2.unlockFailed)
            model.isPipActive = true
        }
}
