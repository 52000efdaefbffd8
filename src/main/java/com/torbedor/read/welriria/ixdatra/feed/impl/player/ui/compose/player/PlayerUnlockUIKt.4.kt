package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.text.TextUtils
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.request.AdWallItem
import app.unlock.LordeRexFeeTemplate
import app.unlock.LordeRexFeeTemplateUI
import app.flowstate.PlayerCache
import app.theme.PvShimmerMetrics
import app.theme.StringRes2
import app.theme.appColors
import app.theme.appTypography
import app.ui.EvaBtnLarge
import app.res.DrawableRes2

/**
 * 过滤按钮顺序：过滤后为空，或既没有 LoadingState 又不展示解锁按钮时，只保留 LoadingState
 */
private fun resolveButtonOrder(
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate?,
    episodeOrder: Int,
    isVipVideo: Boolean,
    adWallItem: AdWallItem?,
): List<PlayerUiState> {
    val showUnlockButton = shouldShowUnlockButton(viewModel, feeTemplate, episodeOrder)
    // LoadingState always survives the filter, EmptyState survives only when the unlock button may
    // show, and UnsupportedState is always dropped.
    val buttonOrder = buildButtonOrder(isVipVideo, adWallItem, viewModel).filter {
        when (it) {
            is PlayerUiState.LoadingState -> true
            is PlayerUiState.EmptyState -> showUnlockButton
            is PlayerUiState.UnsupportedState -> false
        }
    }
    // Because LoadingState is never filtered out, a non-empty result either holds a LoadingState
    // or only EmptyState entries kept by showUnlockButton.
    if (buttonOrder.isNotEmpty() && (buttonOrder.any { it is PlayerUiState.LoadingState } || showUnlockButton)) {
        return buttonOrder
    }
    // This fallback means the caller never gets an empty list, so at least one button is always
    // laid out.
    return listOf(PlayerUiState.LoadingState)
}


/**
 * 解锁按钮
 *
 * @param viewModel PvLordeRexPlayerViewModel
 * @param targetTemplateUI LordeRexFeeTemplateUI
 * @param shouldShowVipFlow Boolean
 * @param isAdAvailableState MutableState<Boolean>
 * @param unlockTemplateRank Int
 * @param style PurchaseBarStyle
 * @param adWallItem AdWallItem?
 */
@Composable
private fun PurchaseButton(
    viewModel: PvLordeRexPlayerViewModel,
    targetTemplateUI: LordeRexFeeTemplateUI,
    shouldShowVipFlow: Boolean,
    isAdAvailableState: MutableState<Boolean>,
    unlockTemplateRank: Int,
    style: PurchaseBarStyle,
    adWallItem: AdWallItem?,
) {
    val view = LocalView.current
    // 首个展示规则不是 unlock_now、停留在当前集且未锁定时，顶部留出间距
    if (!shouldShowVipFlow) {
        val elementContent = adWallItem?.displayRules?.firstOrNull()?.elementContent
        val isCurrentUnlockNow = TextUtils.equals(elementContent, "unlock_now")
        val isUnlockable = viewModel.getSeriesOrder(targetTemplateUI.vodUI.isTargetReached()) == targetTemplateUI.vodUI.model.episodeOrder()
        if (!isCurrentUnlockNow && isUnlockable && !(targetTemplateUI.feeTemplate.isLocked())) {
            Spacer(Modifier.height(24.dp))
        }
    }
    // The lambda captures the MutableState itself, so UnlockClickAction reads the ad availability
    // at click time, not at composition.
    val onPurchaseClick =
        remember(viewModel, targetTemplateUI, isAdAvailableState, view, unlockTemplateRank) {
            { UnlockClickAction(viewModel, targetTemplateUI, isAdAvailableState, view, unlockTemplateRank) }
        }

    EvaBtnLarge(
        onClick = onPurchaseClick,
        modifier = style.purchaseButtonModifier,
    ) {
        val iconSpacedBy = 4.dp
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(iconSpacedBy)) {
            if (shouldShowVipFlow) {
                Text(
                    text = stringResource(StringRes2.vip_unlock),
                    color = style.purchaseButtonColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = appTypography().buttonMedium
                )
            } else {
                Icon(
                    painter = painterResource(style.purchaseButtonIcon),
                    contentDescription = null,
                    tint = style.purchaseButtonColor
                )
                Text(
                    text = stringResource(StringRes2.unlock_episode),
                    color = style.purchaseButtonColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = appTypography().buttonMedium
                )
            }
        }
    }
}

/**
 * 获取按钮顺序列表
 */
private fun readButtonOrder(buttonOrderList: State<List<PlayerUiState>>): List<PlayerUiState> {
    // Reading value during composition makes the caller recompose when the list changes.
    val list = buttonOrderList.value
    return list

}

/**
 * 计算解锁按钮与广告按钮的样式
 */
@Composable
private fun rememberUnlockButtonStyles(
    isVip: Boolean,
    rewardAdItem: AdWallItem?,
    viewModel: PvLordeRexPlayerViewModel,
    targetTemplateUI: LordeRexFeeTemplateUI,
    unlockTemplateRank: Int,
    vipHasDiscount: Int,
) : PurchaseBarStyle {
    val shouldShowDialog = viewModel.getRewardAdHelper()?.shouldShowWelfareDialog()
    val elementContent = rewardAdItem?.displayRules?.firstOrNull()?.elementContent
    // A null reward-ad helper counts as available, and a null dialog flag is not "== false", so
    // the ad button stays visible in both cases; it hides only for a non-"watch_ad" rule, VIP, or
    // an unavailable ad whose dialog flag is explicitly false.
    val shouldHideAdButton = if (TextUtils.equals(elementContent, "watch_ad") && !isVip) {
        val isAdAvailable = viewModel.getRewardAdHelper()?.isAvailable(viewModel.player) ?: true
        !isAdAvailable && shouldShowDialog == false
    } else {
        true
    }
    val isAtCurrentEpisode = viewModel.getSeriesOrder(targetTemplateUI.vodUI.isTargetReached()) == targetTemplateUI.vodUI.model.episodeOrder()

    // Only the exact value 1 hides the button; any other discount value leaves it to the episode
    // check.
    val shouldHideUnlockButton = !isAtCurrentEpisode || vipHasDiscount == 1

    val vipGradientColors = listOf(
        Color(0xFF47BAAF), Color(0xFFC0DB8B)
    )

    val defaultGradientColors = listOf(
        Color(0xFF47BAAF), Color(0xFFC0DB8B)
    )

    val gradientColors = if (isVip) vipGradientColors else defaultGradientColors

    // 0.35 applies only when the rank is positive and the dialog flag is exactly false; a null
    // flag keeps full opacity. The ratio is used only for the ad button border in the
    // single-button style.
    val algoRatio = when {
        unlockTemplateRank <= 0 -> 1.0f
        shouldShowDialog == false -> 0.35f
        else -> 1.0f
    }

    // 决策：是否同时展示两个按钮
    if (!shouldHideAdButton && !shouldHideUnlockButton) {
        // When both buttons show, the unlock button is outlined and the ad button carries the
        // filled gradient.
        return PurchaseBarStyle(
                purchaseButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .border(
                        width = 1.dp,
                        color = (if (isVip) appColors().vipAccent else appColors().primary),
                        shape = RoundedCornerShape(24.dp)
                    ),
                adButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = gradientColors,
                            start = Offset.Zero,
                            end = Offset.Infinite
                        ),
                        shape = RoundedCornerShape(24.dp)
                    ),
                textColor = (if (isVip) appColors().vipAccent else appColors().primary),
                purchaseButtonColor = (if (isVip) Color(0xFF4C3424) else Color(0xFF000000)),
                shimmerRatioUnlockButton = PvShimmerMetrics.shimmerOutline,
                purchaseButtonIcon = DrawableRes2.ic_unlock_outline,
                adButtonColor = (appColors().textSecondary),
            )
    } else {
        // Otherwise the styles swap: unlock is filled and the ad button is outlined.
        return PurchaseBarStyle(
                purchaseButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = gradientColors,
                            start = Offset.Zero,
                            end = Offset.Infinite
                        ),
                        shape = RoundedCornerShape(24.dp)
                    ),
                adButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .border(
                        width = 1.dp,
                        color = (if (isVip) appColors().vipAccent else appColors().primary).copy(alpha = algoRatio),
                        shape = RoundedCornerShape(24.dp)
                    ),
                textColor = (if (isVip) Color(0xFF4C3424) else Color(0xFF000000)),
                purchaseButtonColor = (if (isVip) appColors().vipAccent else appColors().primary),
                shimmerRatioUnlockButton = PvShimmerMetrics.shimmerGradient,
                purchaseButtonIcon = DrawableRes2.ic_unlock_dark,
                adButtonColor = (appColors().textPrimary),
            )
    }
}

/**
 * 执行解锁流程
 *
 * @param viewModel PvLordeRexPlayerViewModel
 * @param targetTemplateUI LordeRexFeeTemplateUI
 * @param isAdAvailableState MutableState<Boolean>
 * @param view View
 * @param position Int
 * 1. 解锁当前剧集
 * 2. 上报解锁点击
 */
private fun UnlockClickAction(
    viewModel: PvLordeRexPlayerViewModel,
    targetTemplateUI: LordeRexFeeTemplateUI,
    isAdAvailableState: MutableState<Boolean>,
    view: View,
    position: Int,
) {
    viewModel.unlockLordeRexEpisodeIfNeed(targetTemplateUI.vodUI, "click")
    // The same state value feeds both the view model update and the click report.
    viewModel.updateAdAvailable(isAdAvailableState.value)

    viewModel.reportUnlockClick(
        view = view,
        targetTemplateUI = targetTemplateUI,
        isAdAvailable = isAdAvailableState.value,
        unlockTemplateRank = position
    )

}

private fun refreshUnlockButtons(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    feeTemplateUI: LordeRexFeeTemplateUI,
    buttonOrderList: List<PlayerUiState>,
    returnEpText: String,
    isVipVideo: Boolean,
) {
    val buttonCount = buttonOrderList.size

    val unlockButtonIndex = buttonOrderList.indexOfFirst { it is PlayerUiState.LoadingState }
    val adAvailableIndex = buttonOrderList.indexOfFirst { it is PlayerUiState.EmptyState }

    // 按钮位置从 1 开始计数；只有一个按钮时为 0，不存在时为 -1
    val adRank = when {
        unlockButtonIndex == -1 -> -1
        buttonCount == 1 -> 0
        else -> unlockButtonIndex + 1
    }
    val holdRank = when {
        adAvailableIndex == -1 -> -1
        buttonCount == 1 -> 0
        else -> adAvailableIndex + 1
    }

    if (unlockButtonIndex != -1) {
        // Reported only when a LoadingState entry exists.
        viewModel.reportUnlockNowClick(view, feeTemplateUI, viewModel.getUnlockNowSource(), adRank)
    }

    // This report is sent on every call, whatever the button list holds.
    viewModel.reportReturnProgressClick(view, feeTemplateUI, returnEpText)

    val currentSeriesOrder = viewModel.getSeriesOrder(feeTemplateUI.vodUI.isTargetReached())
    val lastEpisode = feeTemplateUI.vodUI.model.episodeOrder()
    // Show reports fire only while playback is at the template's episode and that episode is
    // unlocked.
    val enable = (currentSeriesOrder == lastEpisode && !feeTemplateUI.feeTemplate.isLocked())
    if (enable) {
        // Needs an EmptyState entry and an available ad; a null helper makes this false.
        val viewHoldAdAvailable =
            adAvailableIndex != -1 && viewModel.getRewardAdHelper()?.isAvailable(viewModel.player) == true
        if (viewHoldAdAvailable) {
            // The round falls back to 1 when there is no helper, while retentionMax stays null if
            // any link in the config chain is missing.
            val rewardRound = viewModel.getRewardAdHelper()?.currentRound ?: 1
            val retentionMax = viewModel.getRewardAdHelper()?.config?.strategy?.getCashierRetentionRuleForRound(
                viewModel.getRewardAdHelper()?.currentRound ?: 1
            )?.maxDailyShow
            viewModel.reportRewardAdShow(view, feeTemplateUI, holdRank, rewardRound, retentionMax)
        } else if (adAvailableIndex != -1) {
            val showWelfare = viewModel.getRewardAdHelper()?.shouldShowWelfareDialog() == true
            if (showWelfare) {
                viewModel.reportWelfareShow(view, feeTemplateUI, holdRank)
            }
        }
    }

    if (!isVipVideo) {
        val autoPosition = viewModel.getSeriesOrder(feeTemplateUI.vodUI.isTargetReached()) == feeTemplateUI.vodUI.model.episodeOrder()
        // Reported only for non-VIP videos at the current episode whose cached item has a
        // simpleGear.
        if (autoPosition && PlayerCache.currentItem?.simpleGear != null) {
            viewModel.reportSimpleGearShow(view, feeTemplateUI)
        }
    }

}
