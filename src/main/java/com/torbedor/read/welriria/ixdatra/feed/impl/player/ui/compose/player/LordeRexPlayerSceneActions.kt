package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import app.player.compose.PlayerControls
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback
import com.bytedance.playerkit.player.source.Track
import app.ctx.PendingScene
import app.flowstate.ImmerseState
import app.unlock.EpisodesEvent
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.gestures.detectTapGestures
import permission.PermissionManager
import playtime.PvDurationTracker

// What LordeRexPlayerScene does with its pager pages, picture-in-picture changes, player events
// and the notification dialog; the work itself is in the collectors of this package.

internal fun pageCount(model: PvLordeRexPlayerViewModel): Int = model.pageCount

/** The series and episode of a settled page; null when the page holds no episode. */
internal fun settledEpisode(model: PvLordeRexPlayerViewModel, page: Int): Pair<String, Int>? = model.getPageSeriesPair(page)

internal fun onEpisodeSettled(model: PvLordeRexPlayerViewModel, episode: Pair<String, Int>) = onSettledPageChanged(model, episode)

internal suspend fun onPictureInPictureEvent(
    event: Boolean, immerseState: ImmerseState, owner: LifecycleOwner, model: PvLordeRexPlayerViewModel, view: View,
    context: Context, scope: CoroutineScope, pagerState: PagerState, pip: PipController,
) = PipStateCollector(immerseState, owner, model, view, context, scope, pagerState, pip).emit(event)

/** The current page with what it holds now: a new episode or new play info makes a new snapshot. */
internal fun pageSnapshot(model: PvLordeRexPlayerViewModel, page: Int, states: Map<String, Any>): Pair<Int, Any?> =
    page to model.episodeKeys.getOrNull(page)?.let { states[it] }

internal suspend fun updateImmerse(immerseState: ImmerseState, snapshot: Pair<Int, Any?>) = LoadStateImmerseResetter(immerseState)(snapshot)

internal fun syncPageSnapshot(model: PvLordeRexPlayerViewModel, immerseState: ImmerseState, snapshot: Pair<Int, Any?>) {
    if (snapshot.second is LordeRexEpisodeVodUI) model.setCurrentVideoItem(snapshot.second)
}

internal fun playablePage(snapshot: Pair<Int, Any?>): Any? = snapshot.second

internal suspend fun onPlayablePage(
    item: Any, model: PvLordeRexPlayerViewModel, pip: PipController, owner: LifecycleOwner, view: View, startEpisode: Int,
    context: Context, pagerState: PagerState, scope: CoroutineScope, immerseState: ImmerseState,
) = LordeRexPageCollector(owner, pip, model, view, startEpisode, context, pagerState, scope, immerseState).emit(item)

internal fun onWatchTime(model: PvLordeRexPlayerViewModel, watchTime: Long) =
    PvLOG.logDebug("eva_player", "【时长】${model.currentSeriesId} 累计观看 $watchTime")

internal suspend fun onPlayerEvent(
    event: Any, immerseState: ImmerseState, model: PvLordeRexPlayerViewModel, pagerState: PagerState, context: Context,
    pip: PipController, view: View, scope: CoroutineScope, owner: LifecycleOwner,
) {
    if (event is EpisodesEvent) LordeRexPlayerSceneCollector(immerseState, model, pagerState, context, pip, view, scope, owner).emit(event)
}

internal fun onNotificationDialogDismiss(dialogState: MutableState<Boolean>) {
    dialogState.value = false
}

/** Opening notifications leaves for the system settings; the resume check then claims the reward. */
internal fun onNotificationDialogConfirm(
    view: View, model: PvLordeRexPlayerViewModel, rewardState: MutableState<Boolean>, pagerState: PagerState,
    isTaskCompleted: Boolean, hasPermission: Boolean, retainState: MutableState<Boolean>, dialogState: MutableState<Boolean>,
) {
    PendingScene.setScene("未解锁集退出挽留")
    PermissionManager.getInstance()?.openAppSettings()
}

internal fun onEpisodeInfoClick(
    model: PvLordeRexPlayerViewModel, view: View, owner: LifecycleOwner, episode: LordeRexEpisodeVodUI,
    option: app.request.LordeRexOption, context: Context, pip: PipController,
) {
    model.showSeriesDetail = true
}

@Composable
internal fun BoxScope.LordeRexPlayerPager(
    model: PvLordeRexPlayerViewModel, pagerState: PagerState, immerseState: ImmerseState, pip: PipController, scope: CoroutineScope,
) = with(PlayerContentRenderer(model, pagerState, immerseState, pip, scope)) { renderPlayerContent() }

/** The title and introduction of the current episode, hidden when [visible] is false. */
@Composable
internal fun BoxScope.PlayerEpisodeInfo(episode: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel, visible: Boolean, onClick: () -> Unit) {
    if (visible) LordeRexPlayerInfo(episode, model, onClick)
}

/** The CC entry opens the subtitle sheet and keeps the controls shown. */
internal fun showSubtitleMenu(model: PvLordeRexPlayerViewModel, view: View, episode: LordeRexEpisodeVodUI, immerseState: ImmerseState) {
    model.setPanelWindowShow(true)
    immerseState.cancelEnterImmerse()
}

/** The subtitle sheet: one row per subtitle language of the episode; a row switches to it. */
@Composable
internal fun BoxScope.SubtitleMenuDialog(model: PvLordeRexPlayerViewModel, onDismiss: () -> Unit) {
    if (!model.isPanelWindowShow()) return
    val view = LocalView.current
    val close = { model.clickCcWindowContent(view, "关闭"); onDismiss() }
    BackHandler { close() }
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable { close() })
    Column(
        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
            .background(Color(0xFF1E1E1E), RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .windowInsetsPadding(NavigationBarDefaults.windowInsets).padding(vertical = 12.dp)
    ) {
        model.getSubtitleList().forEach { subtitle ->
            Text(
                subtitle.language.orEmpty(), color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable {
                    model.switchSubtitle(model.currentSeriesId, subtitle.languageId)
                    model.clickCcWindowContent(view, subtitle.language.orEmpty())
                    onDismiss()
                }.padding(horizontal = 20.dp, vertical = 12.dp)
            )
        }
    }
}

/** The pager swallows upward drags while the next episodes are loading (see the suspend blockUpwardScroll). */
internal fun Modifier.blockUpwardScroll(viewModel: PvLordeRexPlayerViewModel, slop: Float): Modifier =
    pointerInput(viewModel) { awaitPointerEventScope { blockUpwardScroll(viewModel, slop) } }

/** One page of the player pager: the episode, recommendation, error or loading state of [page]. */
@Composable
internal fun PagerScope.PlayerPage(
    viewModel: PvLordeRexPlayerViewModel, pipController: PipController, pagerState: PagerState, scope: CoroutineScope, page: Int,
) = with(LordeRexPagerItem(viewModel, pagerState, pipController, scope)) { PageContent(page) }

internal fun getCurrentTrack(state: MutableState<Track?>): Track? = state.value
internal fun getCurrentTrack2(state: MutableState<Track?>): Track? = state.value
internal fun setCurrentTrack(state: MutableState<Track?>, track: Track?) { state.value = track }
internal fun setTrackState(state: MutableState<Track?>, track: Track?) { state.value = track }

/** Back on screen the stay time counts again while the episode plays; pause or leaving stops it. */
internal fun LifecycleResumePauseEffectScope.onPageResumed(player: PlayerControls, tracker: PvDurationTracker): LifecyclePauseOrDisposeEffectResult {
    if (player.isPlaying()) tracker.start("lifecycle resume")
    return PauseOrDisposeEffect(this, tracker)
}


/** The speed entry opens the speed sheet and keeps the controls shown. */
internal fun showSpeedMenu(model: PvLordeRexPlayerViewModel, view: View, episode: LordeRexEpisodeVodUI, immerseState: ImmerseState) {
    model.setSpeedSheetShown(true)
    model.clickPlayContentSpeed(view, episode)
    immerseState.cancelEnterImmerse()
}

/** The error box's retry: loads the episode again, showing loading meanwhile. */
internal fun retryLoad(scope: CoroutineScope, failed: MutableState<Boolean>, loading: MutableState<Boolean>, model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI) {
    failed.value = false
    loading.value = true
    scope.launch { retryPlayback(model, item, loading) }
}

/** Taps on the bar area under the controls stay there instead of reaching the player. */
internal fun Modifier.pvPlayerTouchArea(): Modifier = pointerInput(Unit) { detectTapGestures { } }

/** The label of a pinned quality: 720 gives "720P". */
internal fun qualityLabel(qualityRes: Int): String = "${qualityRes}P"

/** Opened from a notification: the option carries the push id. */
internal fun app.request.LordeRexOption.isOpenPlayByPush(): Boolean = !pushId.isNullOrEmpty()

/** The quality entry opens the quality sheet and keeps the controls shown. */
internal fun showQualityMenu(model: PvLordeRexPlayerViewModel, view: View, episode: LordeRexEpisodeVodUI, immerseState: ImmerseState) {
    model.onQualityClick(view, episode)
    immerseState.cancelEnterImmerse()
}

/** The play button in the middle: shows the controls for a while and plays or pauses. */
internal fun onCenterButtonClick(controls: PlayerControls, immerseState: ImmerseState, model: PvLordeRexPlayerViewModel, view: View, episode: LordeRexEpisodeVodUI) {
    handleImmerseClick(controls, immerseState, model, view, episode)
    controls.togglePlayback()
}

/** Taps on the video do what the play button does. */
internal suspend fun awaitBlockUpwardScroll(
    scope: PointerInputScope, immerseState: ImmerseState, controls: PlayerControls, model: PvLordeRexPlayerViewModel, view: View, episode: LordeRexEpisodeVodUI,
) = scope.detectTapGestures { onCenterButtonClick(controls, immerseState, model, view, episode) }

/** A locked episode's paywall: the cashier for [feeTemplate]; [onDismiss] runs when it closes. */
internal fun showUnlockDialog(
    context: Context, vodUI: LordeRexEpisodeVodUI, feeTemplate: app.unlock.LordeRexFeeTemplate, model: PvLordeRexPlayerViewModel,
    pagerState: PagerState, view: View, scope: CoroutineScope, onDismiss: () -> Unit,
) {
    val act = context as? com.torbedor.read.welriria.business.base.PvActivityBase ?: return
    showCheckoutDialog(act, vodUI, feeTemplate, model, pagerState, view, scope, onDismiss)
}

/** A failed price query is asked again while its episode is still the page shown. */
internal fun retryFeeTemplate(model: PvLordeRexPlayerViewModel, pagerState: PagerState, event: app.unlock.FeeTemplateFailEvent) {
    if (model.isPageEpisode(pagerState.currentPage, event.vodUI)) model.unlockLordeRexEpisodeIfNeed(event.vodUI, event.scene)
}

/** The current episode unlocks by an auto-renewing subscription (unlock type 4). */
internal fun PvLordeRexPlayerViewModel.isAutoRenew(): Boolean =
    (currentItem as? LordeRexEpisodeVodUI)?.episode?.unlockType == 4

/** The welfare float is dismissed or not allowed here. */
internal fun PvLordeRexPlayerViewModel.isFloatingTaskSuppressed(): Boolean = isWelfareFloatDismissed || !canShowWelfareFloat

/** The welfare float's task opens its page. */
internal fun PvLordeRexPlayerViewModel.onTaskRouteOpen(task: com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean) =
    com.torbedor.read.welriria.dispatcher.PvRouteDispatcher.dispatch(task.getTaskOpenRouter())

/** Membership ran out while a downloaded episode plays: playback pauses and the renewal offer shows. */
internal suspend fun PvLordeRexPlayerViewModel.Companion.pauseOnMembershipExpired(
    context: androidx.fragment.app.FragmentActivity, model: PvLordeRexPlayerViewModel, vod: LordeRexEpisodeVodUI,
    pagerState: PagerState, scope: CoroutineScope, view: View,
) {
    model.feeTemplate?.controller?.pausePlayback()
    showRenewalIfNeeded(model, context, pagerState, scope, view)
}

/** The pager settled on another episode than the one asked for: a tip names the episode shown. */
internal fun PvLordeRexPlayerViewModel.Companion.showEpisodeChangeTip(
    context: androidx.fragment.app.FragmentActivity, model: PvLordeRexPlayerViewModel, vod: LordeRexEpisodeVodUI, view: View,
) = model.getPageTracker().show(context.getString(uikit.R.string.episode_index_format, vod.episodeOrder))

/** The notice shown with that tip; nothing in the tree says what it shows beyond the tip, so it only logs the change. */
internal fun PvLordeRexPlayerViewModel.Companion.showEpisodeChangeNotice(
    context: androidx.fragment.app.FragmentActivity, model: PvLordeRexPlayerViewModel, vod: LordeRexEpisodeVodUI, view: View,
) = PvLOG.logDebug("eva_player", "【切集】${vod.lordeRexId} 第${vod.episodeOrder}集")
