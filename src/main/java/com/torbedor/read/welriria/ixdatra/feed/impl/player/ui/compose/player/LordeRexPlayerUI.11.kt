package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.business.resource.component.EvaErrorBox
import com.torbedor.read.welriria.business.resource.component.EvaLoadingBox
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.DebugPlayerInfo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodeCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerSeekBar
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerTopBar
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerTopMask
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.formatByteSize
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.formatDuration
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.pvPlayerTouchArea
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.rememberPvPlayerState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.rememberPvSliderState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.LocalPictureInPictureState
import config.DebugConfig
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.flow.r
import kotlinx.coroutines.flow.t
import pip.PipParams
import playerui.show
import theme.R
import theme.themeColors
import theme.themeTypography
import playtime.PvDurationTracker
import ui.ClickableBox
import ui.noRippleClickable
import app.density.ViewUtils

private val translucentWhite = Color(0xD9FFFFFF)

/**
 * One page of the short-series pager: the episode video with its cover, the overlays, the
 * bottom bar with the subtitle, speed and quality menus, and the effects that keep the player
 * in step with the page.
 */
@Composable
private fun LordeRexItem(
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
    val videoPlayer = rememberPvPlayerState {
        createPlayerView(viewModel, page, context, seriesItem)
    }
    val sliderDragState = rememberPvSliderState()
    val videoReady = remember { mutableStateOf(false) }
    val immerseState = getImmerseState()
    val currentTrack = remember { mutableStateOf<Track?>(null) }
    val playDurationTracker = remember {
        // The tracker passes duration, remaining time and progress ratio to reportPlayStay along
        // with the current track.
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
    val pageLoadFailed = remember { mutableStateOf(false) }
    val pageLoading = remember { mutableStateOf(false) }
    val videoTracks = remember { mutableStateOf(seriesItem.getTracks()) }
    val selectedTrack = remember { mutableStateOf<Track?>(null) }
    // -1 is shown until the flow first emits.
    val remainingSeries = viewModel.getRemainTimeFlow().collectAsState(-1L)
    // A null subtitle list is treated as empty.
    val mediaSubtitles = remember { mutableStateOf(seriesItem.getMediaSource().getSubtitles() ?: emptyList()) }
    val currentSubtitle = remember { mutableStateOf<Subtitle?>(null) }
    val selectedSubtitle = remember { mutableStateOf<Subtitle?>(null) }
    val seriesCover = remember { mutableStateOf<ImageBitmap?>(null) }
    // This re-applies the playback speed whenever the ratio from the view model changes. If the
    // player is not created yet, nothing happens and the speed is not applied again until the
    // ratio changes.
    LaunchedEffect(viewModel.getProgressRatio()) {
        videoPlayer.controller.player()?.setSpeed(viewModel.getProgressRatio())
    }
    // This shares its key with the next effect, so both run together. Subtitles are turned off
    // only while isFirstEpisode reports true.
    LaunchedEffect(viewModel.getTotalEpisodes()) {
        videoPlayer.controller.player()?.setSubtitleEnabled(
            !viewModel.isFirstEpisode()
        )
    }
    // The value from getTotalEpisodes is used here as a subtitle language id. Only a value above 0
    // picks a subtitle, and only if the media lists one with that id. Otherwise the player keeps
    // its current subtitle.
    LaunchedEffect(viewModel.getTotalEpisodes()) {
        val languageId = viewModel.getTotalEpisodes()
        if (languageId > 0) {
            // This local holds a Subtitle and shadows the outer selectedTrack state within this
            // block.
            val selectedTrack = mediaSubtitles.value.firstOrNull { it.getLanguageId() == languageId }
            if (selectedTrack != null) {
                videoPlayer.controller.player()?.selectSubtitle(selectedTrack)
            }
        }
    }
    // The value from getPlayedEpisodeCount is compared with getQualityRes, so above 0 it is a
    // pinned quality and 0 or below means automatic quality.
    LaunchedEffect(viewModel.getPlayedEpisodeCount()) {
        val currentQuality = viewModel.getPlayedEpisodeCount()
        if (currentQuality > 0) {
            // The switched toast is shown here only when the playing track already has the pinned
            // quality and the tracker is visible. Otherwise it waits for the track effect further
            // down.
            if (
                currentTrack.value?.getQuality()?.getQualityRes() == currentQuality &&
                viewModel.getPageTracker().isVisible()
            ) {
                viewModel.getPageTracker().show(ViewUtils.formatString(R.string.quality_switched))
            }
            val selectedTrack = videoTracks.value.firstOrNull {
                it.getQuality()?.getQualityRes() == currentQuality
            }
            if (selectedTrack != null) {
                // A failure from the player while switching tracks is swallowed, and the pinned
                // value is still passed to setUnlockTurns.
                runCatching {
                    videoPlayer.controller.player()?.selectTrack(
                        1,
                        selectedTrack
                    )
                }
            }
            viewModel.setUnlockTurns(currentQuality)
        } else {
            // In automatic mode the player picks the track itself and any quality toast is hidden.
            videoPlayer.controller.player()?.selectTrackAuto()
            viewModel.getPageTracker().hide()
        }
    }
    // This runs only for the current page. It refreshes the automatic label from the track that is
    // actually playing: a description "720p" gives "Auto (720p)", and a null or empty description
    // gives "Auto".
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
            // While no quality is pinned, the stored value follows the quality of the playing
            // track.
            if (viewModel.getPlayedEpisodeCount() == 0) {
                currentTrack.value?.getQuality()?.let {
                    viewModel.setUnlockTurns(it.getQualityRes())
                }
            }
            // When the player reaches the pinned quality, the toast switches to the switched
            // message. In automatic mode a visible toast is hidden.
            if (viewModel.getPageTracker().isVisible()) {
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
    LaunchedEffect(pipState.isInPipMode()) {
        if (!pipState.isInPipMode()) {
            seriesCover.value = null
        }
    }
    // Keyed on seriesItem, so a new item disposes the old binding before binding again.
    // bindSeriesItem returns the dispose result.
    DisposableEffect(seriesItem) {
        bindSeriesItem(videoPlayer, seriesItem, page, viewModel)
    }
    // This runs after every successful recomposition, so playback is synced against the latest
    // page and PiP state each time.
    SideEffect {
        syncPlayback(isCurrentPage, viewModel, page, seriesItem, playDurationTracker, pipState, context, videoPlayer)
    }
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        onPageCreated(videoPlayer)
    }
    // onPageResumed returns the pause-or-dispose result, so its cleanup runs on pause as well as
    // when the page leaves composition.
    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle) {
        onPageResumed(videoPlayer, playDurationTracker)
    }
    // Immersive mode follows the slider, on while seeking and off when seeking ends.
    LaunchedEffect(sliderDragState) {
        snapshotFlow { sliderDragState.isSeeking() }.r().t(1).collect { isSeeking ->
            immerseState.setImmerse(isSeeking)
        }
    }
    // Any stop of playback, whatever its cause, is recorded as a user pause.
    LaunchedEffect(videoPlayer) {
        snapshotFlow { videoPlayer.isPlaying() }.collect { isPlaying ->
            viewModel.setUserPaused(!isPlaying)
        }
    }
    // Only the current page reacts. Resuming starts playback only if the player exists and reports
    // paused, so a player that is stopped or missing is left alone.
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
    // A load failure on the current page enters picture-in-picture with a fixed title and the
    // remote actions built with false.
    LaunchedEffect(pageLoadFailed.value) {
        if (isCurrentPage && pageLoadFailed.value) {
            pipState.enterPipMode(
                PipParams("\u64ad\u653e\u9519\u8bef", buildRemoteActions(context, false))
            )
        }
    }
    // When any of these holds, the overlays, error box and loading box are not drawn. This
    // includes an item with no play URL.
    val hidePlayer = viewModel.isLoadingSeries() ||
        viewModel.isPlaying() ||
        viewModel.isRewardPending() ||
        seriesItem.getPlayUrl().isEmpty()
    SideEffect {
        syncSeriesState(hidePlayer, context, isCurrentPage, viewModel)
    }
    val density = LocalDensity.current
    val navigationBarsHeight = with(density) {
        WindowInsets.navigationBars.getBottom(density).toDp()
    }
    // Room for the bottom bar, which is not drawn in picture-in-picture mode.
    val bottomPlaceholderHeight = if (pipState.isInPipMode()) {
        0.dp
    } else {
        53.dp + navigationBarsHeight
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Box(
                Modifier.fillMaxWidth().weight(1f)
            ) {
                // A completed series shows its whole cover (Fit), otherwise the cover fills the
                // area and is cropped.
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
        // This is called during composition, so every recomposition of a non-current page stops
        // its playback again.
        if (!isCurrentPage) {
            videoPlayer.controller.stopPlayback()
        }
        if (isCurrentPage && !hidePlayer) {
            if (pageLoadFailed.value) {
                if (!pipState.isInPipMode()) {
                    EvaErrorBox(
                        onRetry = {
                            retryLoad(coroutineScope, pageLoadFailed, pageLoading, viewModel, seriesItem)
                        }
                    )
                }
            } else if (!pageLoading.value) {
                // This is remembered only inside this branch. Leaving it for the loading or error
                // state drops the value, and it starts again at page - 1.
                val playerIndex = remember { mutableIntStateOf(page - 1) }
                playerOverlay(
                    videoPlayer,
                    seriesItem,
                    viewModel
                ) { event ->
                    onPlayerEvent(
                        event,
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
                        videoReady
                    )
                }
            } else {
                EvaLoadingBox()
            }
            // The cover is drawn over the player while in picture-in-picture. It stays null until
            // captured and is cleared on leaving that mode.
            if (pipState.isInPipMode()) {
                seriesCover.value?.let {
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            if (!pipState.isInPipMode()) {
                PlayerTopMask()
            }
            // An 80dp dark mask sits above the navigation bar, shown only while paused and not
            // immersive.
            if (!immerseState.isImmerse() && !videoPlayer.isPlaying()) {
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
        // This sits outside the current-page check, so every composed page draws the top bar while
        // not immersive.
        if (!immerseState.isImmerse()) {
            PlayerTopBar(1)
        }
        if (!pipState.isInPipMode()) {
            AnimatedVisibility(
                visible = !immerseState.isImmerse() &&
                    !videoPlayer.isPlaying() &&
                    !sliderDragState.isSeeking(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(
                    Modifier.fillMaxSize()
                ) {
                    renderPlayerOverlay(
                        seriesItem,
                        viewModel,
                        {
                            // Order: close the unlock dialog, set the speed to 0, then open the
                            // reward dialog.
                            viewModel.setUnlockDialogVisible(false)
                            viewModel.setPlaybackSpeed(0)
                            viewModel.setRewardDialogVisible(true)
                        }
                    )
                    renderBottomControls(
                        seriesItem,
                        viewModel,
                        isCurrentPage
                    )
                }
            }
        }
        // The seek area is drawn only on the current page and not while the series is loading.
        if (!viewModel.isLoadingSeries() && isCurrentPage) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            ) {
                // In immersive mode the seek bar stays only while playing or buffering.
                if (!immerseState.isImmerse() ||
                    videoPlayer.isPlaying() ||
                    videoPlayer.isBuffering
                ) {
                    PlayerSeekBar(VolcScene.mapScene(1), sliderDragState, videoPlayer) { progress ->
                        onSeekProgress(viewModel, decorView, seriesItem, immerseState, progress)
                    }
                }
                // The long-press tip fades in while the video is playing, 84dp above the bottom
                // bar area.
                AnimatedVisibility(
                    visible = videoPlayer.isPlaying(),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 84.dp)
                        .padding(horizontal = 28.dp, vertical = 18.dp),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    showLongPressedTip()
                }
            }
        }
        // Debug panel: download speed, playback speed, quality and subtitle switches.
        if (DebugConfig.enabled && !pipState.isInPipMode()) {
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
                    // While a requested track differs from the playing one, this shows
                    // "current->requested". A missing side prints "null".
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
                    // The selected speed is highlighted only when getProgressRatio equals it
                    // exactly as a Float.
                    val speeds = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
                    for (speed in speeds) {
                        ClickableBox(
                            onClick = {
                                selectSpeed(videoPlayer, viewModel, speed)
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
                                    selectTrack(viewModel, track)
                                }
                            ) {
                                val quality = track.getQuality()
                                // This is the fallback label for a track that has no quality.
                                val qualityDesc = quality?.getQualityDesc() ?: "\u672a\u77e5"
                                // Disabled means not requested. Accent means requested but not yet
                                // playing. Primary means requested and playing.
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
                                    selectSubtitle(viewModel, seriesItem, subtitle)
                                }
                            ) {
                                val language = subtitle.getLanguage()
                                Text(
                                    text = language,
                                    color = when {
                                        // The same colour rule as for tracks, applied to
                                        // subtitles.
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
        // In picture-in-picture the debug build shows position/duration under the top system bar.
        if (
            DebugConfig.enabled &&
            pipState.isInPipMode()
        ) {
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
        // The bottom bar is hidden in picture-in-picture, in immersive mode and while seeking. The
        // placeholder above keeps the video clear of it otherwise.
        if (
            !pipState.isInPipMode() &&
            !immerseState.isImmerse() &&
            !sliderDragState.isSeeking()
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
                // The entry shows only when isVipUnlocked reports true.
                if (viewModel.isVipUnlocked()) {
                    Row(
                        Modifier
                            .noRippleClickable(
                                onClick = {
                                    onBottomEntryClick(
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
                // This weighted box pushes the following entries to the end of the row.
                Box(
                    Modifier.weight(1f)
                )
                // The CC entry appears only if the view model lists subtitles.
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
                // The speed entry is gated by isAutoRenew, and its label shows the ratio with an
                // "X" suffix, e.g. 1.5 gives "1.5X".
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
                // The quality menu appears only when there is more than one quality to choose.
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
                        // In automatic mode (0) this shows the tip text, otherwise the label for
                        // the pinned quality.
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
        // The quality toast is shown only while a quality is pinned and not in picture-in-picture.
        if (!pipState.isInPipMode() && viewModel.getPlayedEpisodeCount() != 0) {
            QualityTopToast(viewModel.getPageTracker())
        }
    }
}
