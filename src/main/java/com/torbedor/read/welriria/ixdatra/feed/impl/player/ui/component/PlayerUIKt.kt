package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import app.player.compose.PlayerControls
import app.player.compose.ProgressSliderState

import theme.StringRes
import app.theme.ThemeColors
import theme.AppTypography

import resources.DrawableRes
import ui.clickableItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.LocalPipContext

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Locale.US keeps '.' as the decimal separator on any device locale. "#.#" keeps at most one
 * fraction digit and drops a trailing zero, so 2.46 gives "2.5" and 3.0 gives "3".
 */
private val decimalFormat: DecimalFormat =
    (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
        applyPattern("#.#")
    }

private fun seekTo(callbacks: PlayerEventCallbacks, position: Long) {
    callbacks.onLongValue(position)
}

/**
 * 播放器 进度条
 */
@Composable
fun BoxScope.playerViewProgressBar(
    scene: String,
    dragState: ProgressSliderState,
    playerState: PlayerControls,
    dragEndBlock: (Float) -> Unit,
) {
    // Scenes 1 and 7 leave room below the progress bar
    val isBottomPadding = (scene == VolcScene.mapScene(1) || scene == VolcScene.mapScene(7))
    val pipState = LocalPipContext.current
    // With the key Unit, this registers once when the bar enters composition and is not redone for
    // a new playerState. The value that registerPlaybackListener returns is used as this effect's
    // dispose result.
    DisposableEffect(Unit) {
        registerPlaybackListener(playerState, dragState, this)
    }
    FakeDragProgressEffect(dragState) { progress ->
        seekToFraction(dragEndBlock, playerState, progress)
    }
    // The layout direction is forced to left-to-right, so progress grows from the left even under
    // a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // In picture-in-picture mode the bottom gap is always 0, even for scenes 1 and 7.
        playerComponent(modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(
                16.dp,
                0f.dp,
                16.dp,
                (if (pipState.isInPipMode()) 0 else if (isBottomPadding) 53 else 0).dp
            )
            .height(16.dp)
            .fillMaxWidth(),
            dragState = dragState,
            scene = scene,
            position = playerState.currentPosition,
            duration = playerState.duration,
            buffered = playerState.bufferedPercentage,
            playerState = playerState)
    }
    if (dragState.isSeeking) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp + (if (pipState.isInPipMode()) 0 else if (isBottomPadding) 53 else 0).dp)
                .padding(vertical = 12.dp, horizontal = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The previewed time is duration times drag fraction, so 60000 × 0.25 gives 15000.
            Text(
                text = formatDuration((playerState.duration * dragState.progress).roundToLong()),
                style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textPrimary)
            )
            Text(
                text = "/", style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textSecondary)
            )
            Text(
                text = formatDuration(playerState.duration),
                style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textSecondary)
            )
        }
    }
}

/**
 * 选集按钮
 *
 */
@Composable
fun episodeButton(
    enabled: Boolean = true, onItemClick: (String) -> Unit
) {
    // The resolved title is passed to the click callback, so the caller gets the same localized
    // label that is shown.
    val title = stringResource(id = StringRes.episodeTitle)
    Column(
        modifier = Modifier
            .width(50.dp)
            .clickableItem(enabled) { onItemClick.invoke(title) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(50.dp), contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(id = DrawableRes.episodeIcon),
                tint = Color.Unspecified,
                contentDescription = null,
                modifier = Modifier.size(32.dp)

            )
        }

        // The icon is 32dp inside a 50dp box, leaving 9dp below it. The -5dp offset pulls the
        // label into that space.
        Text(
            text = title,
            modifier = Modifier.offset(0.dp, (-5).dp),
            style = AppTypography.current().episodeLabel.copy(color = ThemeColors.current().textPrimary)
        )
    }
}
