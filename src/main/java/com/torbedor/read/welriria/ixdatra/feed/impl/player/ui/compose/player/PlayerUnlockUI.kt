package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.DimensionUtil
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.ui.EvaButtons
import app.unlock.LordeRexFeeTemplateUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun setStateFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun toggleStateFlag(state: MutableState<Boolean>) {
    state.value = !state.value
}

@Composable
fun ChargeRenewalDialogForRewardAd(
    viewModel: PvLordeRexPlayerViewModel,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val pipMode = viewModel.isShowChargeRenewalDialog()
    val template = viewModel.feeTemplate()
    // 需要展示弹窗但没有模板时，重置展示状态
    SideEffect {
        // This reset is needed because the early return below would otherwise leave the back key
        // blocked with no dialog drawn, since BackHandler is enabled by the same flag.
        clearRenewalPromptIfNoAd(pipMode, template, viewModel)
    }

    // 展示普通续费弹窗时通知 viewModel，轮次取不到时用 1
    LaunchedEffect(viewModel.feeTemplate(), viewModel.isShowChargeRenewalDialog(), viewModel.isShowAdRenewalDoubleDialog()) {
        // The flags are read again here because the effect restarts only when its keys change. The
        // plain charge dialog is reported, and the double dialog never is. A missing round is
        // reported as 1.
        if (template != null && viewModel.isShowChargeRenewalDialog() && !viewModel.isShowAdRenewalDoubleDialog()) {
            val round = viewModel.rewardAdConfig()?.currentRound ?: 1
            viewModel.onChargeRenewalDialogShown(view, template, round)
        }
    }

    // 弹窗展示时拦截返回键，不做处理
    BackHandler(enabled = pipMode) {
    }

    if (!pipMode) return

    if (template == null) return

    // Keyed so the click lambda stays the same across recompositions and is rebuilt when the
    // template or its captured context changes.
    val handleRenewalClick = remember(viewModel, scope, context, view, template, owner) {
        {
            onChargeRenewalClick(viewModel, scope, context, view, template, owner)
        }
    }

    if (viewModel.isShowAdRenewalDoubleDialog()) {
        AdRenewalDoubleDialog(
            viewModel,
            handleRenewalClick,
        )
    } else {
        ChargeRenewalDialog(
            viewModel,
            handleRenewalClick,
        )
    }
}

private fun clearRenewalPromptIfNoAd(pipMode: Boolean, template: LordeRexFeeTemplateUI?, viewModel: PvLordeRexPlayerViewModel) {
    if (pipMode && template == null) {
        viewModel.setShowChargeRenewalDialog(false)
    }
}

// 续费弹窗按钮点击：防连点；直接续费时在 IO 协程处理，否则尝试展示激励广告
private fun onChargeRenewalClick(viewModel: PvLordeRexPlayerViewModel, scope: CoroutineScope, context: Context, view: android.view.View, template: LordeRexFeeTemplateUI, owner: LifecycleOwner) {
    if (DimensionUtil.isFrequentClick()) return

    // The scene's default position is used only when the current ad config equals the renewal one,
    // and is empty if that scene is absent. Any other config reports "play_callback_button".
    val exposePosition = if (viewModel.currentAdConfig() == viewModel.renewalAdConfig()) {
        viewModel.currentAdConfig()?.scene?.defaultExposePosition ?: ""
    } else {
        "play_callback_button"
    }

    if (viewModel.isDirectRenewal()) {
        scope.launch(Dispatchers.IO) {
            renewalClickCoroutine(
                viewModel = viewModel,
                template = template,
                view = view,
            )
        }
        // Direct renewal never reaches the rewarded ad path below.
        return
    }

    val adCallback = renewalAdCallback(context, owner, viewModel, view, template, scope)
    val tryShowAd = tryShowWithAdCallback(context, exposePosition, viewModel, adCallback)

    // The ad-shown event is sent only when the ad actually started. Otherwise nothing is reported.
    if (tryShowAd) {
        val renewalRound = viewModel.rewardAdConfig()?.currentRound ?: 1
        viewModel.onRenewalAdShown(view, template, "", renewalRound)
    }
}

private fun resetMaskAndLaunch(viewModel: PvLordeRexPlayerViewModel, scope: CoroutineScope, state: PagerState, template: LordeRexFeeTemplateUI?, view: android.view.View, source: String) {
    // The mask click is recorded synchronously, before the unlock flow starts in the coroutine.
    viewModel.onUnlockMaskClick()
    scope.launch {
        runUnlockMaskFlow(state, viewModel, template, view, source)
    }
}

// 非连续点击时才回调
private fun invokeIfAllowed(function: (Int) -> Unit, i: Int) {
    if (!DimensionUtil.isFrequentClick()) function(i)
}

@Composable
fun ChargeWelfareDialog(
    viewModel: PvLordeRexPlayerViewModel,
) {
    if (!viewModel.isShowChargeWelfareDialog()) return
    ChargeWelfareDialog2(viewModel)
}

// 福利按钮
@Composable
private fun WelfareButton(
    viewModel: PvLordeRexPlayerViewModel,
    template: LordeRexFeeTemplateUI?,
    episodeIndex: Int,
    dismissCode: Int,
    barStyle: PurchaseBarStyle,
) {
    val view = LocalView.current
    // Rebuilt when the dismiss code or template changes, so a click always dismisses with the
    // current values.
    val dismiss = remember(dismissCode, viewModel, view, template) {
        { onDismissChargeDialog(viewModel, view, template, dismissCode) }
    }

    EvaButtons.EvaBtnLarge(
        onClick = dismiss,
        modifier = barStyle.adOrWelfareButtonModifier,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_welfare),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
                Text(
                    text = stringResource(StringRes2.welfare_button),
                    color = barStyle.adOrWelfareButtonColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography2.current().buttonLabel(),
                )
            }
            // The countdown sits under the label, in the bar style's countdown color.
            ShowUnlockOverlay(
                viewModel,
                episodeIndex,
                barStyle.countDownColor,
            )
        }
    }
}
