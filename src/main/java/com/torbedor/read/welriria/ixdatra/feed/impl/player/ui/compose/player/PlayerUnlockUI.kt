/*
 * Builds the Compose UI and click handling for unlocking episodes in the player: a renewal dialog,
 * a welfare button with a countdown line, the order of the unlock buttons, and the reward-ad
 * callback. Every piece reads its visibility and data from PvLordeRexPlayerViewModel, so the view
 * model's flags decide what composes. A click first passes the DimensionUtil.isFrequentClick()
 * guard. It then either unlocks at once while a countdown is active, or starts a reward ad through
 * showUnlockPage with an AdCallback. That callback's onDismiss picks the outcome from a flag that
 * onRewardAmount must set beforehand, then unlocks, keeps the fee template shown, or reports
 * failure.
 */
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
import app.ui.EvaBtnLarge
import app.unlock.LordeRexFeeTemplateUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.lifecycle.Lifecycle
import app.ToastUtil
import app.request.AdWallItem
import app.request.DisplayRule
import theme.appTypography2
import app.track.putIfAbsent
import app.unlock.LordeRexFeeTemplate
import app.unlock.stat.LocalizedStrings
import prireno.AdCallback
import com.torbedor.read.welriria.PvLOG
import org.json.JSONObject
import time.TimeFormatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import common.CommonDrawables
import app.theme.AppTypography
import uikit.DrawableRes
import uikit.StringRes
import app.theme.ThemeColors
import app.ui.EvaImageCover
import ui.noRippleClickable

private fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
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
    // Visibility flag for the renewal dialog, read again on every recomposition; together with
    // template it gates everything composed below.
    val pipMode = viewModel.isShowChargeRenewalDialog()
    // The template is captured once per composition, and both the effect and the remembered click
    // handler below use this captured value.
    val template = viewModel.feeTemplate2
    // 需要展示弹窗但没有模板时，重置展示状态
    SideEffect {
        // SideEffect runs after each successful composition, so the flag is cleared outside
        // composition. It is declared before the early returns, so it keeps running even when
        // nothing else is composed.
        clearRenewalPromptIfNoAd(pipMode, template, viewModel)
    }

    // 展示普通续费弹窗时通知 viewModel，轮次取不到时用 1
    LaunchedEffect(viewModel.feeTemplate, viewModel.isShowChargeRenewalDialog(), viewModel.isShowAdRenewalDoubleDialog()) {
        // The report is made only for the plain renewal dialog; when the double-ad dialog is
        // showing, nothing is reported here.
        if (template != null && viewModel.isShowChargeRenewalDialog() && !viewModel.isShowAdRenewalDoubleDialog()) {
            // A missing reward config or round counts as round 1.
            val round = viewModel.rewardAdConfig()?.currentRound ?: 1
            viewModel.onChargeRenewalDialogShown(view, template, round)
        }
    }

    // 弹窗展示时拦截返回键，不做处理
    BackHandler(enabled = pipMode) {
    }

    // These returns come after the effects and the BackHandler, so those calls keep their places
    // in composition whether or not the dialog shows.
    if (!pipMode) return

    if (template == null) return

    // Keyed on every captured value, so the lambda is rebuilt and never holds an old template,
    // scope or view.
    val handleRenewalClick = remember(viewModel, scope, context, view, template, owner) {
        {
            onChargeRenewalClick(viewModel, scope, context, view, template, owner)
        }
    }

    // The double-ad dialog takes precedence, and both variants get the same click handler.
    if (viewModel.isShowAdRenewalDoubleDialog()) {
        PvAdRenewalDoubleDialog(
            viewModel,
            handleRenewalClick,
        )
    } else {
        PvChargeRenewalDialog(
            viewModel,
            handleRenewalClick,
        )
    }
}

private fun clearRenewalPromptIfNoAd(pipMode: Boolean, template: LordeRexFeeTemplateUI?, viewModel: PvLordeRexPlayerViewModel) {
    // Fires only when the dialog should show but has no template; hiding it makes the next
    // composition return early.
    if (pipMode && template == null) {
        viewModel.setShowChargeRenewalDialog(false)
    }
}

// 续费弹窗按钮点击：防连点；直接续费时在 IO 协程处理，否则尝试展示激励广告
private fun onChargeRenewalClick(viewModel: PvLordeRexPlayerViewModel, scope: CoroutineScope, context: Context, view: android.view.View, template: LordeRexFeeTemplateUI, owner: LifecycleOwner) {
    // When DimensionUtil.isFrequentClick() reports true, the tap is dropped with no unlock and no
    // ad.
    if (DimensionUtil.isFrequentClick()) return

    // With the secondary player active, the scene's default exposure position is used, or an empty
    // string if any link is null; otherwise the fixed button position is used.
    val exposePosition = if (viewModel.player == viewModel.secondaryPlayer) {
        viewModel.player?.getScene()?.defaultExposePosition ?: ""
    } else {
        "play_callback_button"
    }

    // While a countdown is active, the episode unlocks on the IO dispatcher without an ad, and the
    // return skips the ad path and its report.
    if (viewModel.isCountdownActive) {
        scope.launch(Dispatchers.IO) {
            unlockEpisodeFromDialog(
                model = viewModel,
                template = template,
                view = view,
            )
        }
        return
    }

    val adCallback = RenewalAdCallback(context, owner, viewModel, view, template, scope)
    // The shown report below is made only when showUnlockPage returns true.
    val tryShowAd = showUnlockPage(context, exposePosition, viewModel, adCallback)

    if (tryShowAd) {
        // Round falls back to 1; an empty string is passed as the third argument.
        val renewalRound = viewModel.rewardAdConfig()?.currentRound ?: 1
        viewModel.onRenewalAdShown(view, template, "", renewalRound)
    }
}

internal fun resetMaskAndLaunch(viewModel: PvLordeRexPlayerViewModel, scope: CoroutineScope, state: PagerState, template: LordeRexFeeTemplateUI?, view: android.view.View, source: String) {
    // The mask click is handled synchronously, and the pager scroll then runs inside scope.launch.
    viewModel.onUnlockMaskClick()
    scope.launch {
        // Uses the template's series id, or the current series id when there is no template, to
        // find the episode to scroll to.
        state.scrollToEpisode(source, viewModel.getPreviousEpisodeOrder(template?.vodUI?.lordeRexId ?: viewModel.currentSeriesId))
    }
}

// 非连续点击时才回调
private fun invokeIfAllowed(function: (Int) -> Unit, i: Int) {
    // The callback gets i only when the frequent-click guard lets the tap through; otherwise the
    // tap is silently ignored.
    if (!DimensionUtil.isFrequentClick()) function(i)
}

@Composable
fun ChargeWelfareDialog(
    viewModel: PvLordeRexPlayerViewModel,
) {
    // Nothing composes unless the view model's welfare flag is set.
    if (!viewModel.isShowChargeWelfareDialog()) return
    ChargeWelfareDialogLayout(viewModel)
}

// 福利按钮
@Composable
internal fun WelfareButton(
    viewModel: PvLordeRexPlayerViewModel,
    template: LordeRexFeeTemplateUI?,
    episodeIndex: Int,
    dismissCode: Int,
    barStyle: PurchaseBarStyle,
) {
    val view = LocalView.current
    // The lambda only sets fullscreen, but the remember keys rebuild it whenever dismissCode, the
    // view model, the view or the template changes.
    val dismiss = remember(dismissCode, viewModel, view, template) {
        { viewModel.setFullscreen(true) }
    }

    EvaBtnLarge(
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
            // episodeIndex goes in as the remaining-seconds argument, so the countdown line
            // appears only when it is above zero.
            showCountDownText(
                viewModel,
                episodeIndex,
                barStyle.countDownColor,
            )
        }
    }
}

/** 广告回调创建 */
private fun createAdCallback(
    context: Context,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    coroutineScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    view: View
): AdCallback = object : AdCallback {
    // Starts false for each callback instance. onRewardAmount sets it, and onDismiss reads it, so
    // a reward reported before dismissal is what selects the success path.
    private var isRewardYou = false

    override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onDismiss")
        if (isRewardYou) {
            // unlock_turns is added only if trackParams lacks it; the round, or "1", is stored as
            // a string, so round 3 becomes "3".
            putIfAbsent(trackParams, "unlock_turns", (viewModel.rewardConfig?.currentRound ?: "1").toString())
            viewModel.reportEvent(view, trackParams, "task_video_reward_ok")
            PvLordeRexPlayerViewModel.reportUnlock(feeTemplateUI.vodUI.lordeRexId, trackParams)
            // When the view model can advance, the unlock runs on Main. Otherwise the same fee
            // template is shown again, and looping is switched on when the retain double dialog is
            // enabled.
            if (viewModel.advanceToNextEpisode()) {
                coroutineScope.launch(Dispatchers.Main) {
                    unlockEpisodeFromDialog(viewModel, feeTemplateUI, view)
                }
            } else {
                // 继续显示计费点
                val msg = "【解锁蒙层】广告观看次数未达到解锁要求，继续展示"
                viewModel.updateFeeTemplate(feeTemplateUI, msg)
                if (viewModel.isAdRetainDoubleDialogEnabled) {
                    viewModel.setLooping(true)
                }
            }
        } else {
            // The failure path also tags unlock_turns, reports the fail event, refreshes the
            // template and shows a toast.
            putIfAbsent(trackParams, "unlock_turns", (viewModel.rewardConfig?.currentRound ?: "1").toString())
            viewModel.reportEvent(view, trackParams, "task_video_reward_fail")
            val errorMsg = "【解锁蒙层】广告激励获取失败"
            viewModel.updateFeeTemplate(feeTemplateUI, errorMsg)
            ToastUtil.showStringRes(StringRes2.adRewardFailed)
        }
        // Runs after both the success and the failure branch, but only when the context is an
        // Activity.
        if (context is Activity) {
            viewModel.resetOverlay()
        }
    }

    override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
        // Clears the loading flag first, then re-shows the fee template and shows a toast.
        viewModel.setAdLoading(false)
        val errorMsg = "【解锁蒙层】广告观看失败"
        viewModel.updateFeeTemplate(feeTemplateUI, errorMsg)
        ToastUtil.showStringRes(StringRes2.adShowFailed)
    }

    override fun onFinished() {
        PvLOG.logDebug("eva_player", "showAd onShow")
        viewModel.setAdLoading(false)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onLoading isLoading:${isLoading}")
        // The ad SDK's loading state is mirrored into the view model as it arrives.
        viewModel.setAdLoading(isLoading)
    }

    override fun onAdRequested(
        adId: String, peizhiId: String, reqId: String, source: String?
    ) {
        PvLOG.logDebug("eva_player", "showAd onAdClicked")
    }

    override val lifecycle: Lifecycle
        get() = (context as? LifecycleOwner)?.lifecycle ?: lifecycleOwner.lifecycle

    override fun onRewardAmount(type: String, amount: Int) {
        PvLOG.logDebug("eva_player", "showAd rewardToYou type:${type} amount:${amount}")
        isRewardYou = true
    }
}
/** 关闭解锁弹窗 */
internal fun closeUnlockDialog(viewModel: PvLordeRexPlayerViewModel, view: View) {
    // Leaves fullscreen first, then reports the "close" click.
    viewModel.setFullscreen(false)
    viewModel.reportRewardPopupClick(view, "close")
}
/** 构建按钮顺序 */
internal fun buildButtonOrder(
    isVipVideo: Boolean, adWallItem: AdWallItem?, viewModel: PvLordeRexPlayerViewModel
): List<PlayerUiState> {
    val adWallElement = adWallItem?.displayRules
    // The default order is LoadingState then EmptyState. It is replaced only when rules exist, the
    // video is not VIP and shouldShowAdWall is true, so a VIP video always gets the default.
    var buttonInfoList = listOf(PlayerUiState.LoadingState, PlayerUiState.EmptyState)
    if (adWallElement.isNullOrEmpty().not() && !isVipVideo && shouldShowAdWall(viewModel)) {
        buttonInfoList = filterButtonRules(adWallItem?.displayRules ?: emptyList())
    }
    return buttonInfoList
}
/** 解锁按钮点击回调 */
internal fun onUnlockClicked(
    context: Context,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    isRemainingMinutesChecked: MutableState<Boolean>,
    index: Int,
    coroutineScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    view: View
) {
    // Unlike the renewal click, the exposure position here always comes from the scene, with an
    // empty string as the fallback.
    val exposePosition = viewModel.player?.getScene()?.defaultExposePosition ?: ""
    if (viewModel.isCountdownActive) {
        // An active countdown unlocks at once without an ad.
        unlockEpisodeDirectly(viewModel, feeTemplateUI, coroutineScope, view)
    } else {
        val callback = createAdCallback(context, viewModel, feeTemplateUI, coroutineScope, lifecycleOwner, view)
        val adIsShow = showUnlockPage(context, exposePosition, viewModel, callback)
        // Only after the ad has started is the checkbox value stored as the auto-unlock choice,
        // with the show reported using round 1 as the fallback.
        if (adIsShow) {
            viewModel.setAutoUnlock(isRemainingMinutesChecked.value)
            viewModel.reportRewardAdShow(view, feeTemplateUI, index, viewModel.rewardConfig?.currentRound ?: 1, null)
        }
    }
}
/** 倒计时文案展示（满足：时长格式化 + 本地化 token 替换） */
@Composable
internal fun showCountDownText(viewModel: PvLordeRexPlayerViewModel, remainingSeconds: Int, textColor: Color) {
    // Nothing composes for zero or negative seconds.
    if (remainingSeconds > 0) {
        val mTimes = viewModel.rewardConfig?.getRoundLimit()
        // Seconds become milliseconds, so 90 becomes 90000L. The !! below throws if
        // formatCountdown returns null.
        val timeLengthFormatted = TimeFormatter.formatCountdown(remainingSeconds * 1000L)
        val raw = LocalizedStrings.getString2(StringRes2.unlockCountdown)
        // Both tokens are replaced in the localized template: {eps} with the round limit and
        // {time_length} with the formatted countdown.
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
    // Delegates with fixed log texts that embed the episode order, and passes false as the last
    // argument.
    unlockEpisodeAfterAd(
        viewModel,
        feeTemplateUI,
        coroutineScope,
        view,
        "解锁蒙层激励视频解锁${feeTemplateUI.vodUI.episodeOrder}集，更新新的计费点视频地址1",
        "【解锁蒙层】直接广告解锁成功2",
        "【解锁蒙层】直接广告解锁失败2",
        false
    )
}
/** 判断是否应显示广告墙 */
private fun shouldShowAdWall(viewModel: PvLordeRexPlayerViewModel): Boolean {
    // Any one of the three checks is enough; a null reward config makes all three false.
    val isAvailable = viewModel.rewardConfig?.isAvailable(viewModel.player) ?: false
    val shouldShowWelfareDialog = viewModel.rewardConfig?.shouldShowWelfareDialog() ?: false
    val isRewardAvailable = viewModel.rewardConfig?.isRewardAvailable() ?: false
    return isAvailable || shouldShowWelfareDialog || isRewardAvailable
}
/** 显示自定义Checkbox */
@Composable
internal fun showCustomCheckbox(
    checked: Boolean,
    enabled: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // The box keeps no state of its own. A tap reports the negated checked value, so the caller
    // must pass the new value back as checked.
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
            painter = painterResource(if (checked) res.DrawableRes2.checkboxChecked else res.DrawableRes2.checkboxUnchecked),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}
/** 过滤按钮规则 */
private fun filterButtonRules(displayRules: List<DisplayRule>): List<PlayerUiState> {
    // Only the first two rules are read. Known contents map to states, while unknown ones are
    // logged and then filtered out; duplicates stay, so two "watch_ad" rules give two EmptyState
    // entries.
    val validButtons = displayRules.take(2).map {
        when (it.elementContent) {
            "unlock_now" -> PlayerUiState.LoadingState
            "watch_ad" -> PlayerUiState.EmptyState
            else -> {
                PvLOG.logWarn(
                    "ButtonOrder", "不支持的 elementContent: '${it.elementContent}', 该按钮将被忽略"
                )
                PlayerUiState.PvUnsupported(it.elementContent)
            }
        }
    }.filterNot { it is PlayerUiState.PvUnsupported }

    // If no rule survives, for example a single unknown content, the default pair is returned.
    return validButtons.takeIf { it.isNotEmpty() } ?: listOf(
        PlayerUiState.LoadingState, PlayerUiState.EmptyState
    )
}
// ==================== 状态管理 ====================

/** 记住按钮显示顺序 */
@Composable
internal fun rememberButtonDisplayOrder(
    isVipVideo: Boolean,
    adWallItem: AdWallItem?,
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate,
    index: Int
): List<PlayerUiState> {
    // The cache is keyed on four inputs but not on viewModel; derivedStateOf recomputes when
    // snapshot state read inside resolveButtonOrder changes.
    val buttonOrderState = remember(isVipVideo, adWallItem, feeTemplate, index) {
        derivedStateOf {
            resolveButtonOrder(
                viewModel = viewModel, feeTemplate = feeTemplate, episodeOrder = index, isVipVideo = isVipVideo, adWallItem = adWallItem
            )
        }
    }
    return readButtonOrder(buttonOrderState)
}

@Composable
private fun PvChargeRenewalDialog(model: PvLordeRexPlayerViewModel, onDismiss: () -> Unit) {
    // A full-screen mask where tapping outside the card hides the dialog, unless an unlock is in
    // progress.
    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.current().getMask())
            .clickable(enabled = !model.isUnlocking(), onClick = { model.setShowChargeRenewalDialog(false) }),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .align(Alignment.Center)
                .noRippleClickable {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp), contentAlignment = Alignment.TopStart
            ) {
                // An empty cover URL is passed when there is no current series; tapping the cover
                // runs the same handler as the button, but not while unlocking.
                EvaImageCover(
                    model.getCurrentSeries()?.cover ?: "",
                    8.dp,
                    modifier = Modifier.clickable(enabled = !model.isUnlocking(),
                        onClick = onDismiss)
                )

            }
            Spacer(modifier = Modifier.height(24.dp))
            // VIP users get the dark content color on the icon and the labels; everyone else gets
            // the theme colors.
            val isGoldUser = model.isVipEnabled()
            val btnColors = arrayOf(
                Color(0xFFD2ED9E),
                Color(0xFFFFBB5F),
            )
            val btnBg = if (isGoldUser) {
                Brush.linearGradient(
                    listOf(*btnColors), start = Offset.Zero, end = Offset.Infinite
                )
            } else {
                Brush.linearGradient(
                    listOf(*btnColors), start = Offset.Zero, end = Offset.Infinite
                )
            }
            EvaBtnLarge(
                onClick = onDismiss,
                modifier = Modifier.background(
                    brush = btnBg, shape = RoundedCornerShape(24.dp)
                ),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        painter = painterResource(id = DrawableRes.icUnlock),
                        contentDescription = null,
                        tint = if (isGoldUser) {
                            Color(0xFF4C3424)
                        } else {
                            Color.Unspecified
                        }
                    )

                    // A count of 0 or 1 shows the single label. Larger counts show two lines, one
                    // with the count and one with the price and count.
                    if (model.getUnlockEpisodeCount() <= 1) {
                        Text(
                            stringResource(StringRes.unlockLabel),
                            color = if (isGoldUser) {
                                Color(0xFF4C3424)
                            } else {
                                ThemeColors.current().getButtonText()
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.current().getButton()
                        )
                    } else {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                stringResource(StringRes.unlockEpisodes, model.getUnlockEpisodeCount()), color = if (isGoldUser) {
                                Color(0xFF4C3424)
                            } else {
                                ThemeColors.current().getButtonText()
                            }, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTypography.current().getTitle()
                            )
                            Text(
                                stringResource(StringRes.unlockPrice, model.getUnlockPrice(), model.getUnlockEpisodeCount()),
                                color = if (isGoldUser) {
                                    Color(0xFF4C3424)
                                } else {
                                    ThemeColors.current().getButtonText()
                                },
                                overflow = TextOverflow.Ellipsis, maxLines = 1,
                                style = AppTypography.current().getCaption()
                            )
                        }
                    }
                }
            }
            val isOnePagePay = model.getCurrentSeries()?.unlimitedAdUnlock == 1
            // The progress line shows only when the series is not set to unlimited ad unlock and
            // the remaining count is below the round limit; remaining 2 with limit 5 shows 2 and
            // 5.
            if (!isOnePagePay && model.rewardConfig?.let { it.getRemainingUnlocks() < it.getRoundLimit() } == true) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    stringResource(
                        StringRes.renewalProgress,
                        model.rewardConfig?.getRemainingUnlocks() ?: 0,
                        model.rewardConfig?.getRoundLimit() ?: 0,
                    ), color = ThemeColors.current().getSecondaryText(), style = AppTypography.current().getCaption()
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The close icon hides the dialog and is disabled while an unlock is in progress.
            Icon(painter = painterResource(id = CommonDrawables.icClose),
                contentDescription = null,
                tint = ThemeColors.current().getIconTint(),
                modifier = Modifier.clickable(
                    enabled = !model.isUnlocking(), onClick = {
                        model.setShowChargeRenewalDialog(false)
                    }
                ))
        }
    }
}
