/*
 * Handles the unlock mask's return action. It looks up the episode order the view model keeps as
 * the previous one for this series, scrolls the pager there, clears the mask by setting a null
 * template, and then reports the return to the original progress.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.pager.PagerState
import app.unlock.LordeRexFeeTemplateUI

private suspend fun returnEpisodeAfterUnlockMask(
    state: PagerState,
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
    view: View,
    vodId: String,
) {
    val previousOrder = model.getPreviousEpisodeOrder(feeTemplate.vodUI.lordeRexId)
    state.scrollToEpisode("解锁蒙层，return EP", previousOrder)
    model.updateFeeTemplate(null, "【解锁蒙层】点击 return EP")
    model.reportReturnToOriginalProgress(
        view = view,
        feeTemplate = feeTemplate,
        vodId = vodId,
    )
}
