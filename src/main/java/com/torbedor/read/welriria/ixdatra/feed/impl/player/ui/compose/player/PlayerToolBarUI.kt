/*
 * Draws the player's top overlay: a toolbar with back navigation, an episode subtitle and an
 * optional fullscreen button, plus a floating retention pendant with a countdown that opens a
 * retention payment dialog when tapped. PvPlayerToolBar reads view-model state, the VIP info flow
 * and the pay provider to decide what is shown. ToolBar and RetainPendant wrap Android views that
 * are created once and then updated from Compose. The pendant's visibility lives in taskDetailUI:
 * a SideEffect turns it on, and closing, countdown end, pause, stalled VIP state and successful
 * payment turn it off.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.account.isStalled
import app.billing.pricing.PaymentInfo
import account.MineProvider
import ui.clickableDefault
import operation.tab.OperationManager
import app.incentive.PayProviderRouter
import time.TimeFormatter
import app.refresh.view.ToolBarView
import app.theme.themeColors
import app.unlock.LordeRexEpisodeVodUI
import uikit.R as UiKitR
import widgets.R as WidgetsR
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback
import kotlinx.coroutines.delay

@Composable
fun BoxScope.PvPlayerToolBar(viewModel: PvLordeRexPlayerViewModel) {
    // When no provider exists, a flow of null is collected instead, so vipState is null and every
    // isStalled() check below treats the account as not stalled.
    val vipState by (MineProvider.provider?.getVipInfoFlow() ?: kotlinx.coroutines.flow.MutableStateFlow(null)).collectAsState()
    val vipInfo = viewModel.lordeRex
    val ic = viewModel.currentItem
    // Episode number shown and reported: the current episode's order if the item is an episode,
    // otherwise the list position raised to at least 1, so position 0 becomes 1.
    val showEpDescVIew =
        (ic as? LordeRexEpisodeVodUI)?.episodeOrder ?: viewModel.currentPosition.coerceAtLeast(1)
    val dpm = LocalOnBackPressedDispatcherOwner.current
    val visible = !immerseState().isImmerse
    // Leaves picture-in-picture mode before dispatching back, so the back press is not handled
    // while PiP is still on.
    fun onBack() {
        viewModel.setPipMode(false)
        dpm?.onBackPressedDispatcher?.onBackPressed()
    }
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter),
        enter = fadeIn() + slideInVertically(),
        exit = fadeOut() + slideOutVertically()
    ) {
        // The subtitle is shown only while the episode number is within the series' target count;
        // for example, a count of 30 with episode 31 gives an empty subtitle, and so does a null
        // lordeRex.
        val subTitle = if (vipInfo != null && vipInfo.targetEpisodeCount >= showEpDescVIew) {
            stringResource(UiKitR.string.episode_index_format, showEpDescVIew)
        } else {
            ""
        }
        ToolBar(
            "",
            subTitle,
            ::onBack,
        ) {
            // The fullscreen button is composed only when the view model allows it, so the
            // toolbar's right side can be empty.
            if (viewModel.canEnterFullScreen()) {
                Box(
                    modifier = Modifier
                        .size(
                            width = 40.dp, height = 50.dp
                        )
                        .clickableDefault {
                            viewModel.setFullScreen(true)
                        }
                ) {
                    Icon(
                        painter = painterResource(id = UiKitR.drawable.ic_fullscreen_enter),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterEnd),
                        tint = themeColors().iconTint,
                    )
                }
            }
        }
    }
    // 悬浮窗功能
    val fragmentActivity = LocalContext.current as? FragmentActivity
    val fragmentManager = fragmentActivity?.supportFragmentManager
    val playerControls = viewModel.feeTemplate
    val taskDetailUI =
        remember { mutableStateOf(false) }
    val immerseMode = immerseState().isImmerse
    val operationManager = OperationManager.Manager
    // 是否有挂在悬浮窗位置的任务
    val operationTaskBean =
        operationManager?.getValidOperationTaskBean(
            97,
            3,
            "播放器悬浮窗-福利页看剧"
        )
    // True only when the operation manager returns a task for this slot and the view model does
    // not suppress it; when true, the pendant is hidden.
    val isMember = operationTaskBean != null && !viewModel.isFloatingTaskSuppressed()
    // Runs after every successful composition and can only switch the pendant on, never off. It
    // needs a positive retain time from the provider; a missing provider gives 0 and leaves it
    // off.
    SideEffect {
        // 沉浸模式 不展示btn
        val show = (!immerseMode && !isMember && !viewModel.isRetainPendantBlocked() && !taskDetailUI.value && vipState?.isStalled() != true)
        if (show) {
            val second =  PayProviderRouter.payProvider?.getRetainTime("RETAIN_GEAR_POSITION_PLAYER") ?: 0L
            val retain = second > 0
            if (retain) {
                taskDetailUI.value = true
            }
        }
    }
    // Keyed on vipState, so this runs again on each emission and hides a showing pendant once the
    // account becomes stalled.
    LaunchedEffect(vipState){
        if(vipState?.isStalled() == true && taskDetailUI.value) taskDetailUI.value = false
    }
    // On pause, the pendant is marked not shown and hidden; a later composition may show it again
    // through the SideEffect if a retain time remains.
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        viewModel.setRetainPendantShown(false)
        taskDetailUI.value = false
    }
    // 点击挂件：暂停播放并弹出挽留支付弹窗
    fun task(
        fm: FragmentManager?,
        viewModel: PvLordeRexPlayerViewModel,
        view: View,
        position: Int,
        onStateChange: (Boolean) -> Unit
    ) {
        // Ignores failures. On success it hides the pendant without marking it shown. A
        // subscription result shows the unlock message, while the listed source types unlock the
        // episode only if it is still the one clicked and cannot yet play.
        fun successNewRetainPay(success: Boolean, position: Int, paymentInfo: PaymentInfo) {
            if (!success) return
            onStateChange(false)
            val ui = viewModel.currentItem as? LordeRexEpisodeVodUI ?: return
            if (paymentInfo.isSubscriptionBenefitType1()) {
                viewModel.showUnlockResult("订阅成功", ui.lordeRexId, ui.episodeOrder)
            } else if ((paymentInfo.isSourceType1050() || paymentInfo.isSourceType1060SubType2())
                && position == ui.episode.order && !ui.episode.canPlay
            ) {
                viewModel.unlockEpisode(ui, "recharge")
            }
        }
        // Undoes the pause and hide done before the dialog opened: the fee template becomes
        // visible again and playback resumes.
        fun onCancelPayUI() {
            viewModel.feeTemplate?.setVisible(true)
            viewModel.feeTemplate?.togglePlayback(true)
        }
        if (fm != null) {
            viewModel.feeTemplate?.controller?.pausePlayback()
            viewModel.feeTemplate?.setVisible(false)
            viewModel.onRetainPendantAction(view, false)
            val ui = viewModel.currentItem as? LordeRexEpisodeVodUI
            val pp = PayProviderRouter
            if (pp.payProvider?.isRetentionPayEnabled() == true) {
                val data: PvRetentionPayData? = pp.payProvider?.getRetentionPayData(
                    "RETAIN_GEAR_POSITION_PLAYER"
                )?.apply {
                    event_position = "play_float_retain"
                    event_page = "播放器"
                    event_pageType = "play"
                    event_juId = ui?.lordeRex?.seriesId ?: ""
                    event_juName = ui?.lordeRex?.seriesName ?: ""
                    event_episodeId = ui?.episode?.episodeId ?: ""
                    // The episode number from showEpDescVIew is sent as the episode name, not an
                    // episode id.
                    event_episodeName = position.toString()
                }
                // When the provider gives no data, no dialog is shown.
                data?.let {
                    pp.payProvider?.showRetentionPayDialog(fm, data, { success, paymentInfo -> successNewRetainPay(success, position, paymentInfo) }, ::onCancelPayUI)
                }
            } else {
                val newRetainPayInfo: PvNewRetainPayInfo? = pp.payProvider
                    ?.getNewRetainPayInfo("RETAIN_GEAR_POSITION_PLAYER")
                    ?.apply {
                        event_position = "play_float_retain"
                        event_page = "播放器"
                        event_pageType = "play"
                        event_juId = ui?.lordeRex?.seriesId ?: ""
                        event_juName = ui?.lordeRex?.seriesName ?: ""
                        event_episodeId = ui?.episode?.episodeId ?: ""
                        event_episodeName = position.toString()
                    }
                newRetainPayInfo?.let {
                    pp.payProvider?.showNewRetentionPayDialog(fm, newRetainPayInfo, { success, paymentInfo -> successNewRetainPay(success, position, paymentInfo) }, ::onCancelPayUI)
                }
            }
        }
    }
    // Besides taskDetailUI, the pendant also needs playback to be stopped, no immersive mode, no
    // operation task and no block. It slides in from the right edge by its own full width.
    AnimatedVisibility(
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
            .align(Alignment.TopEnd)
            .padding(top = 100.dp, end = 16.dp),
        visible = !immerseMode && taskDetailUI.value && playerControls?.isPlaying() != true && !isMember && !viewModel.isRetainPendantBlocked(),
        enter = fadeIn() + slideInHorizontally(initialOffsetX = { it }),
        exit = fadeOut() + slideOutHorizontally(targetOffsetX = { it }),
    ) {
        val view = LocalView.current
        // true：用户主动关闭；false：倒计时结束
        val onStateChange: (Boolean) -> Unit = { closed ->
            if (closed) {
                PayProviderRouter.payProvider?.markRetainShown("RETAIN_GEAR_POSITION_PLAYER")
                viewModel.onRetainPendantAction(view, true)
            }
            taskDetailUI.value = false
        }
        // Remembered inside the animated content, so the flag resets each time the pendant
        // re-enters composition, and exposure is reported once per appearance.
        var exposed by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            if (!exposed) {
                exposed = true
                viewModel.reportRetainPendantExposure(view)
            }
        }
        var retainCountdown by remember { mutableStateOf(PayProviderRouter.payProvider?.getRetainTime("RETAIN_GEAR_POSITION_PLAYER") ?: 0L) }
        // Read from the provider when first composed. RetainPendant's countdown effect is keyed on
        // this value, so it restarts when the value is set.
        LaunchedEffect(Unit) {
            retainCountdown = PayProviderRouter.payProvider?.getRetainTime("RETAIN_GEAR_POSITION_PLAYER") ?: 0L
        }
        // The click passes the displayed episode number as the position, which the success handler
        // compares with the current episode's order.
        RetainPendant(
            countdownMillis = retainCountdown,
            onStateChange = onStateChange,
            onClick = { task(fragmentManager, viewModel, view, showEpDescVIew, onStateChange) }
        )
    }
}

@Composable
private fun RetainPendant(
    // 倒计时
    countdownMillis: Long,
    // 状态改变
    onStateChange: (Boolean)-> Unit,
    // 点击
    onClick : ()-> Unit
) {
    // RetainPendant shows the inflated pendant view and counts down in whole seconds. It reports a
    // close with true and the end of the countdown with false.
    val current = LocalContext.current
    var countdown by remember { mutableStateOf(countdownMillis) }
    // The view is inflated once per composition of this pendant. The close icon and the whole view
    // get separate listeners, so a tap on the icon closes the pendant instead of opening the
    // dialog.
    val compose = remember {
        LayoutInflater.from(current).inflate(WidgetsR.layout.layout_retain_pendant, null).also {
            it.findViewById<View>(WidgetsR.id.icon_close)?.setOnClickListener { onStateChange(true) }
            it.setOnClickListener { onClick() }
        }
    }

    // 回到前台时按挽留展示时长重置倒计时
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Changes only the displayed value; the countdown loop below keeps subtracting from this
        // new value, so resuming restarts the time left at the provider's current retain time.
        countdown = PayProviderRouter.payProvider?.getRetainTime("RETAIN_GEAR_POSITION_PLAYER") ?: 0L
    }

    // 每秒递减，结束后通知关闭
    LaunchedEffect(countdownMillis) {
        countdown = countdownMillis
        while (countdown > 0) {
            delay(1000)
            countdown -= 1000
        }
        onStateChange(false)
    }

    // Keyed on countdown, so it runs again after every tick to write the formatted time into the
    // view's label; nothing needs undoing on dispose.
    DisposableEffect(countdown) {
        val timeText = compose.findViewById<TextView>(WidgetsR.id.time_Label)
        timeText?.text = TimeFormatter.formatCountdown(countdown)
        object: DisposableEffectResult { override fun dispose() {} }
    }
    // The factory returns the remembered view, so the same listeners and label are kept across
    // recompositions.
    AndroidView(
        factory = { compose },
        modifier = Modifier
            .width(56.dp)
            .height(80.dp),
    )
}

@Composable
private fun ToolBar(
    title: String,
    episodeDesc: String,
    onBack: () -> Unit,
    rightUI: @Composable RowScope.() -> Unit,
) {
    // ToolBar hosts a ToolBarView. Title and subtitle are pushed after each composition, and the
    // caller's right-side content is placed after it in a row.
    val ct = LocalContext.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Created once, so the back listener holds the onBack from the first composition.
    val view = remember {
        ToolBarView(ct).also {
            it.binding.backButton.setOnClickListener { onBack() }
        }
    }
    SideEffect {
        view.binding.titleText.text = title
        view.binding.subtitleText.text = episodeDesc
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Top)
            )
            .padding(end = 16.dp)
    ) {
        // Weight 1 gives the toolbar all width not taken by rightUI. The update step copies
        // Compose's layout direction to the view, so RTL locales mirror it too.
        AndroidView(
            factory = { view },
            modifier = Modifier
                .weight(1f)
                .height(50.dp),
            update = {
                it.layoutDirection = if (isRtl) android.util.LayoutDirection.RTL else android.util.LayoutDirection.LTR
            }
        )
        rightUI()
    }
}
