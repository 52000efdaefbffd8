package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.billing.pricing.LoadingState
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear
import app.flowstate.ImmerseState
import kotlinx.coroutines.CoroutineScope
import app.libbase.SoldaTiaUtils
import request.toPvGear
import theme.StringRes
import app.ToastUtil
import app.unlock.LordeRexFeeTemplateUI

private class CleanupEffect(
    private val d_: LordeRexFeeTemplateUI?,
    private val model: PvLordeRexPlayerViewModel,
    private val immerseState: ImmerseState
) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition. For an ad-VIP user with auto-play on, seeking
        // is turned off and the episode unlock is retried, tagged "exit_welfare".
        if (d_ != null && model.isVipUnlockEnabled()) {
            val isUserAdVip = model.isUserAdVip()
            if (isUserAdVip && model.isAutoPlayEnabled()) {
                model.setSeekingEnabled(false)
                model.unlockLordeRexEpisodeIfNeed(d_.vodUI, "exit_welfare")
            }
        }
    }
}

private fun createCleanupEffect(
    d_: LordeRexFeeTemplateUI?,
    model: PvLordeRexPlayerViewModel,
    immerseState: ImmerseState,
    scope: DisposableEffectScope
): DisposableEffectResult {
    return CleanupEffect(d_, model, immerseState)
}

private val rechargeScene = "play_unlock_wall"

private fun startUnlockWallRecharge(
    model: PvLordeRexPlayerViewModel,
    buyVipButton: View,
    feeTemplateUI: LordeRexFeeTemplateUI,
    context: Context,
    gear: PvSimpleGear
) {
    model.onPlayContentClick(buyVipButton, feeTemplateUI)
    // The click is reported before the network check, so it is still recorded when offline.
    if (!SoldaTiaUtils.checkNetworkAvailable()) return
    // Purchase needs a FragmentActivity. Any other context ends the flow without feedback.
    val activity = context as? FragmentActivity
    if (activity != null) {
        model.purchaseGear(
            gear.toPvGear(),
            gear.gearToken,
            rechargeScene,
            activity
        ) {
            onRechargeResult(model, feeTemplateUI, it)
        }
    }
}

private fun onRechargeResult(model: PvLordeRexPlayerViewModel, feeTemplateUI: LordeRexFeeTemplateUI, result: LoadingState.Event) {
    if (result.status.isSuccess()) {
        ToastUtil.showStringRes(StringRes.OPENED_FEE_END_AD_VIP)
        model.onRechargeSuccess("小时卡VIP充值成功", feeTemplateUI.vodUI.id, feeTemplateUI.vodUI.appId)
        // Passing null clears the fee template once recharge succeeds.
        model.updateFeeTemplate(null, "【解锁蒙层】小时卡VIP充值成功")
    } else {
        ToastUtil.showText(result.status.message())
    }
}

private fun showUnlockWallOnPage(d_: LordeRexFeeTemplateUI?, model: PvLordeRexPlayerViewModel, pageState: PagerState, immerseState: ImmerseState) {
    if (d_ == null) return
    // Acts only when the pager's current page is this template's episode.
    if (model.isVipUnlockEnabled() && model.isPageEpisode(pageState.currentPage, d_.vodUI)) {
        // Sliding is allowed only while no unlock dialog is showing.
        model.setSlideUnlockEnabled(!model.isUnlockDialogShowing(), "解锁蒙层展示，根据是否显示弹窗确定是否可以滑动" + d_.vodUI.appId)
        model.setCompleted(true)
        immerseState.cancelEnterImmerse()
    }
}

private fun exitWelfareIfNeeded(d_: LordeRexFeeTemplateUI?, model: PvLordeRexPlayerViewModel) {
    // Same condition and steps as CleanupEffect.dispose. Keep the two in step.
    if (d_ != null && model.isVipUnlockEnabled() && model.isUserAdVip() && model.isAutoPlayEnabled()) {
        model.setSeekingEnabled(false)
        model.unlockLordeRexEpisodeIfNeed(d_.vodUI, "exit_welfare")
    }
}

private fun handleUnlockClick(
    context: Context,
    model: PvLordeRexPlayerViewModel,
    d_: LordeRexFeeTemplateUI,
    state: MutableState<*>,
    scope: CoroutineScope,
    owner: LifecycleOwner,
    view: View,
    index: Int
) {
    onUnlockClicked(context, model, d_, state, index, scope, owner, view)
}
