/*
 * Shows a bottom-sheet menu for picking playback quality and a top toast, and routes each pick
 * through network and VIP checks before applying it. A tap on a list row goes to showQualityMenu.
 * That function either applies the quality at once, or hides the fee template and opens a recharge
 * dialog whose callback applies the quality only on success. Visibility depends on
 * viewModel.isMaskShowing, with a lagging isAnimating flag so the sheet stays composed briefly
 * after hiding. Each way of closing the menu (scrim, back, close icon) reports a selection and
 * then calls onDismiss. The toast hides itself after its duration; a duration of Long.MAX_VALUE
 * also shows a spinner.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import app.ToastUtil
import app.libbase.SoldaTiaUtils
import base.BaseDrawableRes
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import theme.DrawableRes2
import app.flowstate.TipState
import ui.clickableDefault as simpleClickable
import app.unlock.LordeRexEpisodeVodUI
import app.track.firstPageTrack as findFirstPageTrack
import app.track.viewTrack
import app.track.trackWithFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Horizontal inset of the sheet content, applied after the background so the dark surface still
 * reaches the sheet edges.
 */
private val menuPadding = 20.dp

fun showQualityMenu(
    context: Context,
    viewModel: PvLordeRexPlayerViewModel,
    track: Track,
    view: View,
    coroutineScope: CoroutineScope,
    shouldReportShowDelay: () -> Boolean,
    reportWindowSelection: Boolean = true,
    onApplied: () -> Unit = {}
) {
    // A track without quality info is treated as Auto (0), so both the reported label and the
    // applied quality become "Auto".
    val quality = track.quality?.qualityRes ?: 0
    // When offline nothing is applied. The selection is still reported and onApplied is not
    // called, so a caller that passes onDismiss keeps the menu open.
    if (!SoldaTiaUtils.isNetworkAvailable(context)) {
        ToastUtil.showShortStringRes(StringRes2.no_network)
        if (reportWindowSelection) {
            viewModel.reportSelection(view, qualityResToLabel(quality))
        }
        return
    }
    // VIP tracks need the recharge flow unless playMode is 1. If the context is not a
    // PvActivityBase this branch does nothing at all: no apply, no report, no callback.
    if (track.isVip && viewModel.playMode != 1) {
        if (context is PvActivityBase) {
            // Without an episode of this type the recharge dialog cannot be built, so the tap is
            // dropped before playback is touched.
            val episode = (viewModel.currentContent as? LordeRexEpisodeVodUI) ?: return
            // The fee template is hidden and paused before the dialog opens. The callback below
            // must make it visible again, and resume playback if payment fails.
            viewModel.feeTemplate?.setVisible(false)
            viewModel.feeTemplate?.controller?.pausePlayback()
            // The report is sent before the dialog result is known, so it is recorded even when
            // the recharge fails.
            if (reportWindowSelection) {
                viewModel.reportSelection(view, qualityResToLabel(quality))
            }
            showRechargeDialog(context, viewModel, episode, "play_quality", view, coroutineScope) { success ->
                viewModel.markDismissed()
                // Fires a page-resume tracking event on the first page track, because the dialog
                // covered the page.
                view.viewTrack?.findFirstPageTrack()?.trackWithFlags("__event_page_on_resume", null)
                viewModel.reportShowVodItem(view, episode, shouldReportShowDelay)
                viewModel.feeTemplate?.setVisible(true)
                // onApplied runs only after a successful recharge. On failure the menu stays open
                // and the earlier playback is resumed.
                if (success) {
                    viewModel.applyQuality(quality)
                    onApplied()
                } else {
                    viewModel.feeTemplate?.controller?.startPlayback()
                }
            }
        }
    } else {
        // Free tracks, or any track when playMode is 1, are applied at once, and then the
        // selection is reported and onApplied runs.
        viewModel.applyQuality(quality)
        if (reportWindowSelection) {
            viewModel.reportSelection(view, qualityResToLabel(quality))
        }
        onApplied()
    }
}


/**
 * Only exact values map to a label. For example 1080 gives "1080P" and 2000 gives "2K", while an
 * unlisted value such as 1440 falls to "Other".
 */
fun qualityResToLabel(qualityRes: Int): String = when (qualityRes) {
    0 -> "Auto"
    240 -> "240P"
    360 -> "360P"
    480 -> "480P"
    540 -> "540P"
    720 -> "720P"
    1080 -> "1080P"
    2000 -> "2K"
    4000 -> "4K"
    8000 -> "8K"
    else -> "Other"
}

/**
 * Spinner icon that turns linearly from 0 to 360 degrees every 1000 ms and restarts, so it makes
 * one full turn per second.
 */
@Composable
private fun LoadingProgress() {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    val rotate by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )
    Icon(
        painter = painterResource(BaseDrawableRes.ic_loading),
        contentDescription = null,
        modifier = Modifier.rotate(rotate),
        tint = Color.Unspecified
    )
}

/**
 * One 44dp-high menu row. Its background depends on selected and isVip, an HD icon follows the
 * text when isHd is set, and a VIP tag is pinned to the top-right corner of every VIP row.
 */
@Composable
fun QualityItem(
    text: String,
    selected: Boolean,
    isVip: Boolean = false,
    isHd: Boolean = false,
    onClick: () -> Unit
) {
    val c = ThemeColors.current
    val the = AppTypography2.current

    val shape = RoundedCornerShape(8.dp)
    val baseModifier = Modifier
        .height(44.dp)
        .fillMaxWidth()
        .then(
            if (isVip) {
                // Selected rows look the same whether VIP or not: a faint primary fill with a 1dp
                // primary border.
                if (selected) {
                    Modifier
                        .background(c.primary.copy(alpha = 0.08f), shape)
                        .border(1.dp, c.primary, shape)
                } else {
                    // An unselected VIP row gets no fill here because the full-size background
                    // image below draws its look; the clip keeps that image inside the rounded
                    // corners.
                    Modifier.clip(shape)
                }
            } else {
                if (selected) {
                    Modifier
                        .background(c.primary.copy(alpha = 0.08f), shape)
                        .border(1.dp, c.primary, shape)
                } else {
                    Modifier.background(c.surface(), shape)
                }
            }
        )
        .then(
            when {
                // The 16dp start inset is left out for unselected VIP rows so the image can fill
                // the whole box. The Row adds the same 16dp itself, so the text lines up in every
                // state.
                isVip && !selected -> Modifier
                else -> Modifier.padding(start = 16.dp)
            }
        )

    Box(
        modifier = baseModifier.simpleClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (isVip && !selected) {
            Image(
                painter = painterResource(DrawableRes2.bg_quality_vip),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.matchParentSize()
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = if (isVip && !selected) 16.dp else 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = text,
                style = the.labelLarge,
                color = when {
                    // Color priority is selected, then VIP, then normal, so a selected VIP row
                    // uses the primary color and not the gold tint.
                    selected -> c.primary
                    isVip -> Color(0xFFFFE9BF)
                    else -> c.textNormal
                },
            )

            if (isHd) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_quality_hd),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = Color.Unspecified,
                )
            }
        }
        if (isVip) {
            Image(
                painter = painterResource(DrawableRes2.ic_quality_vip_tag),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd).height(16.dp)
            )
        }
    }
}

/**
 * Draws the scrim and the sliding sheet inside the caller's Box. It lists an Auto row and then one
 * row per entry in viewModel.tracks.
 */
@Composable
fun BoxScope.QualityMenuDialog(
    viewModel: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit
) {
    val c = ThemeColors.current

    val pipController = pipStateLocal.current
    val context = LocalContext.current
    val parentView = LocalView.current
    val owner = LocalLifecycleOwner.current
    // Follows isMaskShowing, but turns false only after a delay, so the scrim and sheet stay in
    // the composition while they close.
    val isAnimating = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // Delay hiding so the slide-out animation can finish
    LaunchedEffect(viewModel.isMaskShowing) {
        // On show the flag turns true at once; on hide it waits 200 ms before turning false.
        if (!viewModel.isMaskShowing) delay(200)
        isAnimating.value = viewModel.isMaskShowing
    }

    if (viewModel.isMaskShowing || isAnimating.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(c.scrim)
                .simpleClickable {
                    // A tap on the scrim reports the same fixed label as the back handler and the
                    // close icon, then dismisses.
                    viewModel.reportSelection(parentView, "关闭")
                    onDismiss()
                }
        )
    }

    // Dialog bottom layout
    AnimatedVisibility(
        visible = viewModel.isMaskShowing || isAnimating.value,
        modifier = Modifier
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        enter = slideInVertically(animationSpec = tween(400)) { it },
        exit = slideOutVertically(animationSpec = tween(400)) { it }
    ) {
        // Declared inside AnimatedVisibility, so back presses are caught only while the sheet
        // content is composed.
        BackHandler {
            viewModel.reportSelection(parentView, "关闭")
            onDismiss()
        }
        // After the screen resumes, the popup is shown again through the view model if the mask is
        // still meant to be showing.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            if (viewModel.isMaskShowing) viewModel.showQualityPopup(parentView)
        }
        // The sheet is capped at two thirds of the screen height, using integer division: an 800dp
        // screen gives 533dp.
        val maxHeight = (LocalConfiguration.current.screenHeightDp * 2 / 3).dp
        // The empty click handler takes taps on the sheet so they do not fall through to the
        // dismissing scrim behind it.
        Column(
            modifier = Modifier
                .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                .heightIn(max = maxHeight)
                .background(Color(0xFF222222), RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .simpleClickable {}
                .padding(top = 8.dp, bottom = 24.dp)
                .padding(horizontal = menuPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                Box(modifier = Modifier.height(50.dp).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    Text(
                        stringResource(id = StringRes2.quality_menu_title),
                        modifier = Modifier.align(Alignment.Center),
                        color = c.textNormal,
                        style = AppTypography2.current.titleMedium,
                    )
                    Icon(
                        painterResource(DrawableRes2.ic_close), null,
                        modifier = Modifier.size(28.dp)
                            .align(Alignment.CenterEnd)
                            .padding(end = 2.dp)
                            .simpleClickable {
                                viewModel.reportSelection(parentView, "关闭")
                                onDismiss()
                            },
                        tint = Color.Unspecified
                    )
                }

                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Auto quality
                    item {
                        // The Auto row is selected when playedEpisodeCount equals 0, and its label
                        // comes from viewModel.getTipText().
                        QualityItem(
                            viewModel.getTipText(),
                            viewModel.playedEpisodeCount == 0
                        ) {
                            // Mirrors the offline branch of showQualityMenu: a toast and a report,
                            // with no apply and no dismiss.
                            if (!SoldaTiaUtils.isNetworkAvailable(context)) {
                                ToastUtil.showShortStringRes(StringRes2.no_network)
                                viewModel.reportSelection(parentView, qualityResToLabel(0))
                                return@QualityItem
                            }
                            viewModel.applyQuality(0)
                            viewModel.reportSelection(parentView, qualityResToLabel(0))
                            onDismiss()
                        }
                    }

                    // A row is selected when playedEpisodeCount equals that track's qualityRes. A
                    // missing description shows "720P", and qualityRes of 1080 or more marks the
                    // row HD (720 no, 2000 yes).
                    items(viewModel.tracks.size) { index ->
                        val item = viewModel.tracks[index]
                        QualityItem(
                            item.quality?.qualityDesc ?: "720P",
                            viewModel.playedEpisodeCount == (item.quality?.qualityRes ?: 0),
                            item.isVip,
                            (item.quality?.qualityRes ?: 0) >= 1080
                        ) {
                            // The delay predicate is a lambda, so the lifecycle and PiP state are
                            // read when the recharge callback runs, not when the row is tapped.
                            // onApplied is onDismiss, so the sheet closes only once a quality is
                            // applied.
                            showQualityMenu(
                                context,
                                viewModel,
                                item,
                                parentView,
                                scope,
                                { SoldaTiaUtils.isOwnerResumed(owner) || pipController.isInPipMode },
                                onApplied = onDismiss
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Top-centered toast placed 92dp below the status bar inset. It fades in and out with
 * toastState.visible.
 */
@Composable
fun BoxScope.QualityTopToast(toastState: TipState) {
    val c = ThemeColors.current

    if (toastState.visible) {
        // Keyed on the message, so a new message while visible restarts the timer. With
        // Long.MAX_VALUE the delay never finishes, and the toast stays until something else hides
        // it.
        LaunchedEffect(toastState.message) {
            delay(toastState.durationMillis)
            toastState.hide()
        }
    }
    AnimatedVisibility(
        visible = toastState.visible,
        modifier = Modifier.align(Alignment.TopCenter).windowInsetsPadding(
            WindowInsets.systemBars.only(
                WindowInsetsSides.Top
            )
        ).padding(top = 92.dp),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Row(
            modifier = Modifier
                .background(
                    c.toastBackground,
                    RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A duration of Long.MAX_VALUE marks an ongoing operation, so the spinner is drawn
            // before the text.
            if (toastState.durationMillis == Long.MAX_VALUE) {
                LoadingProgress()
            }
            Text(
                text = toastState.message,
                color = c.textNormal,
                style = AppTypography2.current.bodyMedium
            )
        }
    }
}
