package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.ActivityStack
import app.AppLaunchInfo
import app.ToastUtil
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageManager
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import app.unlock.LordeRexEpisodeVodUI
import guide.GuideToufangSubscribeScope
import home.HomeRouter
import app.flowstate.ImmerseState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.request.LordeRexOption
import res.Strings
import scene.DeepLinkBackAction
import scene.SceneCache
import subscribe.SubscribeTrackParams
import app.track.Trackable
import track.findFirstPageTrack
import track.getViewTrack
import track.trackWithFlags
import util.AppStateUtil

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
    val ab = getCurrentValue(PvABTest.PlayerExitRetainAuthDialog)
    val unlock = viewModel.isUnlocked
    val remember = PvLordeRexPlayerViewModel.PvIxdaTraRemember
    PvLOG.logDebug(
        "PvWelfareRepo",
        "ab:" + ab + ",isTaskCompleted:" + isTaskCompleted + ",hasPermission:" + hasPermission + ",unlock:" + unlock +
            ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():" +
            remember.hasShownNotificationAuthDialogIn24h()
    )
    // The retention dialog path runs only when the dialog flag is enabled and the episode is
    // unlocked. It records the show for the 24-hour check, but it does not leave the player, and
    // onPlayerExit is not called.
    if (isEnabledFlag(authDialogState) && viewModel.isUnlocked) {
        remember.markNotificationAuthDialogShown()
        updateFlag(authDialogShownState, true)
        checkNotificationDialog(isTaskCompleted, hasPermission, authDialogState)
    } else {
        if (option.isOpenPlayByDeepLink()) {
            DeepLinkBackAction(option.sourceId ?: "", option.sourceType).execute(true)
            // A pending language switch resets home. Otherwise, with exactly two activities in the
            // stack, only the player is finished. In all other cases the main tab opens on the
            // store tab.
            if (LanguageManager.isLanguageSwitchPending()) {
                HomeRouter.get()?.reset()
                viewModel.viewModelScope.launch {
                }
            } else if (ActivityStack.activities.size == 2) {
                (context as? Activity)?.finish()
            } else {
                val provider = PvIMainTabProvider.get()
                if (provider != null) {
                    val application = AppLaunchInfo.getContext()
                    provider.openMainTab(application, PvIMainTabProvider.PvTab.MainStore.index)
                }
            }
        } else if (option.isOpenPlayByPush()) {
            val provider = PvIMainTabProvider.get()
            if (provider != null) {
                val application = AppLaunchInfo.getContext()
                provider.openMainTab(application)
            }
        } else {
            (context as? PvLordeRexEpisodesComposeActivity)?.setPlayedCount(viewModel.playedEpisodes.size)
            (context as? Activity)?.finish()
        }
        // Every exit path (deep link, push or plain finish) clears the cached scene entry and
        // reports onPlayerExit. The dialog branch above skips both.
        SceneCache.get().put(VolcScene.mapScene(1), "")
        val current = viewModel.currentItem
        viewModel.onPlayerExit(view, current as? LordeRexEpisodeVodUI)
    }
}

private fun onQualitySelected(viewModel: PvLordeRexPlayerViewModel, track: Track) {
    // A track without a quality switches with 0.
    viewModel.switchQuality(track.quality?.qualityRes ?: 0)
}

private fun GuideToufangSubscribeScope.setupGuideToufangSubscribe(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    immerseState: ImmerseState,
) {
    // These lambdas read the view model when invoked, so the values follow the episode current at
    // that time.
    trackParams { buildSubscribeTrackParams(viewModel) }
    pageTrack { getPageTrack(view) }
    isPlaying { isPlayerActive(viewModel) }
    onClose { closed -> onGuideClosed(immerseState, closed) }
    onShowChange { shown -> onGuideShowChange(viewModel, shown) }
    onSubscribeSuccess { showSubscribeSuccess(viewModel) }
    onCountDown { millis -> onRemainingTime(viewModel, millis) }
}

private fun onSubtitleSelected(
    viewModel: PvLordeRexPlayerViewModel,
    vodUi: LordeRexEpisodeVodUI,
    subtitle: Subtitle,
) {
    viewModel.switchSubtitle(vodUi.seriesId, subtitle.languageId)
}

private fun buildSubscribeTrackParams(viewModel: PvLordeRexPlayerViewModel): SubscribeTrackParams {
    // Uses the option stored for the current index, falling back to the player's base option.
    val option = viewModel.optionMap[viewModel.currentIndex] ?: viewModel.option
    val vodUi = viewModel.currentItem as? LordeRexEpisodeVodUI
    // Missing series or episode fields are sent as empty strings. chargeType is "0" for free and
    // "1" otherwise.
    return SubscribeTrackParams(
        option.seriesId,
        vodUi?.series?.name ?: "",
        vodUi?.episode?.episodeId ?: "",
        vodUi?.episodeOrder.toString(),
        vodUi?.episode?.episodeName ?: "",
        vodUi?.episodeOrder.toString(),
        "play_release",
        chargeType = if (viewModel.isFree) "0" else "1",
        fromDeepLink = option.isOpenPlayByDeepLink(),
    )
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
    showQualityMenuDialog(context, viewModel, track, view, scope, { isPlayerHidden(owner, pipController) }, false)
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
    // Only state 1 opens the download page directly. Any other value goes through the unlock flow.
    if (viewModel.downloadUnlockState == 1) {
        viewModel.setDownloadPageOpened(true)
        viewModel.openDownloadPage("\u8fdb\u5165\u4e0b\u8f7d\u98751", vodUi.seriesId, 0)
        immerseState.dismiss()
    } else {
        // When offline, only a toast is shown. Playback is not paused and no dialog opens.
        if (!AppStateUtil.isNetworkAvailable(context)) {
            ToastUtil.show(Strings.network_unavailable)
            return
        }
        // The unlock dialog is shown only from a PvActivityBase. For other contexts the click does
        // nothing more.
        if (context is PvActivityBase) {
            // Play is disabled and paused while the dialog is up. handleDownloadUnlockResult turns
            // it back on.
            viewModel.currentPlayer?.setPlayEnabled(false)
            viewModel.currentPlayer?.controller?.pausePlayback()
            showPlayerUnlockDialog(context, viewModel, vodUi, "play_download", view, scope) { unlocked ->
                handleDownloadUnlockResult(viewModel, view, vodUi, immerseState, owner, pipController, unlocked)
            }
        }
    }
}

private fun getPageTrack(view: View): Trackable? {
    return view.getViewTrack()
}

private fun isPlayerHidden(owner: LifecycleOwner, pipController: PipController): Boolean {
    // The player counts as hidden while the app is in the background or in picture-in-picture.
    return AppStateUtil.isInBackground(owner) || pipController.isInPip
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
    // The order matters. Unlock state is refreshed and the player is rebound before play is
    // re-enabled. If the unlock succeeded, playback stays paused while the download page opens.
    // Otherwise it resumes.
    viewModel.refreshUnlockState()
    val viewTrack = view.getViewTrack()
    if (viewTrack != null) {
        val pageTrack = viewTrack.findFirstPageTrack()
        if (pageTrack != null) {
            // The unlock dialog covered the page, so a resume event is tracked on the first page
            // track, if there is one.
            pageTrack.trackWithFlags("__event_page_on_resume", null)
        }
    }
    viewModel.bindPlayer(view, vodUi) { isPlayerHiddenOnResume(owner, pipController) }
    viewModel.currentPlayer?.setPlayEnabled(true)
    if (unlocked) {
        viewModel.setDownloadPageOpened(true)
        viewModel.openDownloadPage("\u8fdb\u5165\u4e0b\u8f7d\u98752", vodUi.seriesId, 0)
        immerseState.dismiss()
    } else {
        viewModel.currentPlayer?.controller?.startPlayback()
    }
}

private fun isPlayerActive(viewModel: PvLordeRexPlayerViewModel): Boolean {
    val player = viewModel.currentPlayer?.controller?.player()
    // Preparing counts as active, so a player that is still starting up is treated like one that
    // is playing.
    return player != null && (player.isPlaying() || player.isPreparing())
}

// Mirrors the layer horizontally for right-to-left languages
private fun GraphicsLayerScope.mirrorForRtl() {
    // A negative scaleX flips the layer around its transform origin, which by default is the
    // centre.
    scaleX = if (LanguageManager.isRtl()) -1.0f else 1.0f
}

private fun isPlayerHiddenOnResume(owner: LifecycleOwner, pipController: PipController): Boolean {
    return AppStateUtil.isInBackground(owner) || pipController.isInPip
}

private fun onGuideClosed(immerseState: ImmerseState, closed: Boolean) {
    // Only a close reported as true dismisses the immerse state.
    if (closed) {
        immerseState.dismiss()
    }
}

private fun handleMenuClick(
    viewModel: PvLordeRexPlayerViewModel,
    view: View,
    vodUi: LordeRexEpisodeVodUI,
    immerseState: ImmerseState,
) {
    viewModel.setMenuOpened(true)
    viewModel.onMenuClick(view, vodUi)
    immerseState.dismiss()
}

// Pauses playback while the guide is shown and resumes it once the guide is gone
private fun onGuideShowChange(viewModel: PvLordeRexPlayerViewModel, shown: Boolean) {
    // Play enabling and pause/start are always switched together, so showing and hiding the guide
    // stay symmetric.
    if (shown) {
        viewModel.currentPlayer?.setPlayEnabled(false)
        viewModel.currentPlayer?.controller?.pausePlayback()
    } else {
        viewModel.currentPlayer?.setPlayEnabled(true)
        viewModel.currentPlayer?.controller?.startPlayback()
    }
}
