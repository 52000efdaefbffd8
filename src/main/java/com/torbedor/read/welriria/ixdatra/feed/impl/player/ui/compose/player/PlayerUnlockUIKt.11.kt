package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.torbedor.read.welriria.PvLOG
import images.Drawables
import theme.AppColors
import theme.AppStrings
import theme.AppTypography
import unlockui.UnlockDisplayConfig
import widget.ClickableBox
import widget.clickableWithoutRipple

/**
 * Draws the paywall over a locked episode, with its buttons, unlock wall or welfare hint, and the
 * auto-unlock option. The caller's content is drawn on top. When there is no unlock info or the
 * fee template is hidden, only the content is shown.
 */
@Composable
fun BoxScope.unlockMask(
    viewModel: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    autoUnlockState: MutableState<Boolean>,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val countdown = viewModel.rewardAdCountdown()
    val view = LocalView.current
    val unlockInfo = viewModel.currentUnlockInfo()
    val coroutineScope = rememberCoroutineScope()
    val currentEpisode = if (unlockInfo == null) 1 else viewModel.currentEpisode(unlockInfo.series().id())
    // Counts the episodes before the current one, but never below 1. Episode 5 gives 4, and
    // episode 1 gives 1. With no unlock info it falls back to episode 1.
    val previousEpisodesText = stringResource(AppStrings.previousEpisodesButton, (currentEpisode - 1).coerceAtLeast(1))
    val immerseState = rememberImmerseState()
    // Blocking applies only while access is not granted. A missing permission counts as not
    // granted.
    val unlockBlocked = viewModel.isUnlockBlocked() && !(unlockInfo?.permission()?.isGranted() ?: false)
    val displayConfig = UnlockDisplayConfig
    val firstRule = displayConfig.buttonRules()?.firstOrNull()
    val buttons = if (unlockInfo != null) {
        rememberUnlockButtons(unlockBlocked, firstRule, viewModel, unlockInfo.permission(), unlockInfo.series().episodes().total())
    } else {
        emptyList()
    }
    val countdownEnabledValue = viewModel.rewardAdConfig()?.isCountdownEnabled() ?: false
    val remainingFlow = countdown?.remainingSeconds()
    val remainingState = if (remainingFlow == null) null else remainingFlow.collectAsState()
    // Without a countdown flow the remaining time reads as zero.
    val (countdownEnabled, remainingSeconds) = countdownEnabledValue to (remainingState?.value ?: 0)
    // Seconds left on the reward ad countdown; zero while the countdown is disabled.
    val remaining by remember(countdownEnabled, remainingSeconds) {
        mutableIntStateOf(if (!countdownEnabled) 0 else remainingSeconds).also {
            if (it.value > 0) {
                PvLOG.a("PvRewardAdConfig", "\u5269\u4f59\u65f6\u95f4:" + it.value + " s")
            }
        }
    }
    // Restarts the countdown each time it is enabled and reaches zero, because the key on
    // remaining re-runs this effect on every tick. It assumes settings, countdown table and an
    // entry for the scene id all exist; any missing one throws.
    LaunchedEffect(countdownEnabled, remaining) {
        if (countdownEnabled && remaining == 0 && viewModel.rewardAdConfig() != null) {
            if (countdown != null) {
                val seconds = countdown.settings()!!.countdownTable()!!.entry(viewModel.rewardAdConfig()!!.sceneId())!!.seconds()
                countdown.start(seconds, viewModel.rewardAdConfig()!!.sceneId())
            }
            PvLOG.a("PvRewardAdConfig", "\u5f00\u59cb\u5012\u8ba1\u65f6")
        }
    }
    // Exposure is tracked again whenever the unlock info, the fee template visibility or the
    // countdown setting changes. It uses the buttons and text captured by this composition.
    LaunchedEffect(viewModel.currentUnlockInfo(), viewModel.isFeeTemplateVisible(), countdownEnabled) {
        if (unlockInfo != null && viewModel.isFeeTemplateVisible()) {
            trackUnlockMaskExposure(viewModel, view, unlockInfo, buttons, previousEpisodesText, unlockBlocked)
        }
    }
    // Runs after every successful recomposition, so the mask sync follows each new state.
    SideEffect {
        syncUnlockMask(unlockInfo, viewModel, pagerState, immerseState)
    }
    // Disposed and set up again whenever the unlock info changes.
    DisposableEffect(unlockInfo) {
        unlockMaskDisposable(unlockInfo, viewModel, immerseState, this)
    }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        onUnlockMaskResume(unlockInfo, viewModel)
    }
    if (unlockInfo != null && viewModel.isFeeTemplateVisible()) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Remembered per unlock info only, so it is not recomputed if the current episode changes
        // while the unlock info stays the same.
        val isLastEpisode = remember(unlockInfo) {
            viewModel.currentEpisode(unlockInfo.series().id()) == unlockInfo.series().episodes().total()
        }
        val onAdClick: (Int) -> Unit = { index ->
            showUnlockDialogWithState(context, viewModel, unlockInfo, autoUnlockState, coroutineScope, lifecycleOwner, view, index)
        }
        // Hidden while an overlay is shown, unless the mask is forced.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .visibleWhen(!viewModel.isOverlayShown() || viewModel.isMaskForced()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                var showWelfare = remember(unlockBlocked, isLastEpisode) {
                    !unlockBlocked && isLastEpisode && displayConfig.welfareRule()?.reward() != null
                }
                val showUnlockWall = remember(unlockBlocked, isLastEpisode) {
                    !unlockBlocked && displayConfig.unlockWallRule() != null
                }
                // The unlock wall takes precedence over the welfare hint, so at most one of them
                // is shown.
                if (showUnlockWall) {
                    showWelfare = false
                }
                val buttonCount = buttons.size
                val wallStateShown = viewModel.unlockWallState() is UnlockWallState.WithGear ||
                    viewModel.unlockWallState() is UnlockWallState.WithoutGear
                // The spacer weight animates over 300 ms only once the wall has content to show.
                // In every other case it jumps straight to the new value.
                val topWeight by animateFloatAsState(
                    targetValue = unlockMaskTopWeight(unlockBlocked, showWelfare, showUnlockWall && wallStateShown, buttonCount),
                    animationSpec = if (showUnlockWall && wallStateShown) tween(300) else snap(),
                    label = "unlockMaskTopWeight",
                )
                Spacer(Modifier.weight(topWeight))
                // The progress line is hidden on the last episode and while unlocking is blocked.
                if (!unlockBlocked && unlockInfo.series().episodes().total() > viewModel.currentEpisode(unlockInfo.series().id())) {
                    Text(
                        text = stringResource(
                            AppStrings.episodeProgress,
                            viewModel.currentEpisode(unlockInfo.series().id()),
                            unlockInfo.series().episodes().total(),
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
                val buttonAppearance = rememberButtonAppearance(unlockBlocked, firstRule, viewModel, unlockInfo, remaining, buttonCount)
                buttons.forEachIndexed { index, button ->
                    // Positions are 1-based, a single button gets 0.
                    val position = if (buttons.size == 1) 0 else index + 1
                    when (button) {
                        is UnlockButton.Purchase ->
                            PurchaseUnlockButton(viewModel, unlockInfo, unlockBlocked, autoUnlockState, position, buttonAppearance, firstRule)
                        is UnlockButton.RewardAd ->
                            RewardAdUnlockButton(viewModel, unlockInfo, unlockBlocked, position, buttonAppearance, firstRule, remaining, onAdClick)
                        is UnlockButton.Unsupported ->
                            PvLOG.b(
                                "ButtonOrder",
                                "\u4e0d\u5e94\u8be5\u51fa\u73b0\u4e0d\u652f\u6301\u7684\u6309\u94ae\u7c7b\u578b: " + button.type(),
                            )
                    }
                }
                if (showUnlockWall) {
                    // Loads the wall once per series id and episode total, not on every
                    // recomposition.
                    LaunchedEffect(unlockInfo.series().id(), unlockInfo.series().episodes().total()) {
                        viewModel.loadUnlockWall(unlockInfo)
                    }
                    // Reports exposure each time the wall state changes into a shown state.
                    // Loading and other states report nothing.
                    LaunchedEffect(viewModel.unlockWallState()) {
                        if (viewModel.unlockWallState() is UnlockWallState.WithGear ||
                            viewModel.unlockWallState() is UnlockWallState.WithoutGear
                        ) {
                            viewModel.reportUnlockWallExposure(view, unlockInfo)
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                    when (val wallState = viewModel.unlockWallState()) {
                        is UnlockWallState.WithGear ->
                            UnlockWallGearPanel(view, viewModel, unlockInfo, wallState.gear(), autoUnlockState)
                        is UnlockWallState.WithoutGear ->
                            UnlockWallPanel(view, viewModel, unlockInfo, autoUnlockState)
                        else -> {}
                    }
                } else if (showWelfare) {
                    WelfareHint(view, viewModel, unlockInfo)
                }
                if (!viewModel.isAutoUnlockHidden()) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 40.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        AutoUnlockCheckbox(autoUnlockState.value, unlockBlocked, { autoUnlockState.value = it })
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
        if (!viewModel.isUnlockButtonHidden(unlockInfo.series())) {
            // Aligned to the bottom of the enclosing box, outside the weighted column. It stays
            // above the navigation bar.
            ClickableBox(
                { unlockPreviousEpisodes(viewModel, coroutineScope, pagerState, unlockInfo, view, previousEpisodesText) },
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
        // Drawn after the mask, so it sits above it in the box. It is drawn in both branches.
        content()
        if (viewModel.shouldShowAdGuide()) {
            // Uses the same numbering as the button loop so the guide reports the matching
            // position. Two buttons with the ad second gives 2, a lone ad button gives 0, and no
            // ad button gives -1.
            val adIndex = buttons.indexOfFirst { it is UnlockButton.RewardAd }
            val adPosition = if (adIndex != -1) {
                if (buttons.size == 1) 0 else adIndex + 1
            } else {
                -1
            }
            AdGuide(viewModel, { onAdClick(adPosition) })
        }
    } else {
        // With no mask shown, auto-unlock is switched back on.
        autoUnlockState.value = true
        PvLOG.b(
            "lumi_player",
            "\u3010\u77ed\u5267\u3011\u3010\u89e3\u9501\u3011\u4e0d\u663e\u793a\u8ba1\u8d39\u6a21\u7248",
        )
        content()
    }
}
