/*
 * Renders the player's unlock layer in Jetpack Compose and runs the actions behind it: the unlock
 * mask with purchase, reward-ad, welfare and VIP subscription buttons, plus the welfare,
 * ad-renewal and cashier dialogs. unlockMask is the hub. It reads feeTemplate2 from
 * PvLordeRexPlayerViewModel and derives the button list, the button styles and the reward-ad
 * countdown kept by PvAdLifeCycleManager. It then composes the buttons and routes their clicks
 * into the handlers here. The handlers call the view model to unlock, pay or report, and results
 * come back through the view model, mostly by updating or clearing the fee template and resetting
 * the countdown. Most shared state lives in the view model and in PlayerCache, whose seriesList,
 * currentItem and lastItem several functions read directly instead of taking them as parameters.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.lifecycle.viewModelScope
import app.ToastUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.delay
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import common.CommonDrawableRes
import app.flowstate.PlayerUnlockSingletons
import app.incentive.IncentiveCfgRouter
import app.theme.AppTypography2
import theme.DrawableRes2
import app.theme.ThemeColors
import app.ui.EvaBtnLarge
import androidx.compose.foundation.clickable
import app.unlock.LordeRexFeeTemplate
import android.text.TextUtils
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import app.request.AdWallItem
import app.flowstate.PlayerCache
import app.theme.PvShimmerMetrics
import app.theme.appColors
import app.theme.appTypography
import androidx.compose.runtime.LaunchedEffect
import app.incentive.PayProviderRouter
import ui.clickableDefault
import com.torbedor.read.welriria.business.base.PvActivityBase
import kotlinx.coroutines.CoroutineScope
import pay.options.PvPayOptions
import pay.options.PvLordeRexEpisodes
import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.pager.PagerState
import androidx.lifecycle.withResumed
import com.torbedor.read.welriria.PvLOG
import prireno.AdCallback
import strings.StringIds
import app.ActivityStack
import androidx.compose.runtime.DisposableEffect
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import app.unlock.stat.getString2
import resources.R
import id.replaceAllPairs
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import app.DimensionUtil
import app.billing.pricing.LoadingState
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import app.libbase.SoldaTiaUtils
import cashier.isPayMethodUsable
import shortplayres.IxdaTraUIRes
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.compose.LocalLifecycleOwner
import images.Drawables
import app.theme.AppColors
import theme.AppStrings
import app.theme.AppTypography
import com.torbedor.read.welriria.ad.PvAdLifeCycleManager
import ui.ClickableBox
import ui.noRippleClickable as clickableWithoutRipple
import androidx.compose.ui.layout.ContentScale
import app.billing.pricing.BillingProvider
import app.billing.pricing.ProductIdHelper
import drawable.DrawableRes
import app.request.toHourMinute
import app.unlock.stat.getFormattedString
import theme.StringRes
import java.math.BigDecimal
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear
import app.flowstate.ImmerseState
import app.request.toPvGear

/**
 * Unlocks the template's episode through the reward-ad unlock call and applies the outcome to the
 * view model. On success it reports, toasts and queues the retain dialog for the next episodes:
 * with episodeOrder 5 and pageCount 3 the range passed is 6 to 8. It then clears isPipActive,
 * isUnlockPending and isLooping and resets the countdown. The request runs in the caller's
 * coroutine, so cancelling that coroutine cancels the request too.
 */
internal suspend fun unlockEpisodeFromDialog(
    model: PvLordeRexPlayerViewModel,
    template: LordeRexFeeTemplateUI,
    view: View,
) {
    // runCatching also catches CancellationException, so the failure branch must rethrow it first;
    // without that, a cancelled caller would be reported and toasted as a failed unlock.
    runCatching { model.unlockEpisodeByRewardAd(template.vodUI) }
        .onSuccess {
            model.reportUnlockOk(view, template.vodUI)
            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.unlockSucceeded))
            // Launched on viewModelScope rather than the caller's scope, so the retain dialog is
            // still shown even if the calling coroutine ends right after the unlock.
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
            if (it is CancellationException) throw it
            model.reportUnlockFail(view, template.vodUI, it)
            ToastUtil.showStringRes(StringRes2.unlockFailed)
            // A failed unlock sets isPipActive back to true, the opposite of what the success
            // branch does.
            model.isPipActive = true
        }
}

/**
 * 充值后解锁检查
 */
suspend fun checkUnlockAfterRecharge(
    model: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
) {
    // 延时1秒后再检查
    delay(1000)
    // The state is read only after the one-second wait, so a change of episode or of the favorited
    // flag during the delay is taken into account.
    val currentIsFavorited: Boolean = model.favorited
    val playingEpisode = model.currentPlayItem() as? LordeRexEpisodeVodUI
    // The mask and cashier reopen only when favorited is false and the item now playing is still
    // the recharged episode. A null or non-episode current item compares as not equal and nothing
    // happens.
    if (!currentIsFavorited && playingEpisode?.isSameEpisode(episode) == true) {
        model.showUnlockMask(true, "显示收银台")
        model.setCashierVisible(true)
    }
}

/**
 * Full-screen welfare dialog drawn over the player. The local show flag starts true and only the
 * image and button clicks set it to false; the close icon hands off to closeUnlockDialog instead.
 * While shown, the outer Box's empty clickable absorbs taps meant for the player, and BackHandler
 * consumes back presses.
 */
@Composable
fun ChargeWelfareDialogLayout(viewModel: PvLordeRexPlayerViewModel) {
    val model = viewModel
    val show = remember { mutableStateOf(true) }
    val view = LocalView.current

    // Swallows the back press while the dialog is shown
    BackHandler {}

    // Runs on every resume. While the dialog is still visible, each resume is reported as a new
    // display. Once it has been dismissed, returning to the screen turns fullscreen off and may
    // continue the unlock with reason exit_welfare.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (show.value) {
            model.reportGuidePopupShown(view)
        } else {
            val feeTemplateUI = model.getFeeTemplate2()
            if (feeTemplateUI != null && model.isVipUnlockEnabled()) {
                // The unlock retry needs a fee template, VIP unlock enabled, and both isAutoPlay
                // and isAutoPlayEnabled() true; seeking is turned off before the unlock request is
                // made.
                if (model.isAutoPlay && model.isAutoPlayEnabled()) {
                    model.setSeekingEnabled(false)
                    model.unlockLordeRexEpisodeIfNeed(feeTemplateUI.vodUI, "exit_welfare")
                }
            }
            model.setFullscreen(false)
        }
    }


    // Once show is false the composable emits nothing at all, so the layout disappears on the next
    // recomposition.
    if (show.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = ThemeColors.current.background)
                .clickable {},
            contentAlignment = Alignment.TopStart
        ) {
            // 图片和按钮区域
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 44.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 图片
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(17f / 22.5f)
                        .clickable {
                            //close
                            val instance = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
                            // Dismissing refreshes the incentive config provider when one is
                            // registered, hides the dialog, re-enables seeking and reports which
                            // element was tapped. The button below repeats the same steps with the
                            // label button instead of image.
                            instance?.refresh()
                            show.value = false
                            model.setSeekingEnabled(true)
                            model.reportRewardPopupClick(view, "image")
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // 背景图片
                    Image(
                        painter = painterResource(DrawableRes2.welfareDialogBackground),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                    // 文字内容
                    Text(
                        text = stringResource(StringRes2.chargeWelfareDialogText),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 20.dp),
                        color = Color(0xFFFFF4C5),
                        textAlign = TextAlign.Center,
                        style = AppTypography2.current.bodyLarge
                    )
                }
                // 按钮
                Spacer(Modifier.height(16.dp))
                // The button content is the shared lambda from PlayerUnlockSingletons rather than
                // one declared inline.
                EvaBtnLarge(
                    onClick = {
                        val instance = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
                        instance?.refresh()
                        show.value = false
                        model.setSeekingEnabled(true)
                        model.reportRewardPopupClick(view, "button")
                    },
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFD2ED9E),
                                    Color(0xFFFFBB5F)
                                ),
                                start = Offset(0f, 0f),
                                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                            ),
                            shape = RoundedCornerShape(24.dp)
                        ),
                    content = PlayerUnlockSingletons.textLambda
                )
                // 底部关闭按钮
                Spacer(Modifier.height(28.dp))
                Icon(
                    painter = painterResource(CommonDrawableRes.iconClose),
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        // The close icon does not change show; it only calls closeUnlockDialog
                        // with the model and view.
                        closeUnlockDialog(model, view)
                    },
                    tint = ThemeColors.current.iconColor
                )
            }
        }
    }
}
// Height ratio of the button area, depending on the video type and the cards shown
private fun buttonLayoutRatio(
    isVipVideo: Boolean,
    hasHourVipCard: Boolean,
    hasSubscribeCard: Boolean,
    actualButtonCount: Int
): Float {
    // Returns the weight of the top spacer in unlockMask, with the cases checked in this order.
    // The mask's bottom spacer weighs 0.6, so the top one takes w / (w + 0.6) of the free height:
    // 0.4 gives 40%, 0.16 about 21%. VIP video gives 0.16. A shown subscribe card gives 0.16 with
    // two buttons and 0.2 otherwise. Without the hour VIP card the value is 0.4. With it, any
    // count other than two gives 0.3, and two buttons give 0.2.
    return when {
        isVipVideo -> 0.16f
        hasSubscribeCard -> if (actualButtonCount == 2) 0.16f else 0.2f
        !hasHourVipCard -> 0.4f
        actualButtonCount != 2 -> 0.3f
        else -> 0.2f
    }
}
/**
 * True only when the episode at the current index has the given order, the template targets more
 * than zero episodes, and at least one of series unlocked, VIP enabled or ad-free holds. A
 * template with targetTotal 0 never allows the unlock button, whatever the flags.
 */
private fun canUnlockCurrentEpisode(
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate,
    episodeOrder: Int
): Boolean {
    if (viewModel.getEpisodeOrder(viewModel.getCurrentEpisodeIndex()) == episodeOrder && feeTemplate.targetTotal > 0) {
        if (viewModel.isSeriesUnlocked()) {
            return true
        }
        if (viewModel.isVipEnabled()) {
            return true
        }
        if (viewModel.isAdFree()) {
            return true
        }
    }
    return false
}
/**
 * Adds a black scrim at 65% alpha when asked and otherwise returns the receiver unchanged.
 * Wrapping it in composed makes the choice when the modifier is applied in composition.
 */
fun Modifier.conditionalBackground(showBackground: Boolean): Modifier = composed {
    if (showBackground) {
        background(Color(0xFF000000).copy(alpha = 0.65f))
    } else {
        this
    }
}

/**
 * 过滤按钮顺序：过滤后为空，或既没有 LoadingState 又不展示解锁按钮时，只保留 LoadingState
 */
internal fun resolveButtonOrder(
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate?,
    episodeOrder: Int,
    isVipVideo: Boolean,
    adWallItem: AdWallItem?,
): List<PlayerUiState> {
    // A null fee template turns the unlock button off outright, without asking the view model.
    val showUnlockButton = feeTemplate != null && canUnlockCurrentEpisode(viewModel, feeTemplate, episodeOrder)
    // The list from buildButtonOrder is filtered: LoadingState entries stay, EmptyState entries
    // stay only when the unlock button may be shown, and PvUnsupported entries are dropped.
    val buttonOrder = buildButtonOrder(isVipVideo, adWallItem, viewModel).filter {
        when (it) {
            is PlayerUiState.LoadingState -> true
            is PlayerUiState.EmptyState -> showUnlockButton
            is PlayerUiState.PvUnsupported -> false
        }
    }
    // EmptyState survives only with showUnlockButton true, so any non-empty filtered list passes
    // this check. The fallback is reached only when filtering leaves nothing: a built list of just
    // [PvUnsupported], or [EmptyState] with showUnlockButton false, becomes [LoadingState].
    if (buttonOrder.isNotEmpty() && (buttonOrder.any { it is PlayerUiState.LoadingState } || showUnlockButton)) {
        return buttonOrder
    }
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
    // The view is passed to the click action and used for its report.
    val view = LocalView.current
    // 首个展示规则不是 unlock_now、停留在当前集且未锁定时，顶部留出间距
    if (!shouldShowVipFlow) {
        val elementContent = adWallItem?.displayRules?.firstOrNull()?.elementContent
        val isCurrentUnlockNow = TextUtils.equals(elementContent, "unlock_now")
        val isUnlockable = viewModel.getSeriesOrder(targetTemplateUI.vodUI.lordeRexId) == targetTemplateUI.vodUI.episodeOrder
        // Outside the VIP flow, the 24 dp top gap appears only when all three hold: the ad wall
        // item's first display rule is not unlock_now (a null item or rule counts as not
        // unlock_now), the series' current order equals this episode's order, and the template's
        // target is reached.
        if (!isCurrentUnlockNow && isUnlockable && targetTemplateUI.feeTemplate.isTargetReached) {
            Spacer(Modifier.height(24.dp))
        }
    }
    // The click action is remembered on every value it captures. It is rebuilt when any of them
    // changes and otherwise stays the same object across recompositions.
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
            // In the VIP flow only the VIP label is shown. Otherwise the style's icon comes before
            // the unlock label, with 4 dp between them.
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
internal fun readButtonOrder(buttonOrderList: State<List<PlayerUiState>>): List<PlayerUiState> {
    // Reads the State's current value. Called during composition, this subscribes the caller to
    // later changes of the list.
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
    // The result is a nullable Boolean: a missing reward ad helper yields null, which the checks
    // below treat as neither true nor false.
    val shouldShowDialog = viewModel.getRewardAdHelper()?.shouldShowWelfareDialog()
    val elementContent = rewardAdItem?.displayRules?.firstOrNull()?.elementContent
    // The ad button is hidden unless the first display rule is watch_ad and isVip is false. Even
    // then it is hidden only when the ad is unavailable and the welfare dialog is explicitly off.
    // A missing helper counts as available, so in that case the button stays.
    val shouldHideAdButton = if (TextUtils.equals(elementContent, "watch_ad") && !isVip) {
        val isAdAvailable = viewModel.getRewardAdHelper()?.isAvailable(viewModel.player) ?: true
        !isAdAvailable && shouldShowDialog == false
    } else {
        true
    }
    val isAtCurrentEpisode = viewModel.getSeriesOrder(targetTemplateUI.vodUI.lordeRexId) == targetTemplateUI.vodUI.episodeOrder

    // The unlock button is hidden when the series is not on this episode, or when vipHasDiscount
    // equals 1.
    val shouldHideUnlockButton = !isAtCurrentEpisode || vipHasDiscount == 1

    val vipGradientColors = listOf(
        Color(0xFF47BAAF), Color(0xFFC0DB8B)
    )

    val defaultGradientColors = listOf(
        Color(0xFF47BAAF), Color(0xFFC0DB8B)
    )

    // Both gradient lists hold the same two colours, so gradientColors comes out the same
    // whichever way isVip goes.
    val gradientColors = if (isVip) vipGradientColors else defaultGradientColors

    // Alpha for the ad button's border in the single-primary style. It is 0.35 when the rank is
    // positive and the welfare dialog is explicitly off, and 1.0 in every other case, including a
    // rank of 0 or below.
    val algoRatio = when {
        unlockTemplateRank <= 0 -> 1.0f
        shouldShowDialog == false -> 0.35f
        else -> 1.0f
    }

    // 决策：是否同时展示两个按钮
    if (!shouldHideAdButton && !shouldHideUnlockButton) {
        // With both buttons visible, the purchase button is an outlined secondary with the outline
        // unlock icon, and the ad or welfare button takes the gradient fill with dark content.
        return PurchaseBarStyle(
                purchaseButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .border(
                        width = 1.dp,
                        color = (if (isVip) appColors().vipAccent else appColors().primary),
                        shape = RoundedCornerShape(24.dp)
                    ),
                adOrWelfareButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = gradientColors,
                            start = Offset.Zero,
                            end = Offset.Infinite
                        ),
                        shape = RoundedCornerShape(24.dp)
                    ),
                purchaseButtonColor = (if (isVip) appColors().vipAccent else appColors().primary),
                adOrWelfareButtonColor = (if (isVip) Color(0xFF4C3424) else Color(0xFF000000)),
                adOrWelfareButtonIcon = app.theme.DrawableRes2.ic_welfare,
                purchaseButtonIcon = app.res.DrawableRes2.ic_unlock_outline,
                countDownColor = (appColors().textSecondary),
            )
    } else {
        // Otherwise the roles swap. Purchase gets the gradient and the dark unlock icon. The ad or
        // welfare button is outlined, with its border faded by algoRatio, and the countdown uses
        // the primary text colour instead of the secondary one.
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
                adOrWelfareButtonModifier = Modifier
                    .padding(horizontal = 40.dp)
                    .border(
                        width = 1.dp,
                        color = (if (isVip) appColors().vipAccent else appColors().primary).copy(alpha = algoRatio),
                        shape = RoundedCornerShape(24.dp)
                    ),
                purchaseButtonColor = (if (isVip) Color(0xFF4C3424) else Color(0xFF000000)),
                adOrWelfareButtonColor = (if (isVip) appColors().vipAccent else appColors().primary),
                adOrWelfareButtonIcon = app.theme.DrawableRes2.ic_welfare,
                purchaseButtonIcon = app.res.DrawableRes2.ic_unlock_dark,
                countDownColor = (appColors().textPrimary),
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
    // The unlock request, the ad-availability update and the click report run in this order, all
    // using the isAdAvailableState value read at click time. The button position is reported as
    // unlockTemplateRank.
    viewModel.unlockLordeRexEpisodeIfNeed(targetTemplateUI.vodUI, "click")
    viewModel.updateAdAvailable(isAdAvailableState.value)

    viewModel.reportUnlockClick(
        view = view,
        targetTemplateUI = targetTemplateUI,
        isAdAvailable = isAdAvailableState.value,
        unlockTemplateRank = position
    )

}
/**
 * Sends the exposure reports for the buttons the mask is showing. unlockMask runs it from a
 * LaunchedEffect whenever the fee template, its visibility or the countdown switch changes. It
 * reports the unlock-now rank and the return-progress text. A reward-ad or welfare exposure is
 * added when the series sits on the template's episode with its target reached, and the simple
 * gear card is reported for non-VIP videos.
 */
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
        viewModel.reportUnlockNowClick(view, feeTemplateUI, "click", adRank)
    }

    viewModel.reportReturnProgressClick(view, feeTemplateUI, returnEpText)

    val currentSeriesOrder = viewModel.getSeriesOrder(feeTemplateUI.vodUI.lordeRexId)
    val lastEpisode = feeTemplateUI.vodUI.episodeOrder
    val enable = (currentSeriesOrder == lastEpisode && feeTemplateUI.feeTemplate.isTargetReached)
    if (enable) {
        // The reward-ad exposure needs an EmptyState button and an ad available for the player.
        // The retention limit is looked up for the helper's current round, or round 1 when the
        // helper is missing, and may be null.
        val viewHoldAdAvailable =
            adAvailableIndex != -1 && viewModel.getRewardAdHelper()?.isAvailable(viewModel.player) == true
        if (viewHoldAdAvailable) {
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
        val autoPosition = viewModel.getSeriesOrder(feeTemplateUI.vodUI.lordeRexId) == feeTemplateUI.vodUI.episodeOrder
        // Only non-VIP videos that sit on the template's episode and have a simple gear on
        // PlayerCache.currentItem report the gear card.
        if (autoPosition && PlayerCache.currentItem?.simpleGear != null) {
            viewModel.reportSimpleGearShow(view, feeTemplateUI)
        }
    }

}

/**
 * Renewal dialog offering a doubled ad reward, made of a scrim, a card with the tip and claim
 * button, a header image and a close icon. The shown report fires once each time the dialog enters
 * composition, through LaunchedEffect(Unit). The scrim and the close icon are both disabled while
 * an unlock is in progress. When enabled, their handlers only call setLooping(false) and report
 * close.
 */
@Composable
internal fun PvAdRenewalDoubleDialog(
    model: PvLordeRexPlayerViewModel,
    getFreeCallback: () -> Unit,
) {
    // The composition's view is used for the shown report and the click reports.
    val view = LocalView.current

    LaunchedEffect(Unit) {
        model.onAdRenewalDialogShown(view)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.current().scrim())
            .clickable(!model.isUnlockInProgress()) {
                onCloseRechargeClick(model, view)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The inner clickable stops taps on the card from reaching the scrim, which would
        // otherwise run the close handler.
        Column(
            modifier = Modifier
                .padding(horizontal = 44.dp)
                .align(Alignment.Center)
                // Swallows clicks so they do not reach the backdrop
                .clickableDefault {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .padding(top = 60.dp)
                        .background(color = ThemeColors.current().surface(), shape = RoundedCornerShape(12.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier
                            .height(52.dp)
                            .fillMaxWidth()
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0x80A0FFE8),
                                        ThemeColors.current().surface(),
                                    ),
                                    start = Offset.Zero,
                                    end = Offset(0f, Float.POSITIVE_INFINITY)
                                ),
                                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                            )
                    )
                    // The count shown is suggested minus current, clamped at zero: suggested 5 and
                    // current 2 shows 3, and current 7 shows 0.
                    Text(
                        text = stringResource(
                            StringRes2.ad_renewal_double_tip,
                            (model.topUpSuggestCount() - model.topUpCurrentCount()).coerceAtLeast(0),
                        ),
                        modifier = Modifier
                            .padding(start = 16.dp, top = 6.dp, end = 16.dp)
                            .fillMaxWidth(),
                        color = ThemeColors.current().textPrimary(),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography2.current().bodyText(),
                    )
                    // The claim button runs getFreeCallback first and only then reports btn.
                    EvaBtnLarge(
                        onClick = {
                            onUnlockButtonClick(getFreeCallback, model, view)
                        },
                        modifier = Modifier
                            .padding(start = 16.dp, top = 30.dp, end = 16.dp, bottom = 24.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0xFFD2ED9E),
                                        Color(0xFFFFBB5F),
                                    ),
                                    start = Offset.Zero,
                                    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                                ),
                                shape = RoundedCornerShape(24.dp)
                            ),
                        content = PlayerUnlockSingletons.rowLambda,
                    )
                }
                // The header image is drawn after the card in the same Box, so it sits on top,
                // aligned to the top centre over the card's 60 dp top padding.
                Image(
                    painter = painterResource(app.res.DrawableRes2.ad_renewal_dialog_header),
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentDescription = null,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Icon(
                painter = painterResource(app.res.DrawableRes2.ic_dialog_close),
                modifier = Modifier
                    .clickable(!model.isUnlockInProgress()) {
                        onCloseAdClick(model, view)
                    },
                tint = ThemeColors.current().surface(),
                contentDescription = null,
            )
        }
    }
}
/**
 * Opens the half-screen pay flow for one episode and does nothing when no pay provider is
 * registered. It marks recharge as showing before starting. The episode descriptor carries zeros
 * for start, end and target, unlike showCheckoutDialog, which fills them from the fee template. A
 * null series name becomes an empty string. The result comes back through RechargeDialogListener,
 * which gets the dismiss callback.
 */
fun showRechargeDialog(
    activity: PvActivityBase,
    viewModel: PvLordeRexPlayerViewModel,
    vodUI: LordeRexEpisodeVodUI,
    payFrom: String,
    view: View,
    coroutineScope: CoroutineScope,
    onDismiss: (isClose: Boolean) -> Unit
) {
    PayProviderRouter.payProvider?.let { provider ->
        viewModel.setRechargeShowing(true)
        val videoName = vodUI.lordeRex.name ?: ""
        val paySeries = PvLordeRexEpisodes(
            vodUI.lordeRexId,
            videoName,
            vodUI.episode.episodeId,
            vodUI.episode.name,
            vodUI.episodeOrder,
            0,
            0,
            0,
        )
        provider.startPay(
            activity,
            PvPayOptions(
                halfScreen = true,
                lordeRexEpisodes = paySeries,
                payListener = RechargeDialogListener(viewModel, vodUI, onDismiss, activity, view, coroutineScope),
                payFrom = payFrom,
            )
        )
    }
}

/**
 * Runs the reward-ad unlock on Dispatchers.IO in the caller's scope. On success it reports, toasts
 * and tracks with trackFrom. It then clears the fee template with successFrom as the reason,
 * resets the countdown, and stops looping when target is true. On failure it reports, shows the
 * network-error toast and puts this template back with failFrom, so the mask can appear again.
 */
internal fun unlockEpisodeAfterAd(
    model: PvLordeRexPlayerViewModel,
    vodUI: LordeRexFeeTemplateUI,
    coroutineScope: CoroutineScope,
    view: View,
    trackFrom: String,
    successFrom: String,
    failFrom: String,
    target: Boolean
) {
    // 在IO线程调用解锁接口
    coroutineScope.launch(Dispatchers.IO) {
        val result = runCatching { model.unlockEpisodeByRewardAd(vodUI.vodUI) }
        result.onSuccess {
            // 上报解锁成功（广告激励）
            model.reportUnlockOk(view, vodUI.vodUI)
            // 提示解锁成功
            ToastUtil.showStringRes(StringIds.unlock_success)
            // Tracking runs in its own viewModelScope coroutine, so it is not cancelled together
            // with the caller's scope.
            model.viewModelScope.launch(Dispatchers.IO) {
                model.unlockEpisodeAfterAdTrack(trackFrom)
            }
            model.updateFeeTemplate(null, successFrom)
            // 重置倒计时
            model.resetCountdown()
            if (target) {
                model.setLooping(false)
            }
        }
        // CancellationException is rethrown so that cancelling the scope is not reported as a
        // failed unlock and does not restore the template.
        result.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // 上报解锁失败（广告激励）
            model.reportUnlockFail(view, vodUI.vodUI, throwable)
            // Toast提示失败
            ToastUtil.showStringRes(StringIds.network_error)
            model.updateFeeTemplate(vodUI, failFrom)
        }
    }
}
/**
 * Closing the first-level page stops looping before reporting close. onCloseRechargeClick below
 * performs exactly the same two steps.
 */
private fun onCloseAdClick(model: PvLordeRexPlayerViewModel, markerView: View) {
    // 内容：一级页面点击关闭
    model.setLooping(false)
    model.reportAdsClick(markerView, "close")
}
private fun onCloseRechargeClick(model: PvLordeRexPlayerViewModel, markerView: View) {
    // 内容：一级页面点击关闭
    model.setLooping(false)
    model.reportAdsClick(markerView, "close")
}
/**
 * Opens the cashier for an episode once the activity is resumed. The renewal-retain flag is
 * cleared and the dialog is marked shown at once, before any wait. A coroutine in scope then waits
 * for the RESUMED state and opens the pay provider with the fee template's range, ad availability
 * and ad counts. Payment results go to RechargeDialogListener, which gets onDismiss.
 */
fun showCheckoutDialog(
    act: PvActivityBase,
    vodUI: LordeRexEpisodeVodUI,
    feeTemplate: LordeRexFeeTemplate,
    viewModel: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    view: View,
    scope: CoroutineScope,
    onDismiss: () -> Unit
) {
    val activity = act
    val coroutineScope = scope
    // Logs the lifecycle state at call time, before any waiting.
    PvLOG.logDebug("eva_player", "【短剧】【解锁】showRechargeDialog lifecycle:${activity.lifecycle.currentState}")
    // 清除广告续播标记
    viewModel.setRenewalRetainState(false)

    viewModel.setDialogShown(true)


    coroutineScope.launch {
        // 额外检查：如果 Activity 已销毁，直接返回
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
        } else {
            // withResumed suspends until the lifecycle is at least RESUMED and then runs its block
            // on the main thread.
            activity.withResumed {
                PvLOG.logDebug("eva_player", "【短剧】【解锁】showRechargeDialogReal")
                coroutineScope.launch { viewModel.setRenewalRetainState(false) }

                val isVipBenefits = viewModel.isVipEnabled()

                // 获取付费墙配置
                val wallAds = PlayerCache.seriesList
                val payWallAd = wallAds?.firstOrNull()

                val lordeRexAdConfig = viewModel.getAdConfig()
                // 判断是否应该显示广告墙：
                // 场景允许在收银台展示广告、广告可用且起止集相同时展示；
                // 非 VIP 权益时，若付费墙只配置了 unlock_now，则不展示
                val showAdInCashier = if (lordeRexAdConfig != null &&
                    lordeRexAdConfig.config?.isShowAdInCashier(lordeRexAdConfig.currentRound) == true
                ) {
                    val currentAdConfig = viewModel.getAdConfig()
                    if (currentAdConfig != null &&
                        currentAdConfig.isAvailable(viewModel.getAdScene()) &&
                        feeTemplate.startOrder == feeTemplate.endOrder
                    ) {
                        if (!isVipBenefits && payWallAd != null) {
                            val hasUnlockNowInJumpLink =
                                payWallAd.displayRules?.size == 1 && payWallAd.displayRules?.get(
                                    0
                                )
                                    ?.elementContent == "unlock_now"

                            if (hasUnlockNowInJumpLink) {
                                false
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }


                // 如果需要显示广告墙，先上报进入模板页事件
                if (showAdInCashier) {
                    // The entrance report uses the label pay_wall_ad and is sent only when the ad
                    // will appear in the cashier.
                    viewModel.reportVodEntranceShow(
                        view,
                        vodUI,
                        "pay_wall_ad"
                    )
                }

                // 获取充值服务
                val payment = PayProviderRouter.payProvider

                if (payment != null) {
                    // The remaining unlock count and the round limit are passed as molecule and
                    // denominator; either is null when there is no ad config.
                    val showAdCountMolecule =
                        viewModel.getAdConfig()?.getRemainingUnlocks()
                    val showAdCountDenominator =
                        viewModel.getAdConfig()?.getRoundLimit()
                    // Unlike showRechargeDialog, the episode range and target come from the fee
                    // template, with null ends sent as 0.
                    val series = PvLordeRexEpisodes(
                        vodUI.lordeRexId,
                        vodUI.lordeRex.name ?: "",
                        vodUI.episode.episodeId,
                        vodUI.episode.name,
                        vodUI.episodeOrder,
                        feeTemplate.startOrder ?: 0,
                        feeTemplate.endOrder ?: 0,
                        feeTemplate.targetTotal,
                    )
                    payment.startPay(activity, PvPayOptions(
                        halfScreen = true,
                        lordeRexEpisodes = series,
                        payListener = RechargeDialogListener(viewModel, vodUI, { onDismiss() }, activity, view, coroutineScope),
                        isVipBenefits = isVipBenefits,
                        payFrom = "play_orderinsert",
                        adIsAvailable = showAdInCashier,
                        adShowCountDenominator = showAdCountDenominator,
                        adShowCountMolecule = showAdCountMolecule,
                    ))
                }
            }
        }
    }
}
/**
 * 一级页面点击解锁按钮：触发回调并上报
 */
private fun onUnlockButtonClick(
    onClick: () -> Unit,
    model: PvLordeRexPlayerViewModel,
    markerView: View
) {
    // The callback runs before the btn report is sent.
    onClick()
    model.reportAdsClick(markerView, "btn")
}
private fun noop() {}
/**
 * 展示广告解锁页，未展示时返回 false
 */
internal fun showUnlockPage(
    context: Context,
    exposePosition: String,
    viewModel: PvLordeRexPlayerViewModel,
    callback: AdCallback
): Boolean {
    // With an ad config whose scene is unavailable, it shows a toast and returns false. With no ad
    // config at all, this check is skipped.
    val adConfig = viewModel.getAdConfig()
    if (adConfig != null && !adConfig.isAvailable(viewModel.getAdScene())) {
        ToastUtil.showStringRes(StringIds.ad_unavailable)
        return false
    }
    // Offline, it returns false after the network-error toast.
    if (!DimensionUtil.isNetworkConnected()) {
        ToastUtil.showStringRes(StringIds.network_error)
        return false
    }
    // While an ad is already showing, or when there is no ad scene, it returns false without a
    // toast.
    if (viewModel.isAdShowing()) {
        return false
    }
    val adScene = viewModel.getAdScene() ?: return false
    // The context's activity is preferred, with the top activity from ActivityStack as the
    // fallback.
    val activity = (context as? Activity) ?: ActivityStack.getInstance().getTopActivity()
    // Inside runCatching any exception is caught, including the one from activity!! when both
    // lookups give null, and the function still returns true.
    runCatching {
        var extras: Bundle? = null
        val vodItem = viewModel.getCurrentVodItem()
        if (vodItem != null) {
            val bundle = Bundle()
            bundle.putString("juji_id", vodItem.episode.episodeId)
            bundle.putString("duanju_id", vodItem.lordeRexId)
            // unlock_sid is added only for non-VIP users, and only when the first series-list
            // entry has a non-empty id.
            if (!viewModel.isVipEnabled()) {
                val sceneId = PlayerCache.seriesList?.firstOrNull()?.id
                if (!TextUtils.isEmpty(sceneId)) {
                    bundle.putString(
                        "unlock_sid",
                        PlayerCache.seriesList?.firstOrNull()?.id.toString()
                    )
                }
            }
            extras = bundle
        }
        adScene.show(exposePosition, activity!!, callback, extras)
    }
    return true
}
/**
 * Wraps text in the Unicode marks U+2066 (left-to-right isolate) and U+2069 (pop directional
 * isolate), so a price keeps its reading order inside right-to-left strings. Empty text comes back
 * unchanged. Text that already starts and ends with those marks is not wrapped again, so $4.99
 * becomes U+2066 $4.99 U+2069 once, however often the call repeats.
 */
private fun String.wrapInIsolate(): String {
    return if (this.isEmpty()) {
        return this
    } else if (this.first() == '\u2066' && this.last() == '\u2069') {
        return this
    } else {
        "\u2066" + this + "\u2069"
    }
}
// 当前播放集且非预览时，展示广告解锁或福利按钮
@Composable
private fun AdOrWelfareButton(
    model: PvLordeRexPlayerViewModel,
    vodUI: LordeRexFeeTemplateUI,
    shouldInterceptSdkClick: Boolean,
    flag: Int,
    buttonConfig: PurchaseBarStyle,
    adx_output: AdWallItem?,
    price: Int,
    displayWords: (Int) -> Unit
) {
    // The view from LocalView is read at composition time; nothing in this body uses it.
    val markerView = LocalView.current

    val isAdMode = model.getAdConfig()?.shouldShowWelfareDialog()

    val currentPlayingEpisodeNo = model.getSeriesOrder(vodUI.vodUI.lordeRexId)
    val isCurrentEpisode = currentPlayingEpisodeNo == vodUI.vodUI.episodeOrder

    // Nothing is drawn unless the series sits on this episode and the scene is not preview.
    if (isCurrentEpisode && vodUI.vodUI.scene != "preview") {
        // The 24 dp gap is added in four cases: shouldInterceptSdkClick is true, the first rule is
        // unlock_now, the item or its rule list is null, or the rule list has no first element.
        if (!shouldInterceptSdkClick) {
            val firstRule = adx_output?.displayRules?.firstOrNull()?.elementContent
            if (!TextUtils.equals(firstRule, "unlock_now") && adx_output != null && adx_output.displayRules != null) {
                if (adx_output.displayRules?.firstOrNull() == null) {
                    Spacer(modifier = Modifier.height(24.dp))
                }
            } else {
                Spacer(modifier = Modifier.height(24.dp))
            }
        } else {
            Spacer(modifier = Modifier.height(24.dp))
        }

        val adConfig = model.getAdConfig()
        // && binds tighter than ||, so the ad button shows when the ad is available for the scene,
        // or when price is positive and the welfare dialog is explicitly off. Otherwise the
        // welfare button shows only when the dialog is explicitly on. unlockMask passes the
        // remaining countdown as price, so a running countdown keeps the disabled ad button
        // visible while the dialog is off.
        if (adConfig != null && adConfig.isAvailable(model.getAdScene()) || price > 0 && isAdMode == false) {
            AdUnlockButton(model, shouldInterceptSdkClick, price, flag, buttonConfig, displayWords)
        } else if (isAdMode == true) {
            WelfareButton(model, vodUI, price, flag, buttonConfig)
        }
    }
}

/**
 * 解锁蒙层中展示的广告续期双倍弹窗。
 */
@Composable
private fun AdRenewalDoubleDialogInUnlockMask(
    model: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit,
) {
    // Playback is disabled while this dialog is composed. Leaving composition calls
    // setPipActive(false) and marks the unlock overlay hidden. onDismiss is handed to the dialog
    // as the claim callback.
    DisposableEffect(Unit) {
        model.setPlayEnabled(false, "解锁蒙层显示弹窗")
        onDispose {
            model.setPipActive(false)
            model.setUnlockOverlayShown(false)
        }
    }
    PvAdRenewalDoubleDialog(model, onDismiss)
}
/**
 * 解锁面板中的看广告解锁按钮。
 */
@Composable
private fun AdUnlockButton(
    model: PvLordeRexPlayerViewModel,
    adAvailable: Boolean,
    unlockState: Int,
    requestType: Int,
    style: PurchaseBarStyle,
    onClick: (Int) -> Unit,
) {
    // Clickable only when not rendering and unlockState is 0. From AdOrWelfareButton, unlockState
    // holds the remaining countdown seconds, so a value of 15 keeps the button disabled until the
    // countdown reaches 0. requestType holds the button position, which is passed back through
    // onClick.
    val enabled = !model.isRendering() && unlockState == 0

    EvaBtnLarge(
        onClick = { onClick(requestType) },
        modifier = style.adOrWelfareButtonModifier,
        enabled = enabled,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 不可用时图标变淡
                Icon(
                    painter = painterResource(style.adOrWelfareButtonIcon),
                    contentDescription = null,
                    tint = style.adOrWelfareButtonColor.copy(alpha = if (unlockState > 0) 0.35f else 1.0f),
                )
                // Before the series is unlocked and with no countdown, the label shows how many
                // episodes one ad unlocks, or 1 when there is no reward config.
                if (!model.isSeriesUnlocked() && unlockState <= 0) {
                    Text(
                        text = stringResource(StringRes2.watchAdUnlockEpisodes, model.rewardConfig?.unlockEpisodes ?: 1),
                        color = style.adOrWelfareButtonColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = appTypography().labelBold,
                    )
                } else {
                    Text(
                        text = stringResource(StringRes2.watchAdUnlock),
                        color = style.adOrWelfareButtonColor.copy(alpha = if (unlockState > 0) 0.35f else 1.0f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = appTypography().label,
                    )
                }
            }
            // Progress such as 1 of 3 appears only when one ad round covers more than one episode
            // and no countdown is running.
            if ((model.rewardConfig?.unlockEpisodes ?: 1) > 1 && unlockState == 0) {
                Text(
                    text = stringResource(
                        StringRes2.adUnlockProgress,
                        model.unlockedEpisodeCount,
                        model.rewardConfig?.unlockEpisodes ?: 1,
                    ),
                    color = style.adOrWelfareButtonColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = appTypography().caption,
                )
            }
            // The countdown line gets the raw unlockState and the style's countdown colour.
            showCountDownText(model, unlockState, style.countDownColor)
        }
    }
}

/**
 * Subscription card built from a checkout gear. It works out price, original price and cycle text
 * from the gear's first pay way. A tap goes through handleUnlockClick, either straight to payment
 * or to the third-party confirmation. A confirmation raised through the view model comes back via
 * thirdPayConfirmData and ends in startUnlockSubscription.
 */
@Composable
private fun SubscribeVipCard(
    composeView: View,
    model: PvLordeRexPlayerViewModel,
    feeUI: LordeRexFeeTemplateUI,
    iconGear: PvCheckoutGear,
    mIsBtnClickable: MutableState<Boolean>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The payment lambda is remembered per model and template, so the effect below and the click
    // handler share one instance.
    val lambda = remember<(PvCheckoutGear, PvCheckoutGearPayMethod, FragmentActivity) -> Unit>(model, feeUI) {
        { gear, payWay, activity -> startUnlockSubscription(model, feeUI, gear, payWay, activity) }
    }
    // 处理第三方支付流程
    LaunchedEffect(model.thirdPayConfirmData) {
        // Re-runs whenever thirdPayConfirmData changes. With data and a FragmentActivity, it
        // clears the pending unlock, then asks the pay provider to show its confirmation. On
        // confirm it starts the subscription with the data's gear and pay way. A null pay way at
        // confirm time does nothing.
        val confirmData = model.thirdPayConfirmData ?: return@LaunchedEffect
        val activity = context as? FragmentActivity ?: return@LaunchedEffect
        model.clearPendingUnlock()
        val payProvider = PayProviderRouter.payProvider ?: return@LaunchedEffect
        payProvider.showThirdPayConfirmDialog(activity.supportFragmentManager, confirmData, { _ ->
            val payWay = confirmData.payWay ?: return@showThirdPayConfirmDialog
            lambda(confirmData.gear, payWay, activity)
        })
    }
    val iconWayMethod = iconGear.payWays?.firstOrNull()
    val iconWayLocal = iconWayMethod?.localPriceInfo
    // The discount shows only when local price info exists, its origin and real strings differ,
    // and userDiscount is 1.
    val showDiscount =
        (iconWayLocal != null && iconWayLocal.originFormatStr != iconWayLocal.realFormatStr) &&
                (iconWayMethod?.userDiscount == 1)
    // Example: local origin US$9.99 and real US$4.99 with userDiscount 1 gives price US$4.99 and
    // originPrice US$9.99. With userDiscount 0, price is US$9.99 and originPrice is empty. Local
    // info is used first; US info only when the local value is null; missing values become empty
    // strings.
    val price = if (showDiscount) iconWayMethod?.localPriceInfo?.realFormatStr
        ?: iconWayMethod?.usPriceInfo?.realFormatStr ?: "" else iconWayMethod?.localPriceInfo?.originFormatStr
        ?: iconWayMethod?.usPriceInfo?.originFormatStr ?: ""
    val originPrice =
        if (showDiscount) iconWayMethod?.localPriceInfo?.originFormatStr ?: iconWayMethod?.usPriceInfo?.originFormatStr
            ?: "" else ""
    // baseCycle values 2, 3 and 4 pick their own title strings; any other value uses the default
    // title.
    val title = when (iconGear.baseCycle) {
        2 -> StringRes2.vip_title_cycle_2
        3 -> StringRes2.vip_title_cycle_3
        4 -> StringRes2.vip_title_cycle_4
        else -> StringRes2.vip_title_default
    }.getString2()
    // The cycle text fills {dis_price} and {source_price} with isolated prices. An exception from
    // replaceAllPairs gives an empty text, as does the no-discount case.
    val cycleDesc = if (showDiscount && iconWayLocal != null) {
        runCatching {
            iconWayMethod?.cycleDesc?.replaceAllPairs(
                "{dis_price}" to iconWayLocal.realFormatStr.wrapInIsolate(),
                "{source_price}" to iconWayLocal.originFormatStr.wrapInIsolate()
            ) ?: ""
        }.getOrDefault("")
    } else ""
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0A0A0A))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x8CF5C157), Color(0x8C795722)
                        )
                    )
                )
                .clickableDefault {
                    // The whole card is the tap target, forwarded to handleUnlockClick together
                    // with the dialog state and the payment lambda.
                    handleUnlockClick(
                        model,
                        composeView,
                        feeUI,
                        context,
                        iconGear,
                        scope,
                        mIsBtnClickable,
                        lambda
                    )
                }
        ) {
            Image(
                painter = painterResource(R.drawable.vip_card_bg),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                alignment = Alignment.TopEnd,
                contentScale = HeightUpscaleContentScale
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.player_unlock_vip),
                                contentDescription = null,
                                tint = Color.Unspecified,
                                modifier = Modifier.size(18.dp)
                            )
                            Text(
                                text = title,
                                color = Color(0xFFFFE9BF),
                                style = AppTypography2.current().headline().copy(lineHeight = 19.sp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(
                                text = stringResource(StringRes2.vip_card_subtitle),
                                color = Color(0xFFFFE9BF),
                                style = AppTypography2.current().body().copy(lineHeight = 14.sp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = price,
                                    modifier = Modifier.alignByBaseline(),
                                    color = Color(0xFFFFE9BF),
                                    style = AppTypography2.current().headline().copy(
                                        lineHeight = 19.sp,
                                        textDirection = TextDirection.Ltr
                                    ),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                // The struck-through original price needs both an original price
                                // and a cycle text.
                                if (originPrice.isNotEmpty() && cycleDesc.isNotEmpty()) {
                                    Text(
                                        text = originPrice,
                                        modifier = Modifier.alignByBaseline(),
                                        color = Color(0xBFFFE9BF),
                                        style = AppTypography2.current().caption().copy(
                                            textDecoration = TextDecoration.LineThrough,
                                            textDirection = TextDirection.Ltr
                                        ),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                    Box(
                        modifier = Modifier
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFD2ED9E), Color(0xFFFFBB5F)
                                    )
                                ),
                                RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(StringRes2.vip_card_action),
                            color = Color(0xFF000000),
                            style = AppTypography2.current().label(),
                            modifier = Modifier.widthIn(min = 46.dp),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // A non-empty cycle text replaces the two benefit hints below it.
                if (cycleDesc.isNotEmpty()) {
                    Text(
                        text = cycleDesc,
                        color = Color(0xBFFFE9BF),
                        style = AppTypography2.current().caption(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // Without a cycle description the benefit hints are shown instead
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(DrawableRes2.vip_benefit_icon),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.Unspecified
                            )
                            Text(
                                text = stringResource(StringRes2.vip_benefit_first_text),
                                color = Color(0xFFFFE4BD),
                                style = AppTypography2.current().caption(),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(DrawableRes2.video_unlock_show),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.Unspecified
                            )
                            Text(
                                text = stringResource(StringRes2.vip_benefit_second_text),
                                color = Color(0xFFFFE4BD),
                                style = AppTypography2.current().caption(),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}

@Suppress("FunctionName", "DEPRECATION")
private fun invokeUnlessSuppressed(raiseFee: Function1<Int, Unit>, reloadNum: Int) {
    // Drops the call when DimensionUtil reports a frequent click; otherwise passes reloadNum to
    // raiseFee.
    if (DimensionUtil.isFrequentClick()) return
    raiseFee(reloadNum)
}
@Suppress("FunctionName", "DEPRECATION")
private fun startUnlockSubscription(
    model: PvLordeRexPlayerViewModel,
    d: LordeRexFeeTemplateUI,
    gear: PvCheckoutGear,
    payWay: PvCheckoutGearPayMethod,
    activity: FragmentActivity,
) {
    // Pays for the chosen gear and pay way with the source play_unlock_subscribe, and sends the
    // query result to onUnlockRechargeResult.
    model.payCheckoutGear(
        gear = gear,
        gearPayWay = payWay,
        source = "play_unlock_subscribe",
        activity = activity,
        onPayQuery = { result ->
            onUnlockRechargeResult(model, d, result)
        }
    )
}
private fun onUnlockRechargeResult(
    model: PvLordeRexPlayerViewModel,
    d: LordeRexFeeTemplateUI,
    result: LoadingState.Result,
) {
    // Only a successful order poll counts. It toasts, tells the model the series and episode were
    // recharged, and clears the fee template. Any other status shows that status's own display
    // message.
    if (result.status.isOrderStatusPollOk) {
        ToastUtil.showStringRes(StringRes2.rechargeSuccess)
        model.onRechargeResult("【解锁蒙层】订阅card充值成功", d.vodUI.lordeRexId, d.vodUI.episode)
        model.updateFeeTemplate(template = null, reason = "【解锁蒙层】订阅card充值成功")
    } else {
        ToastUtil.showText(result.status.displayMessage)
    }
}
@Composable
private fun autoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle,
    textColor: Color,
    textInitialSize: TextUnit,
    textMinSize: TextUnit,
    maxLines: Int = 1,
) {
    // Both states are keyed on text, so a new text starts again at the initial size with the flag
    // cleared. Each layout with overflow shrinks the size through shrinkTextOnOverflow, and that
    // change triggers a new layout, until the text fits or the next step would fall below the
    // minimum.
    val textSize = remember(text) { mutableStateOf(textInitialSize) }
    val readyToDraw = remember(text) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier,
        style = textStyle.copy(
            color = textColor,
            fontSize = getTextSize(textSize),
        ),
        overflow = if (isOverflowing(readyToDraw)) TextOverflow.Ellipsis else TextOverflow.Clip,
        softWrap = false,
        maxLines = maxLines,
        onTextLayout = { result ->
            shrinkTextOnOverflow(textMinSize, textSize, readyToDraw, result)
        }
    )
}
@Suppress("FunctionName", "DEPRECATION")
private fun handleUnlockClick(
    model: PvLordeRexPlayerViewModel,
    view: View,
    feeTemplate: LordeRexFeeTemplateUI,
    context: Context,
    gear: PvCheckoutGear,
    scope: kotlinx.coroutines.CoroutineScope,
    dialogState: MutableState<Boolean>,
    startPay: Function3<PvCheckoutGear, PvCheckoutGearPayMethod, FragmentActivity, Unit>
) {
    // The tap is reported before the network check, so it is counted even when offline.
    model.onPlayContentTapped(view, feeTemplate)
    if (!SoldaTiaUtils.checkNetworkAvailable()) {
        return
    }
    val fragmentActivity = context as? FragmentActivity ?: return
    val payMethod = gear.payWays?.firstOrNull()
    // With exactly one pay way, a matching usable method in the pending PvNewCard goes through the
    // third-party confirmation; otherwise payment starts at once. With no pay way, or several, the
    // flow falls through to the recharge dialog.
    if (payMethod != null && (gear.payWays?.size ?: 0) <= 1) {
        val state = model.pendingOrder as? CardState.PvNewCard
        val payMethodInfo = state?.payMethodInfoList?.find { it.rechargeType == payMethod.rechargeType }
        if (payMethodInfo != null && payMethodInfo.isPayMethodUsable(gear.sourceType)) {
            model.showThirdPayConfirm(
                PvThirdPayConfirmData(gear, payMethod, payMethodInfo, false)
            )
        } else {
            startPay(gear, payMethod, fragmentActivity)
        }
        return
    }

    // 底层支持多个支付方式，统一在这里弹窗
    if (context is PvActivityBase) {
        // The recharge dialog opens only from a PvActivityBase, and its dismiss result is ignored.
        // The subscribe state is updated in this branch whatever the context type.
        showRechargeDialog(context, model, feeTemplate.vodUI, "play_unlock_subscribe", view, scope) { ignoreUnlockResult(it) }
    }
    model.updateSubscribeState(dialogState.value)
}
private fun getTextSize(textSize: MutableState<TextUnit>): TextUnit = textSize.value
@Suppress("UNUSED_PARAMETER")
private fun ignoreUnlockResult(subscribeSuccess: Boolean) {
    // noop
}
private fun setTextSize(textSize: MutableState<TextUnit>, size: TextUnit) {
    textSize.value = size
}
private fun isOverflowing(readyToDraw: MutableState<Boolean>) = readyToDraw.value

/**
 * Static subscribe card that unlockMask shows for EmptyCardState, when no gear is available. A tap
 * runs onSubscribeClick, which unlocks through the view model instead of paying directly.
 */
@Composable
private fun SubscribeVipFallbackCard(
    view: View,
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
    isSubscribe: MutableState<Boolean>
) {
    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .clip(RoundedCornerShape(12.dp))
                // 1. 添加底层纯色
                .background(Color(0xFF0A0A0A))
                // 2. 添加顶层渐变
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFF5C157),
                            Color(0xFF795722)
                        )
                    )
                )
                .clickableDefault {
                    // The tap is handled by onSubscribeClick with the shared isSubscribe state.
                    onSubscribeClick(model, view, feeTemplate, isSubscribe)
                },
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = IxdaTraUIRes.subscribe_vip_card_bg),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = HeightUpscaleContentScale,
                alignment = Alignment.TopEnd
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                painter = painterResource(id = IxdaTraUIRes.subscribe_vip_icon),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Color.Unspecified
                            )
                            Text(
                                text = stringResource(id = StringRes2.subscribe_vip_title),
                                color = Color(0xFFFFE9BF),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = AppTypography2.current().title().copy(
                                    lineHeight = 19.sp
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_desc),
                            color = Color(0xFFFFE9BF),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().title().copy(
                                lineHeight = 19.sp
                            )
                        )
                    }

                    Box(
                        modifier = Modifier
                            .background(
                                brush = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFD2ED9E),
                                        Color(0xFFFFBB5F)
                                    )
                                ),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_action),
                            color = Color(0xFF000000),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography2.current().button(),
                            modifier = Modifier.widthIn(min = 46.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.benefit_icon_first),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_benefit_first),
                            color = Color(0xFFFFE4BD),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().caption()
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.benefit_icon_second),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(id = StringRes2.subscribe_vip_benefit_second),
                            color = Color(0xFFFFE4BD),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style =  AppTypography2.current().caption()
                        )
                    }
                }
            }
        }
    }
}
private fun MutableState<Boolean>.setIsOverflowing(value: Boolean) {
    this.value = value
}
private fun onSubscribeClick(
    model: PvLordeRexPlayerViewModel,
    view: View,
    feeTemplate: LordeRexFeeTemplateUI,
    isSubscribe: MutableState<Boolean>
) {
    // Same order as the gear card: report the tap, stop if offline, then request the unlock with
    // reason click and update the subscribe state.
    model.onPlayContentTapped(view, feeTemplate)

    if (!SoldaTiaUtils.checkNetworkAvailable()) {
        return
    }

    model.unlockLordeRexEpisodeIfNeed(feeTemplate.vodUI, "click")
    model.updateSubscribeState(isSubscribe.value)
}
private fun shrinkTextOnOverflow(
    initialFontSize: TextUnit,
    rootTextSize: MutableState<TextUnit>,
    isOverflowing: MutableState<Boolean>,
    result: TextLayoutResult
) {
    // initialFontSize receives the minimum size from autoSizeText. Example with start 16 sp and
    // minimum 10 sp: 16 → 14.4 → 12.96 → 11.66 → 10.5. The next step, 9.45, is below 10, so the
    // size stays at 10.5 and only the flag is set.
    if (result.hasVisualOverflow) {
        // 每次溢出按 0.9 倍缩小字号
        val currentSize = getTextSize(rootTextSize)
        val enlargedSize = currentSize * 0.90f

        if (enlargedSize < initialFontSize) {
            // 低于下限时不再缩小，只置位标记
            if (!isOverflowing.value) {
                isOverflowing.setIsOverflowing(true)
            }
        } else {
            setTextSize(rootTextSize, enlargedSize)
        }
    } else {
        // 未溢出时同样置位标记
        if (!isOverflowing.value) {
            isOverflowing.setIsOverflowing(true)
        }
    }
}

/**
 * Draws the unlock mask over the player page and runs its side effects. Without a visible fee
 * template it only sets autoUnlockState to true and draws content. Otherwise it lays out, in
 * order, the episode progress, the blocked notice, the ordered buttons, then the subscribe wall or
 * the VIP button, the auto-unlock row and the previous-episodes button, followed by content and
 * the renewal dialog when requested. Its effects start the reward-ad countdown, send exposure
 * reports, sync sliding with the pager, and continue a welfare unlock on resume or disposal.
 */
@Composable
fun BoxScope.unlockMask(
    viewModel: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    autoUnlockState: MutableState<Boolean>,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val countdown = PvAdLifeCycleManager
    val view = LocalView.current
    val unlockInfo = viewModel.feeTemplate2
    val coroutineScope = rememberCoroutineScope()
    // Without a template the episode counts as 1; otherwise the series' current order is used.
    val currentEpisode = if (unlockInfo == null) 1 else viewModel.getSeriesOrder(unlockInfo.vodUI.lordeRexId)
    // The argument is the current episode minus one, clamped at 1: current 1 or 2 gives 1, and
    // current 8 gives 7.
    val previousEpisodesText = stringResource(AppStrings.previousEpisodesButton, (currentEpisode - 1).coerceAtLeast(1))
    val immerseState = immerseState()
    // A template whose buyStatus is 5 is never treated as blocked, whatever isUnlockBlocked()
    // says.
    val unlockBlocked = viewModel.isUnlockBlocked() && !(unlockInfo?.feeTemplate?.buyStatus == 5)
    val firstRule = PlayerCache.seriesList?.firstOrNull()
    // The button list is empty when there is no template.
    val buttons = if (unlockInfo != null) {
        rememberButtonDisplayOrder(unlockBlocked, firstRule, viewModel, unlockInfo.feeTemplate, unlockInfo.vodUI.episodeOrder)
    } else {
        emptyList()
    }
    // The countdown counts as disabled when there is no reward ad config.
    val countdownEnabledValue = viewModel.rewardAdConfig()?.isRewardAvailable() ?: false
    val remainingState = countdown.remainingSecondsState.collectAsState()
    val (countdownEnabled, remainingSeconds) = countdownEnabledValue to remainingState.value
    // Seconds left on the reward ad countdown; zero while the countdown is disabled.
    val remaining by remember(countdownEnabled, remainingSeconds) {
        mutableIntStateOf(if (!countdownEnabled) 0 else remainingSeconds).also {
            if (it.value > 0) {
                PvLOG.logDebug("PvRewardAdConfig", "\u5269\u4f59\u65f6\u95f4:" + it.value + " s")
            }
        }
    }
    // Restarts the countdown each time it is enabled and reaches zero, because the key on
    // remaining re-runs this effect on every tick. If the strategy or the retention rule for the
    // round is missing, no countdown is started.
    LaunchedEffect(countdownEnabled, remaining) {
        if (countdownEnabled && remaining == 0 && viewModel.rewardAdConfig() != null) {
            val round = viewModel.rewardAdConfig()!!.currentRound
            val seconds = viewModel.rewardAdConfig()?.config?.strategy?.getCashierRetentionRuleForRound(round)?.cooldown
                ?: return@LaunchedEffect
            countdown.tryStartCountdown(seconds, round)
            PvLOG.logDebug("PvRewardAdConfig", "\u5f00\u59cb\u5012\u8ba1\u65f6")
        }
    }
    // Exposure reports are sent again when the template, its visibility or countdownEnabled
    // changes, not on every countdown tick. They use the buttons and texts of the composition that
    // launched the effect.
    LaunchedEffect(viewModel.feeTemplate2, viewModel.isFeeTemplateVisible(), countdownEnabled) {
        if (unlockInfo != null && viewModel.isFeeTemplateVisible()) {
            refreshUnlockButtons(viewModel, view, unlockInfo, buttons, previousEpisodesText, unlockBlocked)
        }
    }
    // Runs after every successful composition, so the slide and immersion state follow the pager's
    // current page even when nothing else changes.
    SideEffect {
        showUnlockWallOnPage(unlockInfo, viewModel, pagerState, immerseState)
    }
    // Keyed on unlockInfo: a new template or leaving composition runs the cleanup, which may
    // continue the unlock with reason exit_welfare.
    DisposableEffect(unlockInfo) {
        createCleanupEffect(unlockInfo, viewModel, immerseState, this)
    }
    // Coming back to the screen may likewise continue the unlock, under the same conditions as the
    // cleanup.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        exitWelfareIfNeeded(unlockInfo, viewModel)
    }
    if (unlockInfo != null && viewModel.isFeeTemplateVisible()) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Remembered per template, so a later change in series order alone does not recompute it.
        val isLastEpisode = remember(unlockInfo) {
            viewModel.getSeriesOrder(unlockInfo.vodUI.lordeRexId) == unlockInfo.vodUI.lordeRex.targetEpisodeCount
        }
        val onAdClick: (Int) -> Unit = { index ->
            handleUnlockClick(context, viewModel, unlockInfo, autoUnlockState, coroutineScope, lifecycleOwner, view, index)
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .conditionalBackground(!viewModel.isOverlayShown() || viewModel.isMaskForced()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The VIP hour button needs an unblocked video on its last target episode with a
                // simple gear cached. The subscribe wall needs only an unblocked video and a
                // cached lastItem, and when both apply the wall wins. Both values are remembered
                // on these two keys only, so later PlayerCache changes are not seen until one of
                // the keys changes.
                var showWelfare = remember(unlockBlocked, isLastEpisode) {
                    !unlockBlocked && isLastEpisode && PlayerCache.currentItem?.simpleGear != null
                }
                val showUnlockWall = remember(unlockBlocked, isLastEpisode) {
                    !unlockBlocked && PlayerCache.lastItem != null
                }
                if (showUnlockWall) {
                    showWelfare = false
                }
                val buttonCount = buttons.size
                // The wall counts as shown only once pendingOrder holds a card or the empty-card
                // state.
                val wallStateShown = viewModel.pendingOrder is CardState.PvNewCard ||
                    viewModel.pendingOrder is CardState.EmptyCardState
                // The top weight animates over 300 ms when the wall card is present and jumps to
                // new values otherwise; buttonLayoutRatio gives the values.
                val topWeight by animateFloatAsState(
                    targetValue = buttonLayoutRatio(unlockBlocked, showWelfare, showUnlockWall && wallStateShown, buttonCount),
                    animationSpec = if (showUnlockWall && wallStateShown) tween(300) else snap(),
                    label = "unlockMaskTopWeight",
                )
                Spacer(Modifier.weight(topWeight))
                // The progress line shows only while unblocked and before the target episode count
                // is reached.
                if (!unlockBlocked && unlockInfo.vodUI.lordeRex.targetEpisodeCount > viewModel.getSeriesOrder(unlockInfo.vodUI.lordeRexId)) {
                    Text(
                        text = stringResource(
                            AppStrings.episodeProgress,
                            viewModel.getSeriesOrder(unlockInfo.vodUI.lordeRexId),
                            unlockInfo.vodUI.lordeRex.targetEpisodeCount,
                        ),
                        color = AppColors.current().primaryText(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.current().caption(),
                    )
                    Spacer(Modifier.height(12.dp))
                }
                if (unlockBlocked) {
                    Image(painter = painterResource(Drawables.unlockBlockedIcon), contentDescription = null)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = stringResource(AppStrings.unlockBlockedNotice),
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = Color(0xFFFFE4BD),
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                        style = AppTypography.current().title(),
                    )
                    Spacer(Modifier.height(44.dp))
                }
                // Arguments are positional: unlockBlocked goes in as isVip, the remaining
                // countdown seconds as unlockTemplateRank, and the button count as vipHasDiscount.
                // So a single button always takes the gradient-purchase style, and a running
                // countdown with the welfare dialog off draws the ad border at 35% alpha.
                val buttonAppearance = rememberUnlockButtonStyles(unlockBlocked, firstRule, viewModel, unlockInfo, remaining, buttonCount)
                buttons.forEachIndexed { index, button ->
                    // Positions are 1-based, a single button gets 0.
                    val position = if (buttons.size == 1) 0 else index + 1
                    // LoadingState draws the purchase button and EmptyState the ad or welfare
                    // button. PvUnsupported is only logged, although resolveButtonOrder already
                    // filters it out.
                    when (button) {
                        is PlayerUiState.LoadingState ->
                            PurchaseButton(viewModel, unlockInfo, unlockBlocked, autoUnlockState, position, buttonAppearance, firstRule)
                        is PlayerUiState.EmptyState ->
                            AdOrWelfareButton(viewModel, unlockInfo, unlockBlocked, position, buttonAppearance, firstRule, remaining, onAdClick)
                        is PlayerUiState.PvUnsupported ->
                            PvLOG.logWarn(
                                "ButtonOrder",
                                "\u4e0d\u5e94\u8be5\u51fa\u73b0\u4e0d\u652f\u6301\u7684\u6309\u94ae\u7c7b\u578b: " + button.elementContent,
                            )
                    }
                }
                // Subscribe card data is loaded once per series and target count. The wall
                // exposure is reported each time pendingOrder becomes a card or the empty-card
                // state.
                if (showUnlockWall) {
                    LaunchedEffect(unlockInfo.vodUI.lordeRexId, unlockInfo.vodUI.lordeRex.targetEpisodeCount) {
                        LoadUnlockSubscribeCardDataAction(unlockInfo, viewModel)()
                    }
                    LaunchedEffect(viewModel.pendingOrder) {
                        if (viewModel.pendingOrder is CardState.PvNewCard ||
                            viewModel.pendingOrder is CardState.EmptyCardState
                        ) {
                            viewModel.reportUnlockWallExposure(view, unlockInfo)
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                    // Any other pendingOrder state draws nothing below the spacer.
                    when (val wallState = viewModel.pendingOrder) {
                        is CardState.PvNewCard ->
                            SubscribeVipCard(view, viewModel, unlockInfo, wallState.gear, autoUnlockState)
                        is CardState.EmptyCardState ->
                            SubscribeVipFallbackCard(view, viewModel, unlockInfo, autoUnlockState)
                        else -> {}
                    }
                } else if (showWelfare) {
                    BuyVipButton(view, viewModel, unlockInfo)
                }
                // The auto-unlock row is left out when isAutoUnlockHidden() is true. Both the
                // checkbox and its label toggle autoUnlockState, and the checkbox is also given
                // unlockBlocked.
                if (!viewModel.isAutoUnlockHidden()) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 40.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        showCustomCheckbox(autoUnlockState.value, unlockBlocked, { autoUnlockState.value = it })
                        Text(
                            text = stringResource(AppStrings.autoUnlockLabel),
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .clickableWithoutRipple { autoUnlockState.value = !autoUnlockState.value },
                            color = AppColors.current().secondaryText(),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.current().body().copy(lineHeight = 16.sp),
                        )
                    }
                }
                Spacer(Modifier.weight(0.6f))
            }
        }
        // The previous-episodes button appears from series order 2 onward. It is aligned to the
        // bottom of the enclosing BoxScope, not placed inside the column.
        if (viewModel.getSeriesOrder(unlockInfo.vodUI.lordeRexId) > 1) {
            ClickableBox(
                { resetMaskAndLaunch(viewModel, coroutineScope, pagerState, unlockInfo, view, previousEpisodesText) },
                Modifier
                    .align(Alignment.BottomCenter)
                    .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                    .padding(bottom = 48.dp)
                    .border(1.dp, AppColors.current().border(), RoundedCornerShape(16.dp))
                    .padding(horizontal = 16.dp),
            ) {
                Text(
                    text = previousEpisodesText,
                    color = AppColors.current().primaryText(),
                    style = AppTypography.current().body(),
                )
            }
        }
        content()
        // The renewal dialog's claim passes the EmptyState button's position using the same rule
        // as the list: 0 for a lone button, index + 1 otherwise, and -1 when there is no
        // EmptyState.
        if (viewModel.isShowAdRenewalDoubleDialog()) {
            val adIndex = buttons.indexOfFirst { it is PlayerUiState.EmptyState }
            val adPosition = if (adIndex != -1) {
                if (buttons.size == 1) 0 else adIndex + 1
            } else {
                -1
            }
            AdRenewalDoubleDialogInUnlockMask(viewModel, { onAdClick(adPosition) })
        }
    } else {
        // With no visible template, autoUnlockState is written during composition on every pass,
        // so it reads true whenever the mask is hidden.
        autoUnlockState.value = true
        PvLOG.logWarn(
            "lumi_player",
            "\u3010\u77ed\u5267\u3011\u3010\u89e3\u9501\u3011\u4e0d\u663e\u793a\u8ba1\u8d39\u6a21\u7248",
        )
        content()
    }
}

// The buy-VIP button of the unlock UI: a column with a title row, a duration line and the price,
// beside a gradient pill.
@Composable
private fun BuyVipButton(
    view: View,
    model: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI
) {
    val rule = PlayerCache.currentItem
    // Nothing is drawn when PlayerCache.currentItem has no simple gear.
    val gear = rule?.simpleGear ?: return
    val context = LocalContext.current
    // Computed once per gear. When the billing provider has a price for the built product id, that
    // price is wrapped and put into the price format. Otherwise realPrice becomes dollars: 499
    // gives US$4.99 and 500 gives US$5, while 1000 gives US$10 because toPlainString avoids the
    // 1E+1 form that stripTrailingZeros leaves.
    val showPrice = remember(gear) {
        val prices = BillingProvider.getProvider()?.priceMap
        val productId = ProductIdHelper.buildProductId(gear.sourceType, gear.productId, gear.planId)
        val skuDetails = prices?.get(productId) ?: ""
        if (skuDetails.isNotEmpty()) {
            getFormattedString(StringRes.vipPriceFormat, skuDetails.wrapInIsolate())
        } else {
            // No price from the billing provider: show the gear's real price divided by 100 in US$.
            val price = BigDecimal.valueOf(gear.realPrice / 100.0).stripTrailingZeros().toPlainString()
            getFormattedString(StringRes.vipPriceFormat, "US$${price}".wrapInIsolate())
        }
    }
    // Example durations: 1 h 30 min uses the hour-minute format, 2 h 0 min the hour format, 0 h 45
    // min the minute format, and 0 h 0 min gives an empty line.
    val showDuration = remember(gear.vipDuration) {
        var result = ""
        val (hour, minute) = gear.toHourMinute()
        if (hour > 0 && minute > 0) {
            result = getFormattedString(StringRes.vipDurationHourMinute, hour, minute)
        } else if (hour > 0) {
            result = getFormattedString(StringRes.vipDurationHour, hour)
        } else if (minute > 0) {
            result = getFormattedString(StringRes.vipDurationMinute, minute)
        }
        result
    }
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.height(24.dp))
        // The click handler is remembered on everything it captures and rebuilt when any of them
        // changes.
        val onClick = remember(model, view, feeTemplateUI, context, gear) {
            { startUnlockWallRecharge(model, view, feeTemplateUI, context, gear) }
        }
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp)
                .clickableDefault(onClick = onClick),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(DrawableRes.vipButtonBackground),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(DrawableRes.vipIcon),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(StringRes.vipTitle),
                            color = Color(0xFFFFE9BF),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.current().title.copy(lineHeight = 19.sp)
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = showDuration,
                        color = Color(0xBFFFE9BF),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.current().body.copy(lineHeight = 14.sp)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The price starts at 16 sp and shrinks toward 10 sp to fit on one line.
                    autoSizeText(
                        text = showPrice,
                        textStyle = AppTypography.current().title.copy(textDirection = TextDirection.Ltr, lineHeight = 19.sp),
                        textColor = Color(0xFFFFE9BF),
                        textInitialSize = 16.sp,
                        textMinSize = 10.sp,
                        maxLines = 1
                    )
                }
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.horizontalGradient(colors = listOf(Color(0xFF996933), Color(0xFF603A20))),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(StringRes.vipButtonText),
                        color = Color(0xFFF6E0BB),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.current().label
                    )
                }
            }
        }
    }
}

/**
 * Cleanup object that unlockMask's DisposableEffect returns. When that effect is disposed, it
 * continues the unlock with reason exit_welfare under the same conditions as exitWelfareIfNeeded:
 * a template is present, VIP unlock is enabled, the user is an ad VIP and auto-play is enabled.
 * Seeking is turned off first.
 */
private class UnlockCleanupEffect(
    private val d_: LordeRexFeeTemplateUI?,
    private val model: PvLordeRexPlayerViewModel,
    private val immerseState: ImmerseState
) : DisposableEffectResult {
    override fun dispose() {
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
    // Builds the cleanup object for the DisposableEffect; the effect scope argument is not used in
    // building it.
    return UnlockCleanupEffect(d_, model, immerseState)
}
/**
 * Scene label sent with every purchase started from the buy-VIP button.
 */
private val rechargeScene = "play_unlock_wall"
private fun startUnlockWallRecharge(
    model: PvLordeRexPlayerViewModel,
    buyVipButton: View,
    feeTemplateUI: LordeRexFeeTemplateUI,
    context: Context,
    gear: PvSimpleGear
) {
    // The tap is reported before the network check. Purchases start only from a FragmentActivity,
    // with the converted gear and its gear token; other contexts do nothing.
    model.onPlayContentClick(buyVipButton, feeTemplateUI)
    if (!SoldaTiaUtils.checkNetworkAvailable()) return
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
private fun onRechargeResult(model: PvLordeRexPlayerViewModel, feeTemplateUI: LordeRexFeeTemplateUI, result: LoadingState.Result) {
    // A successful order poll toasts, reports the recharge for the series and episode, and clears
    // the fee template. Any other status shows the status's own message.
    if (result.status.isOrderStatusPollOk) {
        ToastUtil.showStringRes(StringRes.OPENED_FEE_END_AD_VIP)
        model.onRechargeSuccess("小时卡VIP充值成功", feeTemplateUI.vodUI.lordeRexId, feeTemplateUI.vodUI.episode)
        model.updateFeeTemplate(null, "【解锁蒙层】小时卡VIP充值成功")
    } else {
        ToastUtil.showText(result.status.displayMessage)
    }
}
/**
 * Runs only when VIP unlock is enabled and the pager shows the template's episode. Sliding is
 * allowed only while no unlock dialog is showing. Playback is marked completed and any pending
 * entry into immersive mode is cancelled.
 */
private fun showUnlockWallOnPage(d_: LordeRexFeeTemplateUI?, model: PvLordeRexPlayerViewModel, pageState: PagerState, immerseState: ImmerseState) {
    if (d_ == null) return
    if (model.isVipUnlockEnabled() && model.isPageEpisode(pageState.currentPage, d_.vodUI)) {
        model.setSlideUnlockEnabled(!model.isUnlockDialogShowing(), "解锁蒙层展示，根据是否显示弹窗确定是否可以滑动" + d_.vodUI.episodeOrder)
        model.setCompleted(true)
        immerseState.cancelEnterImmerse()
    }
}
private fun exitWelfareIfNeeded(d_: LordeRexFeeTemplateUI?, model: PvLordeRexPlayerViewModel) {
    // Continues the unlock with reason exit_welfare, after turning seeking off, only when all four
    // conditions hold.
    if (d_ != null && model.isVipUnlockEnabled() && model.isUserAdVip() && model.isAutoPlayEnabled()) {
        model.setSeekingEnabled(false)
        model.unlockLordeRexEpisodeIfNeed(d_.vodUI, "exit_welfare")
    }
}
private fun handleUnlockClick(
    context: Context,
    model: PvLordeRexPlayerViewModel,
    d_: LordeRexFeeTemplateUI,
    state: MutableState<Boolean>,
    scope: CoroutineScope,
    owner: LifecycleOwner,
    view: View,
    index: Int
) {
    // Forwards to onUnlockClicked, with the index moved ahead of scope and owner in the argument
    // order.
    onUnlockClicked(context, model, d_, state, index, scope, owner, view)
}
