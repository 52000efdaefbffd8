package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.resource.component.ErrorBox
import com.torbedor.read.welriria.business.resource.component.EvaStateBox
import com.torbedor.read.welriria.business.resource.component.LoadingBox
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.abGroup
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.LocalPictureInPictureState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PictureInPictureState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.NotificationAuthorizationDialog
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvSeriesDetailDialogFragment
import entry.WelfareEntryService
import episode.EpisodeItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import app.request.LordeRexOption
import permission.PermissionService
import permissionconfig.notificationPermission
import playerui.PlayerEpisodeInfo
import theme.PlayerThemeBox
import tracker.pageContext
import tracker.pageTracker
import tracker.sendEvent
import unlock.UnlockService
import welfare.WelfareService

private val scrimColor = Color(0x59000000)

private val translucentWhite = Color(0xD9FFFFFF)

/**
 * The ViewModel is keyed by seriesId, so each series gets its own instance. The factory is
 * remembered per seriesId so it is not rebuilt on every recomposition.
 */
@Composable
fun LordeRexPlayerScene(
    option: LordeRexOption,
    model: PvLordeRexPlayerViewModel = viewModel(
        key = option.seriesId,
        factory = remember(option.seriesId) {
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
    // Any episode of 0 or below falls back to 1. The pager is zero-based, so episode 5 opens page
    // 4.
    val startEpisode = option.episode.takeIf { it > 0 } ?: 1
    val loadState = model.loadState
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    val immerseState = rememberPlayerImmerseState()

    val pagerState = rememberPagerState(initialPage = startEpisode - 1) { pageCount(model) }
    val menuDialogVisible = remember { mutableStateOf(true) }

    LaunchedEffect(pagerState) {
        // settledPage changes only once a scroll comes to rest, so swipes that pass through pages
        // do not count as settling. Repeats of the same episode are dropped, and collectLatest
        // cancels an unfinished handler when a newer episode settles.
        snapshotFlow { pagerState.settledPage }
            .mapNotNull { page -> settledEpisode(model, page) }
            .distinctUntilChanged()
            .collectLatest { episode -> onEpisodeSettled(model, episode) }
    }

    // This runs on every change of needRestartUpdate. When the host is not
    // PvLordeRexEpisodesComposeActivity, the value is only logged.
    LaunchedEffect(model.needRestartUpdate) {
        PvLOG.info(
            "eva_player",
            "\u3010onNewIntent\u3011\u662f\u5426\u9700\u8981\u91cd\u65b0\u542f\u52a8\u66f4\u65b0 " + model.needRestartUpdate
        )
        (context as? PvLordeRexEpisodesComposeActivity)?.onRestartUpdateChanged(model.needRestartUpdate)
    }

    LaunchedEffect(Unit) {
        PictureInPictureState.eventFlow().collect { event ->
            onPictureInPictureEvent(
                event, immerseState, lifecycleOwner, model, view, context,
                coroutineScope, pagerState, pipState
            )
        }
    }

    // This reruns whenever the loaded range changes. It reads currentPage at that moment, not as
    // the user keeps scrolling.
    LaunchedEffect(model.loadedStart, model.loadedEnd) {
        val currentPage = pagerState.currentPage
        val nextEpisode = model.itemAt(currentPage + 1) as? EpisodeItem
        if (nextEpisode != null) {
            StrategyManager.instance().removePreRenderEngine(nextEpisode.mediaSource.mediaId)
        }
        // Preload the previous, current and next two episodes that have a play url
        VolcEngineStrategy.setMediaSourcesAsync {
            // Offsets 0..3 map to pages currentPage-1 through currentPage+2. For example, current
            // page 3 gives pages 2, 3, 4 and 5. A page that is not an EpisodeItem, or whose
            // playUrl is empty, is left out, so the list can hold fewer than four sources.
            List(4) { offset ->
                (model.itemAt(currentPage + offset - 1) as? EpisodeItem)
                    ?.takeIf { it.playUrl.isNotEmpty() }
                    ?.mediaSource
            }.filterNotNull()
        }
    }

    // updateImmerse runs before distinctUntilChanged, so it sees every emission, including
    // repeats. Syncing and the playable-page handling run only when the snapshot actually changes.
    // toMap() hands the combine a separate map, so later writes to pageStates do not alter an
    // emitted value.
    LaunchedEffect(pagerState, model.pageStates) {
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
        // This only fires when no episode was requested (episode == 0) and the loaded series
        // differs from the one passed in. The played episode is capped at 30 and made zero-based:
        // playedEpisode 45 gives page 29, and 1 gives page 0.
        if (series != null && option.episode == 0 && series != option.series) {
            scrollToEpisode(
                pagerState,
                "\u81ea\u52a8\u8df3\u8f6c\u5230\u64ad\u653e\u8fdb\u5ea6",
                series.playedEpisode.coerceAtMost(30) - 1
            )
        }
    }

    LaunchedEffect(Unit) {
        UnlockService.getInstance()?.unlockEvents()?.let { unlockEvents ->
            unlockEvents
                .distinctUntilChanged()
                .filter { unlock -> isCurrentSeriesUnlock(unlock, option, model) }
                .collectLatest { unlock -> onSeriesUnlocked(model, unlock) }
        }
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        onSceneResume(model, pagerState, view, lifecycleOwner, pipState)
    }

    DisposableEffect(Unit) {
        disposeScene(this)
    }

    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        onScenePause(model)
    }

    PlayerImmerseEffect(model)

    val showNotificationDialog = remember { mutableStateOf(false) }
    // A missing service counts as false for both flags.
    val isTaskCompleted = WelfareService.getInstance()?.isTaskCompleted() == true
    val hasPermission = PermissionService.getInstance()?.hasPermission(notificationPermission()) == true
    // remember has no keys, so this is computed once when the scene first composes. It captures
    // isTaskCompleted and hasPermission as they were then, even though those two vals are read
    // again on every recomposition.
    val showRetainDialog = remember {
        val test = PvABTest.PlayerExitRetainAuthDialog
        val ab = abGroup(test)
        val remember = PvLordeRexPlayerViewModel.PvIxdaTraRemember
        val shownIn24h = remember.hasShownNotificationAuthDialogIn24h()
        Log.e(
            "PvWelfareRepo",
            "shouldShowNotificationDialog1 ab:$ab,isTaskCompleted:$isTaskCompleted,hasPermission:$hasPermission" +
                ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():$shownIn24h"
        )
        mutableStateOf(
            abGroup(test) == "1" && !isTaskCompleted && !hasPermission &&
                !remember.hasShownNotificationAuthDialogIn24h()
        )
    }

    if (showNotificationDialog.value) {
        NotificationAuthorizationDialog(
            { onNotificationDialogDismiss(showNotificationDialog) },
            {
                onNotificationDialogConfirm(
                    view, model, menuDialogVisible, pagerState, isTaskCompleted,
                    hasPermission, showRetainDialog, showNotificationDialog
                )
            },
            pageContext(view)
        )
    }

    // Checking the notification dialog and refreshing the retain flag are separate resume effects,
    // each registered on its own observer.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        checkNotificationDialog(
            showNotificationDialog, model, menuDialogVisible, pagerState,
            isTaskCompleted, hasPermission, showRetainDialog
        )
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        refreshRetainDialog(isTaskCompleted, hasPermission, showRetainDialog)
    }

    BackHandler {
        onBackPress(
            context, isTaskCompleted, hasPermission, model, option, view,
            showRetainDialog, showNotificationDialog
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        PlayerThemeBox {
            EvaStateBox(
                loadState,
                pagerState.pageCount == 0,
                true,
                onRetry = {
                    model.reload(
                        option.seriesId,
                        option.episode,
                        "\u64ad\u653e\u9875\u9762\u52a0\u8f7d\u5931\u8d25\uff0c\u7528\u6237\u70b9\u51fb\u91cd\u8bd5"
                    )
                }
            ) {
                LordeRexPlayerPager(model, pagerState, immerseState, pipState, coroutineScope)
            }
        }

        val unlockInfo = model.unlockInfo
        val currentUnlock = model.itemAt(pagerState.currentPage) as? EpisodeItem

        // The mask shows only when every condition holds: the current page is an episode,
        // picture-in-picture is off, the mask was not dismissed, the locked episode matches the
        // current one, and needUnlock is set.
        if (currentUnlock != null && !pipState.isInPictureInPicture && !model.isUnlockDismissed && unlockInfo != null) {
            val lockedEpisode = unlockInfo.episode
            if (lockedEpisode != null && lockedEpisode.isSameEpisode(currentUnlock) && model.needUnlock) {
                UnlockMask(model, pagerState, menuDialogVisible) {
                    UnlockMaskContent(immerseState, currentUnlock, model)
                }
            }
        }

        // Overlays are hidden in picture-in-picture mode
        if (!pipState.isInPictureInPicture) {
            PlayerToolBar(model)

            if (!model.isScreenLocked) {
                val showWelfareFloat = WelfareEntryService.getInstance()?.findEntry(
                    97,
                    3,
                    "\u64ad\u653e\u5668\u60ac\u6d6e\u7a97-\u798f\u5229\u9875\u770b\u5267"
                ) != null && !model.isWelfareFloatDismissed && model.canShowWelfareFloat

                // FloatAd and the welfare float are mutually exclusive. When the welfare entry is
                // absent, dismissed or not allowed, the ad shows instead.
                if (!showWelfareFloat) {
                    FloatAd(model)
                }
                if (showWelfareFloat) {
                    WelfareFloat(model)
                }
            }

            val barrage = model.barrage
            barrage?.BarrageLayer(
                option.seriesId,
                !immerseState.isImmersed
            ) { item ->
                onBarrageClick(model, view, immerseState, item)
            }

            PlayerUnlockDialog(model)
            PlayerUnlockTip(model)
        }

        // The loading box appears only before the first frame. After that, buffering shows nothing
        // here, and the error box is checked only when the loading box is not shown.
        if (!model.hasFirstFrame && (model.isLoading || model.isBuffering)) {
            LoadingBox()
        } else if (model.isPlayError) {
            ErrorBox { onErrorBoxClick() }
        }

        if (!pipState.isInPictureInPicture) {
            val unlock = model.itemAt(pagerState.currentPage) as? EpisodeItem

            if (unlock != null) {
                // The expression reduces to !needUnlock || !showRetainDialog. Info is shown unless
                // an unlock is needed while the retain flag is set.
                PlayerEpisodeInfo(
                    unlock,
                    model,
                    !showRetainDialog.value && model.needUnlock || !model.needUnlock
                ) {
                    onEpisodeInfoClick(model, view, lifecycleOwner, unlock, option, context, pipState)
                }
            }

            PlayerEpisodeMenu(model, pagerState)

            SpeedMenuDialog(model) { dismissSpeedMenu(model) }
            SubtitleMenuDialog(model) { dismissSubtitleMenu(model) }
            QualityMenuDialog(model) { dismissQualityMenu(model) }
            MoreMenuDialog(model) { dismissMoreMenu(model) }
            DownloadSelectionDialog(model) { dismissDownloadSelection(model) }

            val activity = context as? FragmentActivity
            // This reruns on each toggle of showSeriesDetail. When the host is not a
            // FragmentActivity, neither show nor dismiss happens.
            LaunchedEffect(model.showSeriesDetail) {
                if (model.showSeriesDetail && activity != null) {
                    PvSeriesDetailDialogFragment.show(
                        activity.supportFragmentManager,
                        model,
                        pagerState
                    ) {
                        pageContext(view)?.let { pageTracker(it) }
                            ?.sendEvent("__event_page_on_resume", null)
                    }
                } else if (!model.showSeriesDetail) {
                    if (activity != null) {
                        PvSeriesDetailDialogFragment.dismiss(activity.supportFragmentManager)
                    }
                }
            }

            VipStateUI(model)
        }
    }
}
