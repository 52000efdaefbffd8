package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.AppLaunchInfo
import app.ToastUtil
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.isPlaying
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import control.AutoHideTimer
import app.unlock.LordeRexEpisodeVodUI
import modifiers.clickableDefault
import permission.PermissionManager
import app.player.compose.PlayerControls
import resources.AppDrawables
import resources.AppStrings
import resources.appTypography
import resources.themeColors
import app.ctx.NotifyProvider
import app.ctx.PendingScene

/*
 * Part of the screen's player UI: the VIP entry tag and the small click,
 * speed and notification callbacks used around the player.
 */
@Composable
private fun PlayerVipEntryTag(episode: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel) {
    // The tag is only shown when a VIP 1080p track is available.
    val vipEntryTrack = model.getTracks().firstOrNull { track: Track -> track.isVip && track.quality?.qualityRes == 1080 }
        ?: return
    // Scene type 1 hides the tag even when a VIP 1080p track exists.
    if (model.getSceneType() == 1) {
        return
    }
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val pipController = pipStateLocal.current
    val coroutineScope = rememberCoroutineScope()
    // Clipping to the same 4dp radius keeps the click feedback inside the tag's rounded outline.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .clickableDefault(onClick = {
                showQualityMenu(model, view, episode, context, vipEntryTrack, coroutineScope, lifecycleOwner, pipController)
            }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the start corners are rounded here and only the end corners on the right half, so
        // the two halves form one pill.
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
                stringResource(AppStrings.vipQualityLabel),
                color = themeColors().textOnDark,
                style = appTypography().tagText,
            )
            Image(
                painter = painterResource(AppDrawables.tagArrow),
                contentDescription = null,
                modifier = Modifier.size(10.dp).graphicsLayer { mirrorForRtl(this) },
            )
        }
    }
    // The spacer only appears together with the tag, because the early returns skip it.
    Spacer(Modifier.height(12.dp))
}

private fun handleImmerseClick(
    currentVideoView: PlayerControls,
    videoProgression: AutoHideTimer,
    model: PvLordeRexPlayerViewModel,
    view: View,
    episode: LordeRexEpisodeVodUI,
) {
    // The playing state is read before the timer restarts and before the model handles the click,
    // so the model gets the state as it was at the tap.
    val playing = currentVideoView.isPlaying()
    videoProgression.restart()
    model.onPlayerClick(view, episode, playing)
}

private fun onVideoRenderingStart(it: InfoVideoRenderingStart) {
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
    // Nothing happens unless the dialog-open flag is set.
    if (isFlagSet(notificationDialogOpenState)) {
        val permissionManager = PermissionManager.getInstance()
        // A missing PermissionManager counts the same as notifications being disabled. Only the
        // enabled branch initialises the dialog and consumes the pending scene; otherwise the
        // scene is cleared instead and a toast is shown.
        if (permissionManager != null && permissionManager.isNotificationEnabled(AppLaunchInfo.application)) {
            initNotificationDialog(model, dialogState, pagerState, error, checkEnabled, retainState, notificationDialogOpenState)
            // The dialog is already initialised before this; if NotifyProvider has no instance,
            // the consumed scene is simply not dispatched.
            NotifyProvider.getInstance()?.dispatch(PendingScene.consumeScene("未解锁集退出挽留"))
        } else {
            PendingScene.clearScene()
            ToastUtil.showStringRes(AppStrings.notificationPermissionDenied)
        }
    }
}

private fun onRecomposeCheck(
    model: PvLordeRexPlayerViewModel,
    view: View,
    episode: LordeRexEpisodeVodUI,
    timer: AutoHideTimer,
    fraction: Float,
) {
    // A drag restarts the auto-hide timer just as a tap does.
    model.onPlayerDrag(view, episode)
    timer.restart()
}

private fun onCheckNotificationDialog(
    videoEnd: Boolean,
    endJobTrigger: Boolean,
    dialogState: MutableState<Boolean>,
) {
    checkNotificationDialog(videoEnd, endJobTrigger, dialogState)
}

private fun syncSpeed(playerState: PlayerControls, model: PvLordeRexPlayerViewModel, speed: Float) {
    // A released player is left alone, and the model is only written when the speed actually
    // differs, which avoids redundant setPlaySpeed calls.
    if (!playerState.isReleased() && model.getPlaySpeed() != speed) {
        model.setPlaySpeed(speed)
    }
}
