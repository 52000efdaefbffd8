package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.StringRes2
import theme.appTypography
import app.ui.EvaButtons

/**
 * 解锁蒙层中展示的广告续期双倍弹窗。
 */
@Composable
private fun AdRenewalDoubleDialogInUnlockMask(
    model: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit,
) {
    // Runs once when the dialog enters composition and pauses playback; onDispose clears the pip
    // and unlock-overlay flags when the dialog leaves, but does not turn playback back on.
    DisposableEffect(Unit) {
        model.setPlayEnabled(false, "解锁蒙层显示弹窗")
        onDispose {
            model.setPipActive(false)
            model.setUnlockOverlayShown(false)
        }
    }
    AdRenewalDoubleDialog(model, onDismiss)
}

/**
 * 解锁面板中的看广告解锁按钮。
 */
@Composable
private fun AdUnlockButton(
    model: PvLordeRexPlayerViewModel,
    adAvailable: Boolean,
    unlockState: Int,
    requestType: Int,
    style: UnlockButtonStyle,
    onClick: (Int) -> Unit,
) {
    // Only unlockState 0 enables the button; a negative state still shows the episode-count text
    // below yet stays disabled.
    val enabled = !model.isRendering() && unlockState == 0

    EvaButtons(
        onClick = { onClick(requestType) },
        modifier = style.modifier,
        enabled = enabled,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 不可用时图标变淡
                Icon(
                    painter = painterResource(style.iconRes),
                    contentDescription = null,
                    tint = style.color.copy(alpha = if (unlockState > 0) 0.35f else 1.0f),
                )
                // The episode-count label applies only while the series is still locked and
                // unlockState is zero or below.
                if (!model.isSeriesUnlocked() && unlockState <= 0) {
                    Text(
                        text = stringResource(StringRes2.watchAdUnlockEpisodes, model.preloadCount),
                        color = style.color,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = appTypography().labelBold,
                    )
                } else {
                    // Dimmed to 0.35 alpha for a positive state, matching the icon.
                    Text(
                        text = stringResource(StringRes2.watchAdUnlock),
                        color = style.color.copy(alpha = if (unlockState > 0) 0.35f else 1.0f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = appTypography().label,
                    )
                }
            }
            // The progress line needs both unlockTagText above 1 and state 0, for example showing
            // 1 of 3 when unlockedEpisodeCount is 1 and preloadCount is 3.
            if (model.unlockTagText > 1 && unlockState == 0) {
                Text(
                    text = stringResource(
                        StringRes2.adUnlockProgress,
                        model.unlockedEpisodeCount,
                        model.preloadCount,
                    ),
                    color = style.color,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = appTypography().caption,
                )
            }
            ShowUnlockOverlay(model, unlockState, style.accentColor)
        }
    }
}
