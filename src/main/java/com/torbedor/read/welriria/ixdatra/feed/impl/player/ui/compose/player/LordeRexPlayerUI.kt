/*
 * Compose screen for a vertically paged episode player. LordeRexPlayerScene builds a view model
 * keyed by the series id and a pager whose first page comes from the requested episode order. It
 * then turns settled pages, page states, picture-in-picture events, model flows, lifecycle events
 * and back presses into view-model calls. LordeRexItem and LordeRexUnlockWithBlurPlayer each
 * remember their own PlayerControls, draw the episode cover underneath, and compose a PlayerView
 * only while they are the current page, stopping their controller otherwise. Player callbacks are
 * top-level functions that write into MutableState holders the page created, so the page
 * recomposes from those holders. Notification prompting shares MutableState<Boolean> flags between
 * the scene, its resume effects, the back handler and the permission callback.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.util.Log
import android.view.View
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import app.AppLaunchInfo
import app.ctx.NotifyProvider
import app.flowstate.ImmerseState
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI
import permission.PermissionManager
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.discount.ExpandableMoreText
import app.icons.ToastIcons
import app.incentive.IncentiveCfgRouter
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.EvaFontFamilies
import app.theme.ThemeColors
import app.theme.StringRes2
import app.theme.currentEvaSpacer
import ui.clickableDefault
import app.ToastUtil
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodesCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.conditionalBlur as conditionalBlurDefault
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import app.pip.RemoteActionsInfo
import playtime.PvDurationTracker
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.rememberPlayerState
import app.InstallSourceUtil
import app.flowstate.LordeRexPagerLambda
import androidx.compose.runtime.MutableIntState
import androidx.lifecycle.LifecycleOwner
import analytics.PvDeepLinkPlayFirstFrame as PlayFirstFrameEvent
import app.log.ClipboardDeeplinkManager
import app.player.compose.PlayerEventRegistry
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoTrackInfoReady
import kotlinx.coroutines.CoroutineScope
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.ss.ttvideoengine.strategy.StrategyManager
import com.torbedor.read.welriria.business.resource.component.StateError as ErrorBox
import com.torbedor.read.welriria.business.resource.component.EvaStateBox
import com.torbedor.read.welriria.business.resource.component.StateLoading as LoadingBox
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.LocalPictureInPictureState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.NotificationAuthorizationDialog
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvSeriesDetailDialogFragment
import operation.tab.OperationManager
import app.unlock.PvLordeRexEpisodeVodUI as EpisodeItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import app.request.LordeRexOption
import permission.PermissionService
import theme.PlayerThemeBox
import app.track.dispatchTrackEvent
import app.incentive.getIncentiveCfgProviderOrNull
import android.view.TextureView
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import anim.LottieFiles
import app.AppLaunchInfo as InfoProxy
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoTrackChanged
import com.bytedance.playerkit.player.event.InfoTrackWillChange
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.ixdatra.feed.impl.PvFeedProviderImpl
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.formatDuration as humanReadable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.libbase.isResumed
import app.unlock.stat.StringResources
import uikit.AppStrings
import app.theme.AppTypography
import android.os.Build
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.viewModelScope
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.trackPopWindow
import app.ctx.PendingScene
import app.theme.ColorRes
import app.track.viewTrack
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import resources.AppDrawables
import app.theme.appTypography
import app.theme.themeColors
import android.app.Activity
import androidx.compose.ui.graphics.GraphicsLayerScope
import app.ActivityStack
import com.torbedor.read.welriria.app.language.LanguageHelper as LanguageManager
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import res.Strings
import analytics.PvDeepLinkExitPlayPage
import analytics.PlaybackTracker
import app.track.Trackable
import app.track.firstPageTrack as findFirstPageTrack
import app.track.trackWithFlags
import app.libbase.SoldaTiaUtils as AppStateUtil
import androidx.compose.material3.Icon
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.torbedor.read.welriria.business.resource.component.StateError as EvaErrorBox
import com.torbedor.read.welriria.business.resource.component.StateLoading as EvaLoadingBox
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.DebugForPlayerDownload as DebugPlayerInfo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodesCover as EpisodeCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.playerViewProgressBar
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerMask as PlayerTopBar
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.formatSize as formatByteSize
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.formatDuration
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.progressDragState
import config.DebugConfig
import kotlinx.coroutines.flow.drop
import app.pip.RemoteActionsInfo as PipParams
import theme.R
import theme.themeTypography
import ui.ClickableBox
import ui.noRippleClickable
import app.density.ViewUtils

private val scrimBlack = Color(0x59000000)
private val translucentWhite = Color(0xD9FFFFFF)

/** Tap, double-tap, press and long-press handling on the player surface. */
private suspend fun PointerInputScope.detectPlayerGestures(
    immerseState: ImmerseState,
    controls: PlayerControls,
    interactionViewModel: PvLordeRexPlayerViewModel,
    actionView: View,
    currentEpisode: LordeRexEpisodeVodUI
) {
    // detectTapGestures tells the four callbacks apart. Because onDoubleTap is supplied, onTap
    // only fires after the double-tap timeout has passed without a second tap. onPress runs for
    // every press, including presses that later become a tap, a double tap or a long press, so its
    // code after awaitRelease also runs after those gestures.
    detectTapGestures(
        onDoubleTap = { offset ->
            val player = controls.controller.player()
            if ((player != null && player.isPlaying) || !immerseState.isImmerse) {
                // Immersion is scheduled when a player exists and is playing, or when the screen
                // is not immersive yet. Only an immersive screen with a paused or missing player
                // skips it. The value togglePlayback returns is passed unchanged to
                // reportPlayPauseClick as the play state.
                immerseState.scheduleEnterImmerse()
            }
            val isCurrentlyPlaying = controls.togglePlayback()
            interactionViewModel.reportPlayPauseClick(actionView, currentEpisode, isCurrentlyPlaying)
        },
        onLongPress = { offset ->
            val player = controls.controller.player()
            if (player != null && player.isPlaying && player.speed < 1.5f) {
                // onLongPress fires while the finger is still down and the onPress code below
                // resumes only on release. So this setPlaying(true) is followed by the
                // setPlaying(false) in onPress whenever isPlaying() still reports true at release.
                controls.setPlaying(true)
                if (!immerseState.isImmerse) immerseState.scheduleEnterImmerse()
                interactionViewModel.clickSpeedOption(actionView, currentEpisode)
            }
        },
        onPress = { offset ->
            awaitRelease()
            if (controls.isPlaying()) {
                controls.setPlaying(false)
                if (!immerseState.isImmerse) immerseState.scheduleEnterImmerse()
            }
        },
        onTap = { offset ->
            if (!controls.isPlaying()) {
                if (immerseState.isImmerse) immerseState.scheduleEnterImmerse() else immerseState.enterImmerse()
                interactionViewModel.reportFullScreenClick(actionView, currentEpisode, immerseState.isImmerse)
            }
        })
}
/**
 * These one-line helpers only read or write MutableState.value. Because the holders are snapshot
 * state, a write made from a player callback outside composition still recomposes every composable
 * that reads the holder.
 */
internal fun setSubtitleList(state: MutableState<List<Subtitle>>, list: List<Subtitle>) { state.value = list }
private fun readSubtitleList(state: MutableState<List<Subtitle>>): List<Subtitle> = state.value
internal fun setPendingSubtitle(state: MutableState<Subtitle?>, subtitle: Subtitle?) { state.value = subtitle }
private fun readCoverBitmap(state: MutableState<androidx.compose.ui.graphics.ImageBitmap?>): androidx.compose.ui.graphics.ImageBitmap? = state.value
private fun setCoverBitmap(state: MutableState<androidx.compose.ui.graphics.ImageBitmap?>, bitmap: androidx.compose.ui.graphics.ImageBitmap?) { state.value = bitmap }
private fun readSelectedSubtitle(state: MutableState<Subtitle?>): Subtitle? = state.value
private fun readCurrentSubtitle(state: MutableState<Subtitle?>): Subtitle? = state.value
private fun readTrackList(state: MutableState<List<Track>>): List<Track> = state.value
internal fun setTrackList(state: MutableState<List<Track>>, list: List<Track>) { state.value = list }
private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlagState(state: MutableState<Boolean>): Boolean = state.value
private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Only clears the unlock-dialog visibility flag on the view model; no other control state is
 * touched.
 */
private fun hideControls(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setUnlockDialogVisible(false)
}

/**
 * Clears the view model's showing-cover flag; the scene passes this as the dismiss action of
 * MoreMenuDialog.
 */
private fun dismissOverlay(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setShowingCover(false)
}

private fun dismissAddFavorite(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setShowAddFavorite(false)
}

/** Registers the notification permission callback, then re-evaluates the auth dialog. */
internal fun initNotificationDialog(
    viewModel: PvLordeRexPlayerViewModel,
    showNotificationReward: MutableState<Boolean>,
    pagerState: PagerState,
    isTaskCompleted: Boolean,
    hasPermission: Boolean,
    showNotificationAuthDialog: MutableState<Boolean>,
    showRetainDialog: MutableState<Boolean>
  ) {
    // With no NotifyProvider instance, no permission callback is registered, but the dialog
    // re-check and the flag reset below still run. A denied result does nothing; a granted one
    // claims the reward, and showGiftReward decides from the claim result whether to toast and
    // unlock.
    NotifyProvider.obtain()?.onPermissionResult { granted ->
        if (granted) {
            viewModel.claimNotificationReward { rewarded ->
                showGiftReward(showNotificationReward, viewModel, pagerState, rewarded)
            }
        }
    }
    // The onNotificationCheck call passes its flags in a different order than these parameter
    // names suggest. There, showNotificationAuthDialog receives the scene's showRetainDialog and
    // showRetainDialog receives showNotificationDialog, so the false written next is what closes
    // the notification dialog.
    checkNotificationDialog(isTaskCompleted, hasPermission, showNotificationAuthDialog)
    setBooleanValue(showRetainDialog, false)
}

/** Shows the notification auth dialog only when the AB test is on and notifications are neither enabled nor shown in the last 24h. */
private fun checkNotificationDialog(
    isTaskCompleted: Boolean,
    hasPermission: Boolean,
    showNotificationAuthDialog: MutableState<Boolean>
) {
    // Each "== true" comparison turns a missing provider or manager into false, so a null
    // NotifyProvider counts as notifications disabled and a null PermissionManager as permission
    // not granted.
    val isNotifyEnabled = NotifyProvider.obtain()?.isNotifyEnabled() == true
    val isPermissionGranted = PermissionManager.getInstance()?.isGranted(AppLaunchInfo.getContext()) == true
    val hasShownIn24h = PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h()
    val abTest = PvABTest.PlayerExitRetainAuthDialog
    val isAbEnabled = abTest.getCurrentValue() == "1"
    Log.e("PvWelfareRepo",
        "shouldShowNotificationDialog2 ab:" + abTest.getCurrentValue() + ",isTaskCompleted:" + isTaskCompleted + ",hasPermission:" +
            hasPermission + ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():" +
            PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h())
    // The result depends on four values only: the AB value being exactly "1", notifications not
    // enabled, permission not granted, and no dialog in the last 24 hours. isTaskCompleted and
    // hasPermission only appear in the log line above; they do not change the result.
    writeToggleState(showNotificationAuthDialog, isAbEnabled && !isNotifyEnabled && !isPermissionGranted && !hasShownIn24h)
}

private fun reportPlayStay(
    viewModel: PvLordeRexPlayerViewModel,
    currentEpisode: LordeRexEpisodeVodUI,
    actionView: View,
    pipController: PipController,
    currentTrack2: MutableState<Track?>,
    startTime: Long,
    endTime: Long,
    stayDuration: Long
) {
    // Called from the PvDurationTracker created in LordeRexItem, whose three callback values
    // arrive here in order as startTime, endTime and stayDuration.
    PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(1)}】【时长】: startTime=$startTime, endTime=$endTime, stayTime=$stayDuration")
    // Watch time is credited per lordeRexId before the report is sent.
    viewModel.addWatchTime(currentEpisode.lordeRexId, stayDuration)
    // The quality is read from the current-track holder at report time and is null when no track
    // is known yet. The "pip" or "play" label also reflects the mode at the moment of the report,
    // not at the start of the timed span.
    viewModel.reportPlayTime(actionView, currentEpisode, startTime, endTime, stayDuration, getCurrentTrack2(currentTrack2)?.quality?.qualityRes, if (pipController.isInPipMode) "pip" else "play")
}

/** Moves the pager to [page], animated or immediately. */
suspend fun PagerState.scrollToEpisode(msg: String, page: Int, anim: Boolean = false) {
    // The log shows a 1-based episode number: moving to page 4 logs "-> 5".
    PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(1)}】【切换剧集】" + msg + " -> " + (page + 1))
    // Both pager calls are suspending, so this must run in a coroutine. animateScrollToPage
    // returns once the animation ends, while scrollToPage jumps at once.
    if (anim) {
        animateScrollToPage(page)
    } else {
        scrollToPage(page)
    }
}

private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setDisplayedSubtitle(state: MutableState<Subtitle?>, subtitle: Subtitle?) { state.value = subtitle }

/**
 * Bottom-start info block of a page: the VIP tag when present, a one-line title with an arrow, and
 * the description. A click on the title row and the description's expand action both call
 * onIntroductionClick.
 */
@Composable
internal fun BoxScope.LordeRexPlayerInfo(
    shortEpisode: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    onIntroductionClick: () -> Unit = {}
) {
    // isExpanded is never written in this function, so ExpandableMoreText is always given false
    // here; its expand click is handed to onIntroductionClick instead.
    val isExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            .padding(start = currentEvaSpacer().startPadding(), end = 90.dp, bottom = 73.dp)
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // PlayerVipEntryTag returns without emitting anything when no VIP 1080 track exists or the
        // play mode is 1. In that case the title row is the first child and the tag's 12.dp spacer
        // is absent too.
        PlayerVipEntryTag(shortEpisode, model)

        Row(
            modifier = Modifier.clickableDefault {
                onIntroductionClick()
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            //title
            val title = shortEpisode.lordeRex.name.orEmpty()
            Text(
                text = title,
                modifier = Modifier.weight(1f, false),
                color = ThemeColors.current().textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography2.current().title().copy(
                    fontFamily = EvaFontFamilies.bold(),
                )
            )
            Spacer(Modifier.width(4.dp))
            val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl
            Image(

                painter = painterResource(DrawableRes2.ic_title_arrow),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
                    // mirror the arrow for right-to-left layouts
                    .graphicsLayer { scaleX = if (isRTL) -1f else 1f }
            )
        }
        Spacer(Modifier.height(12.dp))

        // A null or empty description skips the whole expandable text, leaving only the title row
        // and the 12.dp spacer.
        if (!shortEpisode.lordeRex.desc.isNullOrEmpty()) {
            ExpandableMoreText(
                text = shortEpisode.lordeRex.desc.orEmpty(),
                moreText = stringResource(StringRes2.moreText),
                expanded = isExpanded,
                textColor = lightColor,
                moreColor = ThemeColors.current().textPrimary(),
                textStyle = AppTypography2.current().body().copy(
                    fontFamily = EvaFontFamilies.normal(),
                    lineHeight = 18.sp,
                ),
                onExpandClick = {
                    onIntroductionClick()
                }
            )
        }
    }


}
private val lightColor = Color(0xD9FFFFFF)
private fun showGiftReward(
    shouldUnlock: MutableState<Boolean>,
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    isSuccess: Boolean
) {
    if (isSuccess) {
        // Only the first gift entry is used, and getOrNull(0) tolerates an empty list. With no
        // provider or no entry, the count falls back to 0 and the toast reads "+0" followed by the
        // unit; with a count of 50 it reads "+50" and the unit.
        val giftConf =
            IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule?.giftConf?.getOrNull(0)
        ToastUtil.showIconToast(
            AppLaunchInfo.application.getString(StringRes2.giftRewardTitle),
            ToastIcons.REWARD,
            "+"+(giftConf?.count ?: 0) +" "+AppLaunchInfo.application.getString(StringRes2.giftRewardUnit)
        )
        // Through initNotificationDialog and onNotificationCheck, this holder is the scene's
        // menuDialogVisible flag. The episode is unlocked only while that flag is true.
        if (shouldUnlock.value) {
            // The item cached for the current page is unlocked only if it is a
            // LordeRexEpisodeVodUI; any other cached type, or null, is skipped.
            val episode = model.getCachedAd(pagerState.currentPage)
            (episode as? LordeRexEpisodeVodUI)?.let {
                model.unlockLordeRexEpisodeIfNeed(
                    it,
                    source = "recharge"
                )
            }
        }
    }
}
private fun DisposableEffectScope.observeVideoView(
    controls: PlayerControls,
    shortEpisode: LordeRexEpisodeVodUI,
    episodeIndex: Int,
    model: PvLordeRexPlayerViewModel
): DisposableEffectResult {
    // One listener is created per effect run and added to the page's video view.
    // DisposableEffect(seriesItem) in LordeRexItem runs this again whenever the item changes.
    val videoViewListener = SurfaceRenderListener(shortEpisode, controls, episodeIndex)
    controls.videoView.addVideoViewListener(videoViewListener)
    return object : DisposableEffectResult {
        override fun dispose() {
            // When the page being disposed is still the view model's current index, the listener
            // stays attached and the background is left as it is. Only other pages detach their
            // listener and paint their display view black, and a null display view skips the
            // paint.
            if (episodeIndex == model.currentIndex) return
            controls.videoView.removeVideoViewListener(videoViewListener)
            controls.videoView.displayView?.setBackgroundColor(Color.Black.toArgb())
        }
    }
}

@Composable
fun LordeRexUnlock(episode: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel, showControls: Boolean) {
    val immerseState = immerseState()
    val pipController = pipStateLocal.current
    val density = LocalDensity.current
    // Navigation-bar inset converted to dp. With a 24.dp inset the black spacer below is 77.dp
    // tall, and 0.dp in picture-in-picture.
    val navBarHeight = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
    // No bottom spacer while in picture-in-picture
    val bottomSpace = if (pipController.isInPipMode) 0.dp else 53.dp + navBarHeight
    Box(Modifier.fillMaxSize()) {
        // When the view model's fee template refers to this same episode, the cover alone fills
        // the box, blurred and fitted, with no spacer. Otherwise an unblurred cover sits above the
        // black spacer.
        if (model.feeTemplate2?.vodUI?.isSameEpisode(episode) == true) {
            EpisodesCover(episode, Modifier.conditionalBlurDefault(true), contentScale = ContentScale.Fit)
        } else {
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxWidth().weight(1f)) {
                    // Completed series show the whole frame with Fit, while others crop to fill
                    // the box.
                    if (episode.isSeriesCompleted()) {
                        EpisodesCover(episode, contentScale = ContentScale.Fit)
                    } else {
                        EpisodesCover(episode, contentScale = ContentScale.Crop)
                    }
                }
                Spacer(Modifier.fillMaxWidth().height(bottomSpace).background(Color.Black))
            }
        }
        if (showControls) {
            // The interaction layer fades in or out with immersion, but stays visible in immersive
            // mode whenever shouldKeepControlsVisible() returns true.
            AnimatedVisibility(
                visible = !immerseState.isImmerse || model.shouldKeepControlsVisible(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(Modifier.fillMaxSize()) {
                    LordeRexPlayerInteraction(episode, model, true, true)
                }
            }
        }
    }
}
internal fun onUnlockResult(
    isCurrentPage: Boolean, model: PvLordeRexPlayerViewModel, index: Int, episode: LordeRexEpisodeVodUI, tracker: PvDurationTracker,
    pipController: PipController, context: Context, controls: PlayerControls
) {
    // When isCurrentPage is false, no recycling, tracking or PiP update happens.
    if (isCurrentPage) {
        // Far-away pages are recycled relative to this index, then this episode becomes the
        // tracking item and the tracker its listener.
        model.recycleDistantViews(index)

        model.setTrackingItem(episode)
        model.setListener(tracker)

        // PiP actions are only built when the current action list is empty; an existing list is
        // left untouched. The play/pause state passed in comes from the player at this moment, and
        // a missing player counts as not playing.
        if (pipController.status.actions.isEmpty()) {
            val player = controls.controller.player()
            pipController.status = RemoteActionsInfo(
                "重组完成，但action 为null", buildRemoteActions(context, player?.isPlaying() == true)
            )
        }
    }
}
private fun isStateTrue(state: MutableState<Boolean>): Boolean = state.value
/**
 * Calls setFullScreen(true) on the controls and does nothing else.
 */
private fun PlayerControls.setUnlockEnabled() {
    setFullScreen(true)
}
private fun (() -> Unit).runAction() = this()
/** A locked episode in picture-in-picture has nothing to play or pause: its window shows no actions. */
private fun showPayMaskInPip(shown: Boolean, pipController: PipController) {
    // The status is replaced only when both conditions hold; otherwise the current remote actions
    // stay as they are.
    if (shown && pipController.isInPipMode) pipController.status = RemoteActionsInfo("付费遮罩", emptyList())
}
@Composable
internal fun LordeRexUnlockInPip(episode: LordeRexEpisodeVodUI, isCurrentPage: Boolean) {
    val pipController = pipStateLocal.current
    // SideEffect runs after every successful composition. While this page is current in
    // picture-in-picture, the empty action list is therefore re-applied on each recomposition.
    SideEffect {
        showPayMaskInPip(isCurrentPage, pipController)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        EpisodesCover(episode, contentScale = ContentScale.Fit)

        // This full-size box paints the theme background over the cover, so the cover only shows
        // through as far as that colour is translucent.
        Box(Modifier.fillMaxSize().background(ThemeColors.current().background))
        Text(
            text = stringResource(StringRes2.pipLockedHint),
            modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.8f),
            color = ThemeColors.current().primaryText,
            textAlign = TextAlign.Center,
            style = AppTypography2.current().body,
        )
    }
}

// Episode page player: shows the cover while isLoadControl is set, plays only on the
// current page and stops playback otherwise.
@Composable
internal fun LordeRexUnlockWithBlurPlayer(
    pagerState: PagerState,
    index: Int,
    item: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    isLoadMore: Boolean
) {
    val context = LocalContext.current
    val immerseState = immerseState()
    val coroutineScope = rememberCoroutineScope()
    // The controls are remembered for this page, and their video view is created through
    // createVideoView with this page's view model, context and item.
    val playerControls: PlayerControls = rememberPlayerState {
        createVideoView(viewModel, context, item)
    }
    // Holds the "position/duration" text. onProgressUpdate writes it through bindPlayerView, and
    // only when InstallSourceUtil.sourceResolved is set, so otherwise it stays "".
    val setTextValue = remember { mutableStateOf("") }

    // Starts true so the cover is drawn until playback begins. bindPlayerView's seek-position and
    // started callbacks both set it to false.
    val isLoadControl = remember { mutableStateOf(true) }

    val speed = viewModel.getProgressRatio()
    // The effect restarts whenever the ratio changes and re-applies it as the player speed; with
    // no player yet it does nothing.
    LaunchedEffect(speed) {
        playerControls.controller.player()?.setSpeed(viewModel.getProgressRatio())
    }

    // The lambda's invoke is handed to SideEffect, so it runs after every successful composition
    // of this page with the current pager state, index, controls and item.
    SideEffect(
        LordeRexPagerLambda(
            pagerState,
            index,
            playerControls,
            viewModel,
            item,
            coroutineScope
        )::invoke
    )

    val isSlideEnabled = viewModel.isSlideEnabled()
    // This effect also runs on first composition. The current page pauses while sliding is enabled
    // and otherwise calls startPlayback, which includes the first composition of the current page
    // with sliding disabled; other pages are not touched here.
    LaunchedEffect(isSlideEnabled) {
        if (pagerState.currentPage == index) {
            if (viewModel.isSlideEnabled()) {
                playerControls.controller.pausePlayback()
            } else {
                playerControls.controller.startPlayback()
            }
        }
    }

    // Keyed on the item, so a new item disposes the previous listener registration and attaches a
    // fresh one that also receives the isLoadControl flag.
    DisposableEffect(item) {
        attachVideoViewListener(
            playerControls,
            item,
            index,
            isLoadControl
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        // The cover is blurred when this episode's order is above the value getSeriesOrder returns
        // for its series. With order 12 and a value of 10 it is blurred; with order 9 it is not.
        if (readFlagState(isLoadControl)) {
            EpisodesCover(
                item,
                Modifier.conditionalBlurDefault(item.episodeOrder > viewModel.getSeriesOrder(item.seriesId)),
                ContentScale.Fit
            )
        }
        // Only the current page with a play URL composes a PlayerView. Every other composition of
        // this branch calls stopPlayback directly during composition, so the call repeats on each
        // recomposition of a non-current page.
        if (pagerState.currentPage == index && item.playUrl.isNotEmpty()) {
            PlayerView(VolcScene.mapScene(1), playerControls, item, viewModel.getTotalEpisodes(), {
                bindPlayerView(viewModel, isLoadControl, playerControls, setTextValue, it)
            }, immerseState.isImmerse, viewModel.getSeriesById()[item.seriesId])
        } else {
            playerControls.controller.stopPlayback()
        }
        if (InstallSourceUtil.sourceResolved){
            val text = getTextValue(setTextValue)
            val textStyle = AppTypography2.current().overlayTextStyle()
            Text(
                modifier = Modifier.align(Alignment.TopEnd)
                    .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top)),
                text = text,
                color = ThemeColors.current().overlayTextColor(),
                style = textStyle
            )
        }

        // The interaction overlay on this page is only composed when isLoadMore is true.
        if (isLoadMore) {
            PlayerInteractionAnim(this, immerseState, item, viewModel)
        }
    }
}

@Composable
private fun PlayerInteractionAnim(
    scope: BoxScope,
    immerseState: ImmerseState,
    videoUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel
) {
    // Visible when the screen is not immersive, or in immersive mode while isVipUnlockEnabled is
    // true.
    AnimatedVisibility(
        visible = !immerseState.isImmerse || model.isVipUnlockEnabled,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            LordeRexPlayerInteraction(videoUi, model, true, true)
        }
    }
}
private fun bindPlayerView(
    model: PvLordeRexPlayerViewModel,
    visibleState: MutableState<Boolean>,
    controls: PlayerControls,
    progressState: MutableState<String>,
    playerEvents: PlayerEventRegistry
) {
    // Four callbacks are registered on the page's registry. Both the seek-position path and the
    // started path set visibleState to false, which hides the cover in
    // LordeRexUnlockWithBlurPlayer. A completed event restarts playback of the same episode
    // through onPlaybackCompleted.
    playerEvents.onSeekPosition { onPlayerTapped(model, visibleState, it) }
    playerEvents.onStarted { controls.applySpeedOnStarted(model, visibleState, it) }
    playerEvents.onStateCompleted { event -> onPlaybackCompleted(model, controls, event) }
    playerEvents.onProgressUpdate { onProgressUpdate(progressState, it) }
}
fun pagerScrollTo(
    pagerState: PagerState,
    index: Int,
    controls: PlayerControls,
    model: PvLordeRexPlayerViewModel,
    videoUi: LordeRexEpisodeVodUI,
    scope: CoroutineScope
): Any {
    // Returns whatever syncPlaybackWithPage returns, typed as Any.
    return syncPlaybackWithPage(pagerState, index, controls, model, videoUi, scope)
}
fun setupPlayerScreen(
    enabled: Boolean,
    pipController: PipController,
    context: Context,
    scope: CoroutineScope,
    trackList: MutableState<List<Subtitle>>,
    currentTrack: MutableState<Subtitle?>,
    selectedTrack: MutableState<Subtitle?>,
    pendingSubtitle: MutableState<List<Track>>,
    loadingState: MutableState<Track?>,
    unlockState: MutableState<Track?>,
    videoUi: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    controls: PlayerControls,
    speedState: MutableState<ImageBitmap?>,
    dialogVisible: MutableState<Boolean>,
    lifecycleOwner: LifecycleOwner,
    tipVisible: MutableState<Boolean>,
    durationTracker: PvDurationTracker,
    pagerState: PagerState,
    currentIndex: MutableIntState,
    view: View,
    sheetVisible: MutableState<Boolean>,
    playerEvents: PlayerEventRegistry
) = bindPlayerCallbacks(
    enabled,
    pipController,
    context,
    scope,
    trackList,
    currentTrack,
    selectedTrack,
    pendingSubtitle,
    loadingState,
    unlockState,
    videoUi,
    model,
    controls,
    speedState,
    dialogVisible,
    lifecycleOwner,
    tipVisible,
    durationTracker,
    pagerState,
    currentIndex,
    view,
    sheetVisible,
    playerEvents
)
internal fun onSubtitleChanged(
    pendingSubtitle : MutableState<Subtitle?>,
    event: InfoSubtitleChanged
) {
    // Stores the subtitle the player now reports as current; a null current subtitle clears the
    // holder.
    setPendingSubtitle(pendingSubtitle, event.current)
}
private fun onPlayerTapped(model: PvLordeRexPlayerViewModel, visibleState: MutableState<Boolean>, position: Long) {
    // Player opened through a deep link: enable auto play and report the event
    if (model.feedConfig.isOpenPlayByDeepLink() && !model.isLimitedDiscountShown) {
        model.autoPlayEnabled = true
        ClipboardDeeplinkManager.autoClearOpenVideoClip()
        // A missing deep-link position is reported as an empty string; the URI value is passed on
        // as it is.
        PlayFirstFrameEvent(
            model.feedConfig.openPlayByDeepLinkPosition
                .orEmpty(), model.feedConfig.openPlayByDeepLinkUriValue
        ).report(true)
    }
    // Runs for every call, whether or not the deep-link branch above was taken, and the cover flag
    // is then cleared.
    model.reportSelectContentOnFirstFrame()
    writeFlagState(visibleState, false)
}
internal fun onTrackInfoReady(
    controls: PlayerControls,
    trackListState: MutableState<List<Track>>,
    currentTrackState: MutableState<Track?>,
    selectedTrackState: MutableState<Track?>,
    event: InfoTrackInfoReady
) {
    // The event's tracks are copied into a new list so later changes to the event's collection do
    // not reach the state.
    setTrackList(trackListState, event.tracks.toList())
    val player = controls.controller.player()
    // Current and selected video tracks are both read from the player; without a player both
    // holders are set to null.
    setCurrentTrack(currentTrackState, player?.getCurrentTrack(Track.TRACK_TYPE_VIDEO))
    setTrackState(selectedTrackState, controls.controller.player()?.getSelectedTrack(Track.TRACK_TYPE_VIDEO))
}

private val scrimColor = Color(0x59000000)
/**
 * Entry composable for the player screen. Its effects bridge pager, picture-in-picture, model and
 * lifecycle events into the view model, and its Box stacks the pager, unlock mask, overlays,
 * loading or error boxes, and menus.
 */
@Composable
fun LordeRexPlayerScene(
    option: LordeRexOption,
    model: PvLordeRexPlayerViewModel = viewModel(
        key = option.lordeRexId,
        factory = remember(option.lordeRexId) {
            // The view model is keyed by the series id, so each series gets its own instance in
            // the owner's store. The factory ignores modelClass and always returns
            // PvLordeRexPlayerViewModel(option). A later call with the same id reuses the stored
            // instance and never sees a new option.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return PvLordeRexPlayerViewModel(option) as T
                }
            }
        }
    )
) {
    val pipState = LocalPictureInPictureState.current
    val view = LocalView.current
    val context = LocalContext.current
    // An episode order of 0 or below starts at episode 1. The initial page is order minus one:
    // order 5 opens page 4, and order 0 opens page 0.
    val startEpisode = option.episodeOrder.takeIf { it > 0 } ?: 1
    val loadState = model.loadState
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    val immerseState = immerseState()

    val pagerState = rememberPagerState(initialPage = startEpisode - 1) { pageCount(model) }
    // Starts true. The unlock mask receives it, and through onNotificationCheck it becomes the
    // flag that showGiftReward checks before unlocking.
    val menuDialogVisible = remember { mutableStateOf(true) }

    LaunchedEffect(pagerState) {
        // Pages without an episode are dropped and repeats of the same episode are ignored.
        // collectLatest cancels a still-running onEpisodeSettled when the next settled episode
        // arrives.
        snapshotFlow { pagerState.settledPage }
            .mapNotNull { page -> settledEpisode(model, page) }
            .distinctUntilChanged()
            .collectLatest { episode -> onEpisodeSettled(model, episode) }
    }

    // This runs on every change of needRestartUpdate. When the host is not
    // PvLordeRexEpisodesComposeActivity, the value is only logged.
    LaunchedEffect(model.needRestartUpdate) {
        PvLOG.logInfo(
            "eva_player",
            "\u3010onNewIntent\u3011\u662f\u5426\u9700\u8981\u91cd\u65b0\u542f\u52a8\u66f4\u65b0 " + model.needRestartUpdate
        )
        (context as? PvLordeRexEpisodesComposeActivity)?.needRestart = model.needRestartUpdate
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector starts once and keeps the values captured in the first
        // composition for as long as the scene stays composed.
        PipController.getPipFlow().collect { event ->
            onPictureInPictureEvent(
                event, immerseState, lifecycleOwner, model, view, context,
                coroutineScope, pagerState, pipState
            )
        }
    }

    LaunchedEffect(model.loadedStart, model.loadedEnd) {
        // The effect re-runs whenever the loaded range changes. The pre-render engine of the next
        // episode's media is removed before the new source list is set.
        val currentPage = pagerState.currentPage
        val nextEpisode = model.itemAt(currentPage + 1) as? EpisodeItem
        if (nextEpisode != null) {
            StrategyManager.instance().removePreRenderEngine(nextEpisode.mediaSource.mediaId)
        }
        // Preload the previous, current and next two episodes that have a play url
        VolcEngineStrategy.setMediaSourcesAsync {
            // Offsets 0 to 3 map to pages currentPage - 1 to currentPage + 2. On page 5 the
            // candidates are pages 4, 5, 6 and 7; non-episode items and items without a play URL
            // are dropped, so the list can hold fewer than four sources.
            List(4) { offset ->
                (model.itemAt(currentPage + offset - 1) as? EpisodeItem)
                    ?.takeIf { it.playUrl.isNotEmpty() }
                    ?.mediaSource
            }.filterNotNull()
        }
    }

    LaunchedEffect(pagerState, model.pageStates) {
        // Reading toMap() inside snapshotFlow records a read of every entry, so a change to any
        // page state emits, and the copy gives distinctUntilChanged a stable value to compare.
        // updateImmerse sits before distinctUntilChanged and sees every emission, including
        // repeats. syncPageSnapshot only sees changes, and only pages that playablePage maps to a
        // value reach onPlayablePage.
        combine(
            snapshotFlow { pagerState.currentPage },
            snapshotFlow { model.pageStates.toMap() }
        ) { page, states -> pageSnapshot(model, page, states) }
            .onEach { snapshot -> updateImmerse(immerseState, snapshot) }
            .distinctUntilChanged()
            .onEach { snapshot -> syncPageSnapshot(model, immerseState, snapshot) }
            .mapNotNull { snapshot -> playablePage(snapshot) }
            .collect { page ->
                onPlayablePage(
                    page, model, pipState, lifecycleOwner, view, startEpisode,
                    context, pagerState, coroutineScope, immerseState
                )
            }
    }

    LaunchedEffect(model.watchTimeFlow) {
        // Null watch-time values are skipped; every non-null value reaches onWatchTime.
        model.watchTimeFlow
            .filterNotNull()
            .collect { watchTime -> onWatchTime(model, watchTime) }
    }

    LaunchedEffect(model.playerEvents) {
        model.playerEvents.collect { event ->
            onPlayerEvent(
                event, immerseState, model, pagerState, context, pipState,
                view, coroutineScope, lifecycleOwner
            )
        }
    }

    LaunchedEffect(model.series) {
        val series = model.series
        // The jump only happens when no episode was requested (order 0) and the loaded series
        // differs from option.data. The target page is progressOrder capped at 30, minus one: a
        // progress order of 7 goes to page 6, and 45 goes to page 29.
        if (series != null && option.episodeOrder == 0 && series != option.data) {
            pagerState.scrollToEpisode(
                "\u81ea\u52a8\u8df3\u8f6c\u5230\u64ad\u653e\u8fdb\u5ea6",
                series.progressOrder.coerceAtMost(30) - 1
            )
        }
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Runs on every resume: it re-enables the engine strategy, re-checks the welfare task, and
        // reports the current page's cached item with an auto-play check of resumed-or-in-PiP.
        prepareCurrentPage(model, pagerState, view, lifecycleOwner, pipState)
    }

    DisposableEffect(Unit) {
        createDisposableEffect(this)
    }

    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        // Every pause resets the view model's dismiss state, so dismissals last only until the
        // next pause.
        resetModelState(model)
    }

    ImmerseStateEffect(model)

    val showNotificationDialog = remember { mutableStateOf(false) }
    // Both values are read again on each recomposition. A missing incentive provider means the
    // task is not completed, and a missing permission service means no POST_NOTIFICATIONS
    // permission.
    val isTaskCompleted = getIncentiveCfgProviderOrNull()?.welfareTaskModule?.status == 1
    val hasPermission = PermissionService.getInstance()?.hasPermission(android.Manifest.permission.POST_NOTIFICATIONS) == true
    // Computed once, from the values of the first composition. Its condition uses isTaskCompleted
    // and hasPermission, unlike checkNotificationDialog, which later rewrites the same holder on
    // each resume from the live notify and permission checks.
    val showRetainDialog = remember {
        val abTest = PvABTest.PlayerExitRetainAuthDialog
        val ab = abTest.getCurrentValue()
        val shownIn24h = PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h()
        Log.e(
            "PvWelfareRepo",
            "shouldShowNotificationDialog1 ab:$ab,isTaskCompleted:$isTaskCompleted,hasPermission:$hasPermission" +
                ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():$shownIn24h"
        )
        mutableStateOf(
            abTest.getCurrentValue() == "1" && !isTaskCompleted && !hasPermission &&
                !PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h()
        )
    }

    if (showNotificationDialog.value) {
        // The first lambda dismisses and the second confirms. The page track is passed only when
        // it is a ParentTrack, otherwise null.
        NotificationAuthorizationDialog(
            { onNotificationDialogDismiss(showNotificationDialog) },
            {
                onNotificationDialogConfirm(
                    view, model, menuDialogVisible, pagerState, isTaskCompleted,
                    hasPermission, showRetainDialog, showNotificationDialog
                )
            },
            getPageTrack(view) as? app.track.ParentTrack
        )
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // On each resume, this only acts while the notification dialog flag is true, which covers
        // returning from the system permission screen while the dialog is open.
        onNotificationCheck(
            showNotificationDialog, model, menuDialogVisible, pagerState,
            isTaskCompleted, hasPermission, showRetainDialog
        )
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // A second resume observer recomputes the retain flag from the live notification state, so
        // granting the permission outside the app clears it on return.
        onCheckNotificationDialog(isTaskCompleted, hasPermission, showRetainDialog)
    }

    // Registered without an enabled flag, so every back press reaches onPlayerBackPressed while
    // the scene is composed.
    BackHandler {
        onPlayerBackPressed(
            context, isTaskCompleted, hasPermission, model, option, view,
            showRetainDialog, showNotificationDialog
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        PlayerThemeBox {
            // The state box gets the load state and whether the pager is empty. Its retry reloads
            // with the same series id and episode order taken from the option.
            EvaStateBox(
                loadState,
                pagerState.pageCount == 0,
                true,
                onClick = {
                    model.reload(
                        option.lordeRexId,
                        option.episodeOrder,
                        "\u64ad\u653e\u9875\u9762\u52a0\u8f7d\u5931\u8d25\uff0c\u7528\u6237\u70b9\u51fb\u91cd\u8bd5"
                    )
                }
            ) {
                LordeRexPlayerPager(model, pagerState, immerseState, pipState, coroutineScope)
            }
        }

        val unlockInfo = model.unlockInfo
        val currentUnlock = model.itemAt(pagerState.currentPage) as? EpisodeItem

        // The unlock mask needs every condition: the current page is an episode, the app is not in
        // picture-in-picture, the mask was not dismissed, unlock info exists, its episode is this
        // page's episode, and the model needs an unlock.
        if (currentUnlock != null && !pipState.isInPipMode && !model.isUnlockDismissed && unlockInfo != null) {
            val lockedEpisode = unlockInfo.vodUI
            if (lockedEpisode != null && lockedEpisode.isSameEpisode(currentUnlock) && model.needUnlock) {
                unlockMask(model, pagerState, menuDialogVisible) {
                    // Inside the mask, the title and description block is drawn only outside
                    // immersive mode.
                    if (!immerseState.isImmerse) LordeRexPlayerInfo(currentUnlock, model)
                }
            }
        }

        // Overlays are hidden in picture-in-picture mode
        if (!pipState.isInPipMode) {
            PvPlayerToolBar(model)

            if (!model.isScreenLocked) {
                // The welfare float needs a valid operation task for these arguments, plus not
                // dismissed and allowed by the model. Exactly one of PvFloatAd or WelfareFloatUI
                // is composed while the screen is not locked.
                val showWelfareFloat = OperationManager.Manager?.getValidOperationTaskBean(
                    97,
                    3,
                    "\u64ad\u653e\u5668\u60ac\u6d6e\u7a97-\u798f\u5229\u9875\u770b\u5267"
                ) != null && !model.isWelfareFloatDismissed && model.canShowWelfareFloat

                if (!showWelfareFloat) {
                    PvFloatAd(model)
                }
                if (showWelfareFloat) {
                    WelfareFloatUI(model)
                }
            }

            ChargeRenewalDialogForRewardAd(model)
            ChargeWelfareDialog(model)
        }

        // The loading box only shows before the first frame; after it, buffering shows nothing
        // here. The error box only shows when that loading case does not apply, and its retry
        // clears the error flag before resuming.
        if (!model.hasFirstFrame && (model.isLoading || model.isBuffering)) {
            LoadingBox()
        } else if (model.isPlayError) {
            ErrorBox(onClick = { model.isPlayError = false; model.resumePlayback() })
        }

        if (!pipState.isInPipMode) {
            val unlock = model.itemAt(pagerState.currentPage) as? EpisodeItem

            if (unlock != null) {
                // The third argument is parsed as (!showRetainDialog && needUnlock) ||
                // !needUnlock. It is true whenever no unlock is needed, and when one is needed it
                // is true only while the retain dialog is not pending.
                PlayerEpisodeInfo(
                    unlock,
                    model,
                    !showRetainDialog.value && model.needUnlock || !model.needUnlock
                ) {
                    onEpisodeInfoClick(model, view, lifecycleOwner, unlock, option, context, pipState)
                }
            }

            // Each menu dialog is composed here and given a dismiss action that clears one
            // view-model flag.
            EpisodeMenuDialog(model, pagerState)

            SpeedMenuDialog(model) { model.setSpeedSheetShown(false) }
            SubtitleMenuDialog(model) { model.setPanelWindowShow(false) }
            QualityMenuDialog(model) { model.isMaskShowing = false }
            MoreMenuDialog(model) { dismissOverlay(model) }
            DownloadSelectionDialog(model) { model.setDownloadPanelVisible(false) }

            val activity = context as? FragmentActivity
            // When showSeriesDetail turns true and the context is a FragmentActivity, the detail
            // fragment is shown, and its close callback dispatches a page-resume event to the page
            // track. When it turns false, a showing fragment is dismissed. With any other context
            // nothing happens.
            LaunchedEffect(model.showSeriesDetail) {
                if (model.showSeriesDetail && activity != null) {
                    PvSeriesDetailDialogFragment.showForPlayer(
                        activity.supportFragmentManager,
                        model,
                        pagerState
                    ) {
                        getPageTrack(view)
                            ?.dispatchTrackEvent("__event_page_on_resume", null)
                    }
                } else if (!model.showSeriesDetail) {
                    if (activity != null) {
                        PvSeriesDetailDialogFragment.dismissIfShowing(activity.supportFragmentManager)
                    }
                }
            }

            ViewState(model)
        }
    }
}

private fun PlayerControls.applySpeedOnStarted(model: PvLordeRexPlayerViewModel, isFreeVideo: MutableState<Boolean>, event: StateStarted) {
    // The model's ratio is re-applied on every start, and the flag is cleared so the blur player's
    // cover is hidden.
    controller.player()?.setSpeed(model.progressRatio)
    writeFlagState(isFreeVideo, false)
}
internal fun onTrackWillChange(selectedTrack: MutableState<Track?>, event: InfoTrackWillChange) {
    // Records the target as selected before the switch finishes; onTrackChanged later updates the
    // current track when the switch completes.
    setTrackState(selectedTrack, event.target)
}
private fun prepareCurrentPage(model: PvLordeRexPlayerViewModel, pagerState: PagerState, view: View, owner: LifecycleOwner, pip: PipController) {
    // The strategy call always passes 1 and true. The show report only happens when an item is
    // cached for the current page.
    VolcEngineStrategy.setEnabled(1, true)
    model.checkWelfareTaskStatus()
    model.getCachedAd(pagerState.currentPage)?.run {
        model.reportShowVodItem(view, this) {
            owner.shouldAutoPlay(pip)
        }
    }
}
private fun onPlaybackCompleted(model: PvLordeRexPlayerViewModel, controls: PlayerControls, event: StateCompleted) {
    if (model.isLooping) {
        model.isLooping = false
    }
    // Playback is restarted on every completion, whether or not the looping flag was set, so this
    // page replays the same episode.
    controls.controller.startPlayback()
}
internal fun onTrackChanged(model: PvLordeRexPlayerViewModel, currentTrack: MutableState<Track?>, selectedTrack: MutableState<Track?>, event: InfoTrackChanged) {
    setCurrentTrack(currentTrack, event.current)
    // The current track always follows the event. The selected track follows it only when nothing
    // was selected yet or getPlayedEpisodeCount() is 0, the value LordeRexItem treats as automatic
    // quality. With a fixed quality such as 720 already selected, the selection is kept.
    if (getCurrentTrack(selectedTrack) == null || model.playedEpisodeCount == 0) {
        setTrackState(selectedTrack, getCurrentTrack(currentTrack))
    }
}
/**
 * True when the owner is resumed or the app is in picture-in-picture.
 */
private fun LifecycleOwner.shouldAutoPlay(pip: PipController) = isResumed() || pip.isInPipMode
private fun onProgressUpdate(progressText: MutableState<String>, event: InfoProgressUpdate) {
    if (!InstallSourceUtil.sourceResolved) return

    // Position and duration are each formatted and joined with "/"; nothing is written unless
    // sourceResolved is set.
    setTextValue(progressText, humanReadable(event.currentPosition) + "/" + humanReadable(event.duration))
}
internal fun onBufferingStart(event: InfoBufferingStart) {
}
/**
 * Returns a dispose action that does nothing.
 */
private fun createDisposableEffect(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { }
internal fun onBufferingEnd(event: InfoBufferingEnd) {
}
private fun resetModelState(model: PvLordeRexPlayerViewModel) = model.resetDismissState()
internal fun PlayerControls.onPlaybackStalled(rawMode: Boolean, pip: PipController, context: Context, bitmapState: MutableState<ImageBitmap?>) {
    // Only acts when a player exists and is still preparing or buffering. The toast below is shown
    // even when no player exists or playback was not stalled.
    controller.player()?.let { player ->
        if (player.isPreparing || player.isBuffering) {
            // The frame is grabbed only when the display view is a TextureView; otherwise the
            // stored cover becomes null. LordeRexItem draws this bitmap in picture-in-picture, and
            // onPlayerEventReceived clears it when an event with code 3004 arrives.
            val bitmap = (videoView.displayView as? TextureView)?.getBitmap()?.asImageBitmap()
            setCoverBitmap(bitmapState, bitmap)

            controller.stopPlayback()
            // In raw mode the PiP actions are rebuilt in their not-playing form, since playback
            // was just stopped.
            if (rawMode) {
                pip.status = (
                    RemoteActionsInfo(
                        "播放缓冲超时",
                        buildRemoteActions(context, false)
                    )
                )
            }
        }
    }

    ToastUtil.showText(InfoProxy.getApplication().getString(AppStrings.playbackStalled))
}
private fun isFreeVideoEnter(state: MutableState<Boolean>) = state.value
@Composable
private fun BoxScope.LongPressedTip() {
    // The composition loads asynchronously from a raw resource with images taken from the "images"
    // asset folder. Until it is ready the value is null and LottieAnimation draws nothing.
    val compositionResult = rememberLottieComposition(
        LottieCompositionSpec.RawRes(LottieFiles.longPressedTip),
        imageAssetsFolder = "images"
    )

    Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Int.MAX_VALUE iterations keep the animation looping for as long as the tip is shown.
        LottieAnimation(
            compositionResult.value,
            Modifier
                .size(24.dp)
                .graphicsLayer {
                    // Mirror the animation for right-to-left layouts
                    scaleX = if (isRtl) -1f else 1f
                },
            iterations = Int.MAX_VALUE
        )
        Spacer(Modifier.width(4.dp))

        Text(
            StringResources.getStringFromRes(AppStrings.longPressedTip),
            style = AppTypography.current().tipText().copy(color = ThemeColors.current().tipText())
        )
    }
}
internal fun onPlaybackError(scope: CoroutineScope, showBoardState: MutableState<Boolean>, controls: PlayerControls, model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, owner: LifecycleOwner, pip: PipController, freeVideo: MutableState<Boolean>, errorState: StateError, playingIndex: Int) {
    // Only indices above 1 raise the board flag: 0 and 1 leave it unchanged, 2 and above set it.
    if (playingIndex > 1) writeFlagState(showBoardState, true)

    // The error code is read here, and the retry then runs on the IO dispatcher inside the
    // caller's scope, so it is cancelled with that scope.
    val errorCode = errorState.e.code
    scope.launch(Dispatchers.IO) {
        retryAfterError(errorCode, playingIndex, controls, model, item, owner, pip, showBoardState, freeVideo)
    }
}
private fun setFreeVideoEnter(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
internal fun onPlayDurationReached(model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, playTime: Long) {
    // Same deep-link and first-frame handling as onPlayerTapped, but the item's series id is
    // stored on the model first and the cover flag is not touched.
    model.lordeRexId = item.lordeRexId
    if (model.feedConfig.isOpenPlayByDeepLink() && !model.isLimitedDiscountShown) {
        model.autoPlayEnabled = true
        ClipboardDeeplinkManager.autoClearOpenVideoClip()

        PlayFirstFrameEvent(model.feedConfig.openPlayByDeepLinkPosition ?: "", model.feedConfig.openPlayByDeepLinkUriValue)
            .report(true)
    }

    model.reportSelectContentOnFirstFrame()
}
private fun getBooleanValue(state: MutableState<Boolean>) = state.value
internal fun onPlayerEventReceived(durationTracker: PvDurationTracker, bitmapState: MutableState<ImageBitmap?>, event: Event) {
    // Every event goes to the tracker; only code 3004 also clears the stalled-frame bitmap.
    PvDurationTracker.run { durationTracker.dispatchEvent(event) }
    if (event.code() == 3004) {
        setCoverBitmap(bitmapState, null)
    }
}
private fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
internal fun onPlaybackStarted(model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, pagerState: PagerState, controls: PlayerControls, lastFreeTipPage: MutableIntState, event: StateStarted) {
    val realFirstUnlockPageIndex = model.getFirstUnlockPageIndex(item.lordeRexId)
    // -1 marks "not set yet". The first start stores the real index, and later starts keep the
    // stored one even if the real index changes.
    if (model.firstUnlockPageIndex == -1) {
        model.firstUnlockPageIndex = realFirstUnlockPageIndex
    }
    val currentPage = pagerState.currentPage
    // Example: with the first paid page at 10, page 8 gives 2 and is reported, page 7 gives 3 and
    // is not. Page 8 is not reported again until another page has been reported in between, and a
    // first paid index of -1 gives a negative distance that never reports.
    val pagesToPaid = model.firstUnlockPageIndex - currentPage
    PvLOG.logDebug(
        "idrama_ad_proxy",
        "LordeRexItem: real firstUnlockPageIndex: " + realFirstUnlockPageIndex + " \n enter firstUnlockPageIndex: " + model.firstUnlockPageIndex +
            " \n-- currentPage: " + currentPage + " \n-- \u8ddd\u79bb\u4ed8\u8d39\u8282\u70b9\uff1a " + pagesToPaid
    )
    // Report once per page when the paid episode is one or two pages ahead
    if (1 <= pagesToPaid && pagesToPaid < 3 && currentPage != lastFreeTipPage.intValue) {
        lastFreeTipPage.intValue = currentPage
        model.reportPaywallShow("play_last_free")
    }
    // On each start, the history progress and played-episode record are updated, and a
    // "seriesId_episodeId" key is added to the started set before the speed is re-applied.
    PvHistoryInfoRepository.updateHistoryProgressByIxdaTraId(item.lordeRexId, item.episodeOrder)
    com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl.recordPlayedEpisode(item.lordeRexId, item.episode.episodeId)
    model.startedEpisodeKeys.add(item.lordeRexId + "_" + item.episode.episodeId)
    controls.controller.player()?.setSpeed(model.progressRatio)
}
private fun PvLordeRexPlayerViewModel.getItemCount() = episodeKeys.size

private val translucentBlack = Color(0x59000000)
@Composable
private fun BoxScope.Player(
    playerControls: PlayerControls,
    episode: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    onEvent: PlayerEventRegistry.() -> Unit = {},
) {
    val currentView = LocalView.current
    val currentImmerseState = immerseState()
    val isInPipMode = pipStateLocal.current.isInPipMode
    val density = LocalDensity.current
    val bottomSystemBarInset = density.run { WindowInsets.navigationBars.getBottom(this).toDp() }

    // Height kept clear below the player, reused as bottom padding for the centre button. With a
    // 24.dp inset it is 77.dp, and 0.dp in picture-in-picture.
    val lockCenterOffset = if (isInPipMode) 0.dp else 53.dp + bottomSystemBarInset
    // The receiver is only composed on Android 12 (API 31) and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PlayerBroadcastReceiver(playerControls)
    }
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                PlayerView(
                    VolcScene.mapScene(1),
                    playerControls,
                    episode,
                    model.getTotalEpisodes(),
                    onEvent,
                    currentImmerseState.isImmerse,
                    model.getSeriesInfoMap()[episode.lordeRexId],
                )
            }
            // Keeps the player clear of the navigation bar outside picture-in-picture
            Spacer(modifier = Modifier.fillMaxWidth().height(lockCenterOffset).background(Color.Black))
        }

        // A transparent full-size layer above the player takes pointer input. Keyed on Unit, its
        // handler keeps the values captured in the first composition.
        Box(modifier = Modifier.fillMaxSize().pointerInput(Unit) {
            awaitBlockUpwardScroll(this, currentImmerseState, playerControls, model, currentView, episode)
        })

        // The centre button is only shown when the screen is not immersive and the controls report
        // not playing.
        if (!currentImmerseState.isImmerse && !playerControls.isPlaying()) {
            Box(modifier = Modifier.align(Alignment.Center)
                    .padding(bottom = lockCenterOffset)
                    .size(100.dp)
                    .background(colorResource(ColorRes.playButtonBackground))
                    .clickableDefault {
                        onCenterButtonClick(playerControls, currentImmerseState, model, currentView, episode)
                    })
        }
    }
}
internal fun onPlayerStateCompleted(
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    controller: PlayerControls,
    view: View,
    scope: CoroutineScope,
    event: StateCompleted,
) {
    // The pending play-end flag is always cleared first, even on the last page.
    if (model.isPlayEndPending()) {
        model.setPlayEndPending(false)
    }
    // The last page replays instead of moving on
    if (pagerState.pageCount == pagerState.currentPage + 1) {
        controller.controller.startPlayback()
        return
    }
    // Each open panel is closed with its own setter and reported as closed, before playEnded runs
    // in the given scope.
    if (model.isMuted()) {
        model.setMuted2(false)
    }
    if (model.isSpeedSheetShown()) {
        model.setMuted(false)
        model.clickSpeedWindowContent(view, "关闭")
    }
    if (model.isDialogVisible()) {
        model.setPipVisible(false)
        model.clickCcWindowContent(view, "关闭")
    }
    if (model.isPanelWindowShow()) {
        model.setPanelWindowShow(false)
        model.clickPanelWindowContent(view, "关闭")
    }
    if (model.isShowingCoverEnabled()) {
        model.setShowingCover(false)
        model.clickCoverWindowContent(view, "关闭")
    }
    scope.launch {
        playEnded(model, pagerState)
    }
}
private fun clearPendingFlag(observeTimer: MutableState<Boolean>) {
    setBooleanValue(observeTimer, false)
}
fun setCoverBitmap2(bitmapState: MutableState<ImageBitmap?>, bitmap: ImageBitmap?) {
    setCoverBitmap(bitmapState, bitmap)
}
internal fun onProgressUpdate(
    episode: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    tracker: PvDurationTracker,
    enterRechargePageShow: MutableState<Boolean>,
    event: InfoProgressUpdate,
) {
    // The finished episode is published through the view model's companion, and the tracker is set
    // as listener only while VIP unlock is not enabled.
    PvLordeRexPlayerViewModel.currentEpisode = episode
    if (!model.isVipUnlockEnabled()) {
        model.setListener(tracker)
    }

    // Within the last 10 seconds the next episode is unlocked once; the flag re-arms earlier in playback
    if (getBooleanValue(enterRechargePageShow)) {
        // Example: with a duration of 90000 and a position of 82000, 8000 ms remain, so the flag
        // drops and episode order + 1 is unlocked if present in extraParams. Seeking back to 30000
        // leaves 60000, which re-arms the flag. Exactly 10000 remaining, or a duration of 0, does
        // neither.
        if (event.duration > 0 && event.duration - event.currentPosition < 10000L) {
            setBooleanValue(enterRechargePageShow, false)
            val key = PvLordeRexPlayerViewModel.buildEpisodeKey(episode.lordeRexId, episode.episodeOrder + 1)
            (model.extraParams[key] as? LordeRexEpisodeVodUI)?.let {
                model.unlockLordeRexEpisodeIfNeed(it, "finished_soon")
            }
        }
    } else if (event.duration > 0 && event.duration - event.currentPosition > 10000L) {
        setBooleanValue(enterRechargePageShow, true)
    }

    // A coroutine is launched on every progress update in the view model's scope, so it outlives
    // this page.
    model.viewModelScope.launch {
        model.onPlaybackDuration(event.currentPosition)
    }
}
private fun onUnlockClick(
    view: View,
    model: PvLordeRexPlayerViewModel,
    enterRechargePageShow: MutableState<Boolean>,
    pagerState: PagerState,
    isSmdAdInitialized: Boolean,
    adLoadFailedFallbackToAllAudio: Boolean,
    isNotificationPermissionHolding: MutableState<Boolean>,
    isNavigatingToRecharge: MutableState<Boolean>,
) {
    val notifyImpl = NotifyProvider.obtain()
    val permissionHelper = PermissionManager.getInstance()
    // The pending scene is set before either branch, so the granted-task report in
    // onNotificationCheck can consume it later.
    PendingScene.setScene("未解锁集退出挽留")
    // When isPlayed() is true, the permission-granted path runs at once. Otherwise a callback is
    // installed and the system-popup exposure is tracked.
    if (notifyImpl?.isPlayed() == true) {
        permissionHelper?.onPermissionGranted()
    } else {
        permissionHelper?.setPermissionCallback(NotificationPermissionCallback(view,
                                                                               notifyImpl,
                                                                               model,
                                                                               enterRechargePageShow,
                                                                               pagerState,
                                                                               isSmdAdInitialized,
                                                                               adLoadFailedFallbackToAllAudio,
                                                                               isNotificationPermissionHolding,
                                                                               isNavigatingToRecharge))
        trackPopWindow(view, view.viewTrack, "系统弹窗")
    }
}

/*
 * Part of the screen's player UI: the VIP entry tag and the small click,
 * speed and notification callbacks used around the player.
 */
@Composable
private fun PlayerVipEntryTag(episode: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel) {
    // The tag is only shown when a VIP 1080p track is available.
    val vipEntryTrack = model.getTracks().firstOrNull { track: Track -> track.isVip && track.quality?.qualityRes == 1080 }
        ?: return
    // Play mode 1 hides the tag even when a VIP 1080 track exists.
    if (model.getPlayMode() == 1) {
        return
    }
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val pipController = pipStateLocal.current
    val coroutineScope = rememberCoroutineScope()
    // Clicking the tag goes through handleQualityClick with the VIP 1080 track found above as the
    // chosen track.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .clickableDefault(onClick = {
                handleQualityClick(model, view, episode, context, vipEntryTrack, coroutineScope, lifecycleOwner, pipController)
            }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(listOf(Color(4292013470L), Color(4294949727L))),
                    RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp),
                )
                .padding(horizontal = 8.dp, vertical = 5.dp)
        ) {
            Text(
                "1080P",
                color = Color.Black,
                style = appTypography().tagText,
            )
        }
        Row(
            modifier = Modifier
                .background(
                    Color.Black.copy(alpha = 0.55f),
                    RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp),
                )
                .padding(horizontal = 8.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(resources.AppStrings.vipQualityLabel),
                color = themeColors().textOnDark,
                style = appTypography().tagText,
            )
            Image(
                painter = painterResource(AppDrawables.tagArrow),
                contentDescription = null,
                modifier = Modifier.size(10.dp).graphicsLayer { mirrorForRtl() },
            )
        }
    }
    // This spacer belongs to the tag, so it only exists when the tag is shown.
    Spacer(Modifier.height(12.dp))
}
internal fun handleImmerseClick(
    currentVideoView: PlayerControls,
    videoProgression: ImmerseState,
    model: PvLordeRexPlayerViewModel,
    view: View,
    episode: LordeRexEpisodeVodUI,
) {
    // The play state is read before scheduling immersion and is the value reported with the click.
    val playing = currentVideoView.isPlaying()
    videoProgression.scheduleEnterImmerse()
    model.onPlayerClick(view, episode, playing)
}
internal fun onVideoRenderingStart(event: InfoVideoRenderingStart) {
    // Nothing to do when rendering starts.
}
private fun onNotificationCheck(
    notificationDialogOpenState: MutableState<Boolean>,
    model: PvLordeRexPlayerViewModel,
    dialogState: MutableState<Boolean>,
    pagerState: PagerState,
    error: Boolean,
    checkEnabled: Boolean,
    retainState: MutableState<Boolean>,
) {
    // Nothing happens unless the notification dialog flag is true. With the dialog open,
    // permission now enabled wires the reward and closes the dialog; otherwise the pending scene
    // is cleared and a denial toast is shown.
    if (getBooleanValue(notificationDialogOpenState)) {
        val permissionManager = PermissionManager.getInstance()
        if (permissionManager != null && permissionManager.isNotificationEnabled(AppLaunchInfo.application)) {
            // Passed positionally: error is isTaskCompleted and checkEnabled is hasPermission from
            // the scene, and the scene's showRetainDialog and showNotificationDialog arrive in
            // swapped positions relative to initNotificationDialog's parameter names.
            initNotificationDialog(model, dialogState, pagerState, error, checkEnabled, retainState, notificationDialogOpenState)
            NotifyProvider.obtain()?.reportGrantedTaskEvent(PendingScene.consumeScene("未解锁集退出挽留"))
        } else {
            PendingScene.clearScene()
            ToastUtil.showStringRes(resources.AppStrings.notificationPermissionDenied)
        }
    }
}
private fun onRecomposeCheck(
    model: PvLordeRexPlayerViewModel,
    view: View,
    episode: LordeRexEpisodeVodUI,
    timer: ImmerseState,
    fraction: Float,
) {
    // Called while the progress bar is dragged: the drag is reported and immersion is scheduled
    // again; the fraction is not read.
    model.onPlayerDrag(view, episode)
    timer.scheduleEnterImmerse()
}
private fun onCheckNotificationDialog(
    videoEnd: Boolean,
    endJobTrigger: Boolean,
    dialogState: MutableState<Boolean>,
) {
    checkNotificationDialog(videoEnd, endJobTrigger, dialogState)
}
private fun syncSpeed(playerState: PlayerControls, model: PvLordeRexPlayerViewModel, speed: Float) {
    // A missing player counts as not released. The model's speed is only written when it differs
    // from the chosen speed.
    if (playerState.controller.player()?.isReleased != true && model.getPlaySpeed() != speed) {
        model.setPlaySpeed(speed)
    }
}

// Back press on the player: shows the notification auth dialog when it is due, otherwise leaves the player
private fun onPlayerBackPressed(
    context: Context,
    isTaskCompleted: Boolean,
    hasPermission: Boolean,
    viewModel: PvLordeRexPlayerViewModel,
    option: LordeRexOption,
    view: View,
    authDialogState: MutableState<Boolean>,
    authDialogShownState: MutableState<Boolean>,
) {
    PvLOG.logDebug(
        "eva_player",
        "\u3010" + VolcScene.mapScene(1) + "\u3011BackHandler " + context.hashCode() + "-------------------------"
    )
    val ab = PvABTest.PlayerExitRetainAuthDialog.getCurrentValue()
    val unlock = viewModel.isUnlocked
    PvLOG.logDebug(
        "PvWelfareRepo",
        "ab:" + ab + ",isTaskCompleted:" + isTaskCompleted + ",hasPermission:" + hasPermission + ",unlock:" + unlock +
            ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():" +
            PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h()
    )
    // While the retain flag is true and the model reports unlocked, back press does not leave. It
    // marks the dialog as shown, opens the notification dialog and recomputes the retain flag.
    if (isStateTrue(authDialogState) && viewModel.isUnlocked) {
        PvLordeRexPlayerViewModel.PvIxdaTraRemember.markNotificationAuthDialogShown()
        setBooleanValue(authDialogShownState, true)
        checkNotificationDialog(isTaskCompleted, hasPermission, authDialogState)
    } else {
        if (option.isOpenPlayByDeepLink()) {
            PvDeepLinkExitPlayPage(option.openPlayByDeepLinkPosition ?: "", option.openPlayByDeepLinkUriValue).report(true)
            // With exactly two activities in the
            // stack, only the player is finished. In all other cases the main tab opens on the
            // store tab.
            if (ActivityStack.activityStack.size == 2) {
                (context as? Activity)?.finish()
            } else {
                val provider = PvIMainTabProvider.getProvider()
                if (provider != null) {
                    provider.jumpToMainTab(AppLaunchInfo.getContext(), PvIMainTabProvider.PvTab.MainStore.index)
                }
            }
        } else if (option.isOpenPlayByPush()) {
            val provider = PvIMainTabProvider.getProvider()
            if (provider != null) {
                provider.jumpToMainTab(AppLaunchInfo.getContext())
            }
        } else {
            (context as? PvLordeRexEpisodesComposeActivity)?.watchCount = viewModel.playedEpisodes.size
            (context as? Activity)?.finish()
        }
        // Every exit path clears the scene's media id and reports the exit. The current item is
        // passed only if it is an episode, otherwise null.
        PlaybackTracker.mediaIdByScene[VolcScene.mapScene(1)] = ""
        viewModel.onPlayerExit(view, viewModel.currentItem as? LordeRexEpisodeVodUI)
    }
}
private fun onQualitySelected(viewModel: PvLordeRexPlayerViewModel, track: Track) {
    // A track without quality information switches to quality 0.
    viewModel.switchQuality(track.quality?.qualityRes ?: 0)
}
private fun onSubtitleSelected(
    viewModel: PvLordeRexPlayerViewModel,
    vodUi: LordeRexEpisodeVodUI,
    subtitle: Subtitle,
) {
    viewModel.switchSubtitle(vodUi.seriesId, subtitle.languageId)
}
private fun handleQualityClick(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    context: Context,
    track: Track,
    scope: CoroutineScope,
    owner: LifecycleOwner,
    pipController: PipController,
) {
    viewModel.onQualityClick(view, vodUi)
    // The menu receives a lambda so hidden state is checked when it is needed, not when the click
    // happens; the last argument is always false here.
    showQualityMenu(context, viewModel, track, view, scope, { isPlayerHidden(owner, pipController) }, false)
}
// Download entry: opens the download page directly when allowed, otherwise asks to unlock first
private fun handleDownloadClick(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    immerseState: ImmerseState,
    context: Context,
    scope: CoroutineScope,
    owner: LifecycleOwner,
    pipController: PipController,
) {
    viewModel.onDownloadClick(view, vodUi)
    // A value of 1 opens the download page at once and cancels pending immersion. Any other value
    // goes through the network check and the recharge dialog.
    if (viewModel.downloadUnlockState == 1) {
        viewModel.setDownloadPageOpened(true)
        viewModel.openDownloadPage("\u8fdb\u5165\u4e0b\u8f7d\u98751", vodUi.seriesId, 0)
        immerseState.cancelEnterImmerse()
    } else {
        // Without a network the method stops after the toast, before playback is disabled or
        // paused.
        if (!AppStateUtil.isNetworkAvailable(context)) {
            ToastUtil.showStringRes(Strings.network_unavailable)
            return
        }
        // Only a PvActivityBase context gets the recharge dialog. Playback is disabled and paused
        // first, and handleDownloadUnlockResult re-enables it.
        if (context is PvActivityBase) {
            viewModel.setPlayEnabled(false, "下载")
            viewModel.currentPlayer?.controller()?.pausePlayback()
            showRechargeDialog(context, viewModel, vodUi, "play_download", view, scope) { unlocked ->
                handleDownloadUnlockResult(viewModel, view, vodUi, immerseState, owner, pipController, unlocked)
            }
        }
    }
}
private fun getPageTrack(view: View): Trackable? {
    return view.viewTrack
}
private fun isPlayerHidden(owner: LifecycleOwner, pipController: PipController): Boolean {
    return !AppStateUtil.isOwnerResumed(owner) || pipController.isInPipMode
}
private fun handleDownloadUnlockResult(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    immerseState: ImmerseState,
    owner: LifecycleOwner,
    pipController: PipController,
    unlocked: Boolean,
) {
    // The unlock state is refreshed, and the page-resume event is dispatched and the item show
    // reported, before play is re-enabled.
    viewModel.refreshUnlockState()
    val viewTrack = view.viewTrack
    if (viewTrack != null) {
        val pageTrack = viewTrack.findFirstPageTrack()
        if (pageTrack != null) {
            pageTrack.trackWithFlags("__event_page_on_resume", null)
        }
    }
    viewModel.reportShowVodItem(view, vodUi) { isPlayerHiddenOnResume(owner, pipController) }
    viewModel.setPlayEnabled(true, "下载")
    // Playback is only restarted when the unlock did not happen. On success the download page
    // opens and the player stays paused from handleDownloadClick.
    if (unlocked) {
        viewModel.setDownloadPageOpened(true)
        viewModel.openDownloadPage("\u8fdb\u5165\u4e0b\u8f7d\u98752", vodUi.seriesId, 0)
        immerseState.cancelEnterImmerse()
    } else {
        viewModel.currentPlayer?.controller()?.startPlayback()
    }
}
private fun isPlayerActive(viewModel: PvLordeRexPlayerViewModel): Boolean {
    val player = viewModel.currentPlayer?.controller()?.player()
    // True while the player is playing or still preparing; a missing player or controller counts
    // as inactive.
    return player != null && (player.isPlaying() || player.isPreparing())
}
// Mirrors the layer horizontally for right-to-left languages
private fun GraphicsLayerScope.mirrorForRtl() {
    // The direction comes from LanguageManager.isRtl(), not from the Compose layout direction that
    // LongPressedTip reads.
    scaleX = if (LanguageManager.isRtl()) -1.0f else 1.0f
}
private fun isPlayerHiddenOnResume(owner: LifecycleOwner, pipController: PipController): Boolean {
    return !AppStateUtil.isOwnerResumed(owner) || pipController.isInPipMode
}
private fun onGuideClosed(immerseState: ImmerseState, closed: Boolean) {
    if (closed) {
        immerseState.cancelEnterImmerse()
    }
}
private fun handleMenuClick(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    immerseState: ImmerseState,
) {
    // The menu flag is set and the click reported before pending immersion is cancelled, so the
    // screen stays out of immersive mode while the menu is open.
    viewModel.setMenuOpened(true)
    viewModel.onMenuClick(view, vodUi)
    immerseState.cancelEnterImmerse()
}
// Pauses playback while the guide is shown and resumes it once the guide is gone
private fun onGuideShowChange(viewModel: PvLordeRexPlayerViewModel, shown: Boolean) {
    if (shown) {
        viewModel.setPlayEnabled(false, "下载")
        viewModel.currentPlayer?.controller()?.pausePlayback()
    } else {
        viewModel.setPlayEnabled(true, "下载")
        viewModel.currentPlayer?.controller()?.startPlayback()
    }
}

/**
 * One page of the short-series pager: the episode video with its cover, the overlays, the
 * bottom bar with the subtitle, speed and quality menus, and the effects that keep the player
 * in step with the page.
 */
@Composable
internal fun LordeRexItem(
    progressPagerState: PagerState,
    isCurrentPage: Boolean,
    page: Int,
    seriesItem: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
) {
    val pipState = LocalPictureInPictureState.current
    val decorView = LocalView.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    // Each page gets its own controls, whose video view is created from this page's index, context
    // and item.
    val videoPlayer = rememberPlayerState {
        createVideoView(viewModel, page, context, seriesItem)
    }
    val sliderDragState = progressDragState()
    // Passed to bindPlayerCallbacks in the position just before the event registry; it is not read
    // anywhere else in this function.
    val videoReady = remember { mutableStateOf(false) }
    val immerseState = immerseState()
    val currentTrack = remember { mutableStateOf<Track?>(null) }
    // Remembered without a key, so the tracker and its callback keep the seriesItem, decor view
    // and PiP state captured when the page was first composed.
    val playDurationTracker = remember {
        PvDurationTracker(VolcScene.mapScene(1)) { durationMs, remainMs, progressRatio ->
            reportPlayStay(
                viewModel,
                seriesItem,
                decorView,
                pipState,
                currentTrack,
                durationMs,
                remainMs,
                progressRatio
            )
        }
    }
    // These two flags choose between the error box, the loading box and the player on the current
    // page; both are written through bindPlayerCallbacks and retryLoad.
    val pageLoadFailed = remember { mutableStateOf(false) }
    val pageLoading = remember { mutableStateOf(false) }
    // Starts with the item's tracks, and the track-info handling reached through
    // bindPlayerCallbacks replaces the list once the player reports its own.
    val videoTracks = remember { mutableStateOf(seriesItem.tracks) }
    val selectedTrack = remember { mutableStateOf<Track?>(null) }
    // Starts at -1 until the flow emits; only the debug panel reads it, as a rate.
    val remainingSeries = viewModel.getRemainTimeFlow().collectAsState(-1L)
    val mediaSubtitles = remember { mutableStateOf(seriesItem.mediaSource.subtitles ?: emptyList()) }
    val currentSubtitle = remember { mutableStateOf<Subtitle?>(null) }
    val selectedSubtitle = remember { mutableStateOf<Subtitle?>(null) }
    val seriesCover = remember { mutableStateOf<ImageBitmap?>(null) }
    // Same speed re-application as in LordeRexUnlockWithBlurPlayer: each change of the ratio is
    // pushed to the player.
    LaunchedEffect(viewModel.getProgressRatio()) {
        videoPlayer.controller.player()?.setSpeed(viewModel.getProgressRatio())
    }
    LaunchedEffect(viewModel.getTotalEpisodes()) {
        // Whenever getTotalEpisodes() changes, subtitles are enabled unless isFirstEpisode()
        // returns true.
        videoPlayer.controller.player()?.setSubtitleEnabled(
            !viewModel.isFirstEpisode()
        )
    }
    LaunchedEffect(viewModel.getTotalEpisodes()) {
        // The value of getTotalEpisodes() is used as a subtitle language id. With 3, the first
        // subtitle whose language id is 3 is selected; 0, a negative value or no match leaves the
        // subtitle unchanged.
        val languageId = viewModel.getTotalEpisodes()
        if (languageId > 0) {
            val selectedTrack = mediaSubtitles.value.firstOrNull { it.getLanguageId() == languageId }
            if (selectedTrack != null) {
                videoPlayer.controller.player()?.selectSubtitle(selectedTrack)
            }
        }
    }
    LaunchedEffect(viewModel.getPlayedEpisodeCount()) {
        // getPlayedEpisodeCount() is used as the chosen quality resolution, with 0 or less meaning
        // automatic. For 720, the "quality switched" text is shown if the current track is already
        // 720 and the tracker is visible. The first 720 track is then selected, and exceptions
        // from selectTrack are swallowed by runCatching.
        val currentQuality = viewModel.getPlayedEpisodeCount()
        if (currentQuality > 0) {
            if (
                currentTrack.value?.getQuality()?.getQualityRes() == currentQuality &&
                viewModel.getPageTracker().visible
            ) {
                viewModel.getPageTracker().show(ViewUtils.formatString(R.string.quality_switched))
            }
            val selectedTrack = videoTracks.value.firstOrNull {
                it.getQuality()?.getQualityRes() == currentQuality
            }
            if (selectedTrack != null) {
                runCatching {
                    videoPlayer.controller.player()?.selectTrack(
                        Track.TRACK_TYPE_VIDEO,
                        selectedTrack
                    )
                }
            }
            viewModel.setUnlockTurns(currentQuality)
        } else {
            // In automatic mode the player picks its own track and the quality tracker is hidden.
            videoPlayer.controller.player()?.selectTrackAuto()
            viewModel.getPageTracker().hide()
        }
    }
    // Only the current page writes the label, built from the current track: "Auto (desc)" when a
    // description exists, otherwise "Auto".
    LaunchedEffect(isCurrentPage, currentTrack.value) {
        if (isCurrentPage) {
            val qualityDesc = currentTrack.value?.getQuality()?.getQualityDesc()
            viewModel.setSelectedOrder(
                if (!qualityDesc.isNullOrEmpty()) {
                    "Auto ($qualityDesc)"
                } else {
                    "Auto"
                }
            )
            // In automatic mode the resolution the player actually chose is recorded through
            // setUnlockTurns.
            if (viewModel.getPlayedEpisodeCount() == 0) {
                currentTrack.value?.getQuality()?.let {
                    viewModel.setUnlockTurns(it.getQualityRes())
                }
            }
            // The visible tracker is updated here: it shows the switched text once the current
            // track reaches the chosen resolution, and is hidden in automatic mode.
            if (viewModel.getPageTracker().visible) {
                if (viewModel.getPlayedEpisodeCount() > 0) {
                    val trackQuality = currentTrack.value?.getQuality()
                    if (trackQuality != null &&
                        trackQuality.getQualityRes() == viewModel.getPlayedEpisodeCount()
                    ) {
                        viewModel.getPageTracker().show(ViewUtils.formatString(R.string.quality_switched))
                    }
                } else {
                    viewModel.getPageTracker().hide()
                }
            }
        }
    }
    // The cover grabbed for picture-in-picture is only kept while in that mode.
    LaunchedEffect(pipState.isInPipMode) {
        if (!pipState.isInPipMode) {
            seriesCover.value = null
        }
    }
    // Keyed on the item, so a new item at this position re-registers the render listener with the
    // new episode.
    DisposableEffect(seriesItem) {
        observeVideoView(videoPlayer, seriesItem, page, viewModel)
    }
    SideEffect {
        // Runs after every successful composition with the current page flag, so the page-level
        // wiring follows the page becoming current or not.
        handleUnlockResult(isCurrentPage, viewModel, page, seriesItem, playDurationTracker, pipState, context, videoPlayer)
    }
    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle) {
        // onPageResumed must return the pause-or-dispose result that LifecycleResumeEffect
        // requires; it runs on every resume with this page's controls and tracker.
        onPageResumed(videoPlayer, playDurationTracker)
    }
    LaunchedEffect(sliderDragState) {
        // drop(1) skips the value present at start, so only real changes act: seeking starts
        // immersion, and the end of seeking cancels pending immersion.
        snapshotFlow { sliderDragState.isSeeking }.distinctUntilChanged().drop(1).collect { isSeeking ->
            if (isSeeking) immerseState.enterImmerse() else immerseState.cancelEnterImmerse()
        }
    }
    LaunchedEffect(videoPlayer) {
        // The first value is skipped, and every later change writes userPaused as the opposite of
        // playing.
        snapshotFlow { videoPlayer.isPlaying() }.drop(1).collect { isPlaying ->
            viewModel.setUserPaused(!isPlaying)
        }
    }
    // Acts only on the current page. A pause request pauses the player. When the request is
    // cleared, playback resumes only if the player reports paused, so a stopped or preparing
    // player is not started here.
    LaunchedEffect(viewModel.isPauseRequested()) {
        if (isCurrentPage) {
            if (viewModel.isPauseRequested()) {
                videoPlayer.setPlaying(false)
                videoPlayer.controller.pausePlayback()
            } else {
                val player = videoPlayer.controller.player()
                if (player?.isPaused() == true) {
                    videoPlayer.setPlaying(true)
                    videoPlayer.controller.startPlayback()
                }
            }
        }
    }
    LaunchedEffect(pageLoadFailed.value) {
        // A load failure on the current page rebuilds the PiP actions in their not-playing form.
        if (isCurrentPage && pageLoadFailed.value) {
            pipState.status = (
                PipParams("\u64ad\u653e\u9519\u8bef", buildRemoteActions(context, false))
            )
        }
    }
    // Any of these hides the player area: the series is loading, the model reports playing, a
    // reward is pending, or the item has no play URL. None of the error box, loading box or player
    // is then composed.
    val hidePlayer = viewModel.isLoadingSeries() ||
        viewModel.isPlaying() ||
        viewModel.isRewardPending() ||
        seriesItem.playUrl.isEmpty()
    val density = LocalDensity.current
    val navigationBarsHeight = with(density) {
        WindowInsets.navigationBars.getBottom(density).toDp()
    }
    // Room for the bottom bar, which is not drawn in picture-in-picture mode.
    val bottomPlaceholderHeight = if (pipState.isInPipMode) {
        0.dp
    } else {
        53.dp + navigationBarsHeight
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Box(
                Modifier.fillMaxWidth().weight(1f)
            ) {
                // The cover is always drawn under the player: Fit for completed series, Crop
                // otherwise.
                if (seriesItem.isSeriesCompleted()) {
                    EpisodeCover(
                        seriesItem,
                        contentScale = ContentScale.Fit
                    )
                } else {
                    EpisodeCover(
                        seriesItem,
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomPlaceholderHeight)
                    .background(Color.Black)
            )
        }
        if (!isCurrentPage) {
            // This stop is called during composition, so it repeats on every recomposition while
            // the page is not current.
            videoPlayer.controller.stopPlayback()
        }
        if (isCurrentPage && !hidePlayer) {
            if (pageLoadFailed.value) {
                // In picture-in-picture a failed load shows no error box; only the PiP actions
                // change.
                if (!pipState.isInPipMode) {
                    EvaErrorBox(
                        onClick = {
                            retryLoad(coroutineScope, pageLoadFailed, pageLoading, viewModel, seriesItem)
                        }
                    )
                }
            } else if (!pageLoading.value) {
                // Remembered inside this branch, so it restarts at page - 1 whenever the branch
                // leaves and re-enters composition, for example after a loading or error phase.
                val playerIndex = remember { mutableIntStateOf(page - 1) }
                Player(
                    videoPlayer,
                    seriesItem,
                    viewModel
                ) {
                    // The registry lambda forwards to bindPlayerCallbacks positionally, so the
                    // order of these 23 arguments must match its parameters.
                    bindPlayerCallbacks(
                        isCurrentPage,
                        pipState,
                        context,
                        coroutineScope,
                        mediaSubtitles,
                        currentSubtitle,
                        selectedSubtitle,
                        videoTracks,
                        currentTrack,
                        selectedTrack,
                        seriesItem,
                        viewModel,
                        videoPlayer,
                        seriesCover,
                        pageLoadFailed,
                        lifecycleOwner,
                        pageLoading,
                        playDurationTracker,
                        progressPagerState,
                        playerIndex,
                        decorView,
                        videoReady,
                        this
                    )
                }
            } else {
                EvaLoadingBox()
            }
            if (pipState.isInPipMode) {
                // In picture-in-picture the stalled-frame bitmap, when one exists, covers the
                // player.
                seriesCover.value?.let {
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            if (!pipState.isInPipMode) {
                PlayerTopBar(2)
            }
            // The bottom mask sits above the navigation-bar inset and appears only when the screen
            // is not immersive and the controls report not playing.
            if (!immerseState.isImmerse && !videoPlayer.isPlaying()) {
                Box(
                    Modifier
                        .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                        .height(80.dp)
                        .fillMaxWidth()
                        .background(colorResource(R.color.player_bottom_mask))
                        .align(Alignment.BottomCenter)
                        .pvPlayerTouchArea()
                )
            }
        }
        if (!immerseState.isImmerse) {
            PlayerTopBar(1)
        }
        if (!pipState.isInPipMode) {
            // Info and interaction show only when the screen is not immersive, the player is
            // paused and no seek is in progress.
            AnimatedVisibility(
                visible = !immerseState.isImmerse &&
                    !videoPlayer.isPlaying() &&
                    !sliderDragState.isSeeking,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(
                    Modifier.fillMaxSize()
                ) {
                    LordeRexPlayerInfo(
                        seriesItem,
                        viewModel,
                        {
                            // The introduction click hides the unlock dialog, passes 0 to
                            // setPlaybackSpeed and shows the reward dialog, in that order.
                            viewModel.setUnlockDialogVisible(false)
                            viewModel.setPlaybackSpeed(0)
                            viewModel.setRewardDialogVisible(true)
                        }
                    )
                    LordeRexPlayerInteraction(
                        seriesItem,
                        viewModel,
                        isCurrentPage
                    )
                }
            }
        }
        // The progress area exists only on the current page once the series has loaded.
        if (!viewModel.isLoadingSeries() && isCurrentPage) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            ) {
                // The bar is drawn when the screen is not immersive, or while playing or
                // buffering. Each drag is reported and re-schedules immersion.
                if (!immerseState.isImmerse ||
                    videoPlayer.isPlaying() ||
                    videoPlayer.isBuffering
                ) {
                    playerViewProgressBar(VolcScene.mapScene(1), sliderDragState, videoPlayer) { progress ->
                        onRecomposeCheck(viewModel, decorView, seriesItem, immerseState, progress)
                    }
                }
                AnimatedVisibility(
                    visible = videoPlayer.isPlaying(),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 84.dp)
                        .padding(horizontal = 28.dp, vertical = 18.dp),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    Box { LongPressedTip() }
                }
            }
        }
        // Debug panel: download speed, playback speed, quality and subtitle switches.
        if (DebugConfig.enabled && !pipState.isInPipMode) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 90.dp)
                    .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            ) {
                if (isCurrentPage) {
                    DebugPlayerInfo(seriesItem)
                }
                Row {
                    Text(
                        text = formatByteSize(remainingSeries.value) + "/s  ",
                        color = themeColors().textPrimary,
                        style = themeTypography().caption
                    )
                    // A pending quality switch shows "current->selected"; once both match, only
                    // the rate is shown.
                    if (selectedTrack.value != currentTrack.value) {
                        Text(
                            text = "${currentTrack.value?.getQuality()?.getQualityDesc()}" +
                                "->${selectedTrack.value?.getQuality()?.getQualityDesc()}",
                            color = themeColors().textPrimary,
                            style = themeTypography().caption
                        )
                    }
                }
                Row {
                    // Speed buttons highlight the entry equal to the model's ratio. The comparison
                    // is exact, but it matches because the same literal values are set through
                    // syncSpeed.
                    val speeds = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
                    for (speed in speeds) {
                        ClickableBox(
                            onClick = {
                                syncSpeed(videoPlayer, viewModel, speed)
                            }
                        ) {
                            val speedText = "${speed}x"
                            val textColor = if (viewModel.getProgressRatio() == speed) {
                                themeColors().textPrimary
                            } else {
                                themeColors().textDisabled
                            }
                            Text(
                                text = speedText,
                                color = textColor,
                                style = themeTypography().caption
                            )
                        }
                    }
                }
                if (videoTracks.value.isNotEmpty()) {
                    Row {
                        for (track in videoTracks.value) {
                            ClickableBox(
                                onClick = {
                                    onQualitySelected(viewModel, track)
                                }
                            ) {
                                val qualityDesc = track.getQuality()?.getQualityDesc() ?: "\u672a\u77e5"
                                // Unselected entries are dimmed. The selected entry uses the
                                // accent colour while the player has not switched to it yet, and
                                // the primary colour once it is current.
                                val color = when {
                                    selectedTrack.value != track -> {
                                        themeColors().textDisabled
                                    }
                                    selectedTrack.value != currentTrack.value -> {
                                        themeColors().accent
                                    }
                                    else -> {
                                        themeColors().textPrimary
                                    }
                                }
                                Text(
                                    text = qualityDesc,
                                    color = color,
                                    style = themeTypography().caption
                                )
                            }
                        }
                    }
                }
                if (mediaSubtitles.value.isNotEmpty()) {
                    Row {
                        for (subtitle in mediaSubtitles.value) {
                            ClickableBox(
                                onClick = {
                                    onSubtitleSelected(viewModel, seriesItem, subtitle)
                                }
                            ) {
                                Text(
                                    text = subtitle.getLanguage(),
                                    color = when {
                                        // Same colour rules as the quality row: dimmed when
                                        // unselected, accent while switching, primary once
                                        // current.
                                        selectedSubtitle.value != subtitle -> {
                                            themeColors().textDisabled
                                        }
                                        selectedSubtitle.value != currentSubtitle.value -> {
                                            themeColors().accent
                                        }
                                        else -> {
                                            themeColors().textPrimary
                                        }
                                    },
                                    style = themeTypography().caption
                                )
                            }
                        }
                    }
                }
            }
        }
        if (
            DebugConfig.enabled &&
            pipState.isInPipMode
        ) {
            // In picture-in-picture the debug build shows only position and duration at the top
            // end.
            Text(
                text = formatDuration(videoPlayer.currentPosition) +
                    "/" +
                    formatDuration(videoPlayer.duration),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top)),
                color = themeColors().textPrimary,
                style = themeTypography().caption
            )
        }
        // The bottom bar is only composed outside picture-in-picture, outside immersive mode, and
        // while no seek is in progress.
        if (
            !pipState.isInPipMode &&
            !immerseState.isImmerse &&
            !sliderDragState.isSeeking
        ) {
            Row(
                Modifier
                    .background(themeColors().barBackground)
                    .padding(horizontal = 4.dp)
                    .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                    .height(53.dp)
                    .fillMaxWidth()
                    .align(Alignment.BottomEnd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (viewModel.isVipUnlocked()) {
                    Row(
                        Modifier
                            .noRippleClickable(
                                onClick = {
                                    handleDownloadClick(
                                        viewModel,
                                        decorView,
                                        seriesItem,
                                        immerseState,
                                        context,
                                        coroutineScope,
                                        lifecycleOwner,
                                        pipState
                                    )
                                }
                            )
                            .padding(
                                horizontal = 12.dp,
                                vertical = 7.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_bottom_entry),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = stringResource(R.string.bottom_entry),
                            color = themeColors().textHighlight,
                            style = themeTypography().label
                        )
                    }
                }
                // The weighted empty box pushes the CC, speed and quality entries to the end of
                // the bar.
                Box(
                    Modifier.weight(1f)
                )
                if (viewModel.getSubtitleList().isNotEmpty()) {
                    Row(
                        Modifier
                            .noRippleClickable(
                                onClick = {
                                    showSubtitleMenu(viewModel, decorView, seriesItem, immerseState)
                                }
                            )
                            .padding(
                                horizontal = 12.dp,
                                vertical = 7.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_subtitle),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = "CC",
                            color = themeColors().textSecondary,
                            style = themeTypography().label
                        )
                    }
                }
                // The speed entry depends on isAutoRenew(); its label is the ratio followed by
                // "X", for example "1.5X".
                if (viewModel.isAutoRenew()) {
                    Row(
                        Modifier
                            .noRippleClickable(
                                onClick = {
                                    showSpeedMenu(viewModel, decorView, seriesItem, immerseState)
                                }
                            )
                            .padding(
                                horizontal = 12.dp,
                                vertical = 7.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_speed),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = "${viewModel.getProgressRatio()}X",
                            color = themeColors().textSecondary,
                            style = themeTypography().label
                        )
                    }
                }
                // The quality entry needs more than one quality. Its label is the tip text in
                // automatic mode (0) and qualityLabel of the chosen resolution otherwise.
                if (viewModel.getQualityList().size > 1) {
                    Row(
                        Modifier
                            .noRippleClickable(
                                onClick = {
                                    showQualityMenu(viewModel, decorView, seriesItem, immerseState)
                                }
                            )
                            .padding(
                                horizontal = 12.dp,
                                vertical = 7.dp
                            ),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_quality),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = if (viewModel.getPlayedEpisodeCount() == 0) {
                                viewModel.getTipText()
                            } else {
                                qualityLabel(viewModel.getPlayedEpisodeCount())
                            },
                            color = themeColors().textSecondary,
                            style = themeTypography().label
                        )
                    }
                }
            }
        }
        // The top quality toast is composed only outside picture-in-picture and when a fixed
        // resolution is chosen.
        if (!pipState.isInPipMode && viewModel.getPlayedEpisodeCount() != 0) {
            QualityTopToast(viewModel.getPageTracker())
        }
    }
}
