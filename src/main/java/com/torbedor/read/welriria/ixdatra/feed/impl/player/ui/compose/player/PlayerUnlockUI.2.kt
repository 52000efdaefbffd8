package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ToastUtil
import app.request.AdWallItem
import app.request.DisplayRule
import theme.appTypography2
import app.theme.StringRes2
import track.putIfAbsent
import app.unlock.LordeRexFeeTemplate
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.stat.LocalizedStrings
import prireno.AdCallback
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import res.DrawableRes2
import org.json.JSONObject
import time.TimeFormatter

/** 广告回调创建 */
private fun createAdCallback(
    context: Context,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    coroutineScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    view: View
): AdCallback = object : AdCallback {
    // Set only by rewardToYou. onDismiss reads it to decide between success and failure, so
    // closing the ad before a reward arrives counts as a failed unlock.
    private var isRewardYou = false

    override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onDismiss")
        if (isRewardYou) {
            // When there is no reward config the round is reported as "1".
            putIfAbsent(trackParams, "unlock_turns", (viewModel.rewardConfig?.currentRound ?: "1").toString())
            viewModel.reportEvent(view, trackParams, "task_video_reward_ok")
            PvLordeRexPlayerViewModel.reportUnlock(feeTemplateUI.vodUI.templateId, trackParams)
            // A false result means the watch count has not reached the unlock requirement, so the
            // fee template stays on screen instead of moving to the next episode.
            if (viewModel.advanceToNextEpisode()) {
                coroutineScope.launch(Dispatchers.Main) {
                    viewModel.player?.gotoNextEpisode(
                        needPay = {
                            reLoadFeeTemplate(viewModel, current, feeTemplateUI, this@launch, view)
                        },
                        playCurrent = { _ ->
                            PvLOG.logWarn(
                                "eva_player", "广告解锁成功,已经显示下一个视频:${current?.orderNum}"
                            )
                        })
                }
            } else {
                // 继续显示计费点
                val msg = "【解锁蒙层】广告观看次数未达到解锁要求，继续展示"
                viewModel.updateFeeTemplate(feeTemplateUI, msg)
                if (viewModel.isAdRetainDoubleDialogEnabled) {
                    // Loops the current episode while the fee template is still shown, but only
                    // when the retain double dialog is enabled.
                    viewModel.setLooping(true)
                }
            }
        } else {
            putIfAbsent(trackParams, "unlock_turns", (viewModel.rewardConfig?.currentRound ?: "1").toString())
            viewModel.reportEvent(view, trackParams, "task_video_reward_fail")
            val errorMsg = "【解锁蒙层】广告激励获取失败"
            viewModel.updateFeeTemplate(feeTemplateUI, errorMsg)
            ToastUtil.showStringRes(StringRes2.adRewardFailed)
        }
        // The overlay is reset only when the context is an Activity. Both the success and failure
        // branches reach this point.
        if (context is Activity) {
            viewModel.resetOverlay()
        }
    }

    override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
        // Clears the loading flag set through onLoading, so a failed show does not leave the
        // loading state on.
        viewModel.setAdLoading(false)
        val errorMsg = "【解锁蒙层】广告观看失败"
        viewModel.updateFeeTemplate(feeTemplateUI, errorMsg)
        ToastUtil.showStringRes(StringRes2.adShowFailed)
    }

    override fun onShow() {
        PvLOG.logDebug("eva_player", "showAd onShow")
        viewModel.setAdLoading(false)
    }

    override fun onLoading(isLoading: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onLoading isLoading:${isLoading}")
        viewModel.setAdLoading(isLoading)
    }

    override fun onAdClicked(
        adId: String, peizhiId: String, reqId: String, source: String?
    ) {
        PvLOG.logDebug("eva_player", "showAd onAdClicked")
    }

    // Uses the context's own lifecycle when it is a LifecycleOwner, otherwise the owner passed in.
    override val lifecycle: Lifecycle
        get() = (context as? LifecycleOwner)?.lifecycle ?: lifecycleOwner.lifecycle

    override fun rewardToYou(type: String, amount: Int) {
        PvLOG.logDebug("eva_player", "showAd rewardToYou type:${type} amount:${amount}")
        isRewardYou = true
    }
}

/** 关闭解锁弹窗 */
private fun closeUnlockDialog(viewModel: PvLordeRexPlayerViewModel, view: View) {
    viewModel.setFullscreen(false)
    viewModel.reportRewardPopupClick(view, "close")
}

/** 构建按钮顺序 */
private fun buildButtonOrder(
    isVipVideo: Boolean, adWallItem: AdWallItem?, viewModel: PvLordeRexPlayerViewModel
): List<PlayerUiState> {
    val adWallElement = adWallItem?.displayRules
    // The default order is unlock_now (LoadingState) before watch_ad (EmptyState). Server rules
    // replace it only for non-VIP videos with non-empty rules and an available ad wall.
    var buttonInfoList = listOf(PlayerUiState.LoadingState, PlayerUiState.EmptyState)
    if (adWallElement.isNullOrEmpty().not() && !isVipVideo && shouldShowAdWall(viewModel)) {
        buttonInfoList = filterButtonRules(adWallItem?.displayRules ?: emptyList())
    }
    return buttonInfoList
}

/** 解锁按钮点击回调 */
private fun onUnlockClicked(
    context: Context,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    isRemainingMinutesChecked: MutableState<Boolean>,
    index: Int,
    coroutineScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    view: View
) {
    val exposePosition = viewModel.player?.scene?.defaultExposePosition ?: ""
    // While the countdown is active the episode is unlocked without showing an ad.
    if (viewModel.isCountdownActive) {
        unlockEpisodeDirectly(viewModel, feeTemplateUI, coroutineScope, view)
    } else {
        val callback = createAdCallback(context, viewModel, feeTemplateUI, coroutineScope, lifecycleOwner, view)
        val adIsShow = showRewardAd(context, exposePosition, viewModel, callback)
        // The auto-unlock choice and the unlock dialog are applied only when the ad was actually
        // shown.
        if (adIsShow) {
            viewModel.setAutoUnlock(isRemainingMinutesChecked.value)
            viewModel.showUnlockDialog(view, feeTemplateUI, index, viewModel.rewardConfig?.currentRound ?: 1)
        }
    }
}

/** 倒计时文案展示（满足：时长格式化 + 本地化 token 替换） */
@Composable
private fun showCountDownText(viewModel: PvLordeRexPlayerViewModel, remainingSeconds: Int, textColor: Color) {
    if (remainingSeconds > 0) {
        val mTimes = viewModel.rewardConfig?.roundLimit
        // Converts seconds to milliseconds as a Long, for example 90 becomes 90000L, so large
        // values do not overflow Int.
        val timeLengthFormatted = TimeFormatter.formatDuration(remainingSeconds * 1000L)
        val raw = LocalizedStrings.getString2(StringRes2.unlockCountdown)
        val timeLengthString = raw
            .replace("{eps}", mTimes.toString())
            .replace("{time_length}", timeLengthFormatted!!)
        Text(
            text = timeLengthString,
            color = textColor,
            style = appTypography2().caption,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/** 直接解锁剧集 */
private fun unlockEpisodeDirectly(
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    coroutineScope: CoroutineScope,
    view: View
) {
    unlockWithTracking(
        viewModel,
        feeTemplateUI,
        coroutineScope,
        view,
        "解锁蒙层激励视频解锁${feeTemplateUI.vodUI.buyStatus}集，更新新的计费点视频地址1",
        "【解锁蒙层】直接广告解锁成功2",
        "【解锁蒙层】直接广告解锁失败2",
        false
    )
}

/** 判断是否应显示广告墙 */
private fun shouldShowAdWall(viewModel: PvLordeRexPlayerViewModel): Boolean {
    val isAvailable = viewModel.rewardConfig?.isAvailable(viewModel.player) ?: false
    val shouldShowWelfareDialog = viewModel.rewardConfig?.shouldShowWelfareDialog() ?: false
    val isRewardAvailable = viewModel.rewardConfig?.isRewardAvailable ?: false
    // Any one of the three reward conditions is enough to show the ad wall.
    return isAvailable || shouldShowWelfareDialog || isRewardAvailable
}

/** 显示自定义Checkbox */
@Composable
private fun showCustomCheckbox(
    checked: Boolean,
    enabled: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    Box(
        modifier = Modifier
            .size(18.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Checkbox,
                onClick = { onCheckedChange?.invoke(!checked) },
                enabled = true
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(if (checked) DrawableRes2.checkboxChecked else DrawableRes2.checkboxUnchecked),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}

/** 过滤按钮规则 */
private fun filterButtonRules(displayRules: List<DisplayRule>): List<PlayerUiState> {
    // Only the first two rules are considered, and unknown contents are dropped after logging. For
    // example, ["x", "watch_ad", "unlock_now"] yields [EmptyState]; the third rule is never read.
    val validButtons = displayRules.take(2).map {
        when (it.elementContent) {
            "unlock_now" -> PlayerUiState.LoadingState
            "watch_ad" -> PlayerUiState.EmptyState
            else -> {
                PvLOG.logWarn(
                    "ButtonOrder", "不支持的 elementContent: '${it.elementContent}', 该按钮将被忽略"
                )
                PlayerUiState.UnsupportedState(it.elementContent)
            }
        }
    }.filterNot { it is PlayerUiState.UnsupportedState }

    // Falls back to the default pair when no supported button remains.
    return validButtons.takeIf { it.isNotEmpty() } ?: listOf(
        PlayerUiState.LoadingState, PlayerUiState.EmptyState
    )
}

// ==================== 状态管理 ====================

/** 记住按钮显示顺序 */
@Composable
private fun rememberButtonDisplayOrder(
    isVipVideo: Boolean,
    adWallItem: AdWallItem?,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate,
    index: Int
): List<PlayerUiState> {
    // The derived state is rebuilt when isVipVideo, adWallItem, feeTemplate or index changes.
    // viewModel is not a key.
    val buttonOrderState = remember(isVipVideo, adWallItem, feeTemplate, index) {
        derivedStateOf {
            filterButtonOrder(
                viewModel = viewModel, feeTemplate = feeTemplate, index = index, isVipVideo = isVipVideo, adWallItem = adWallItem
            )
        }
    }
    return readButtonOrder(buttonOrderState)
}
