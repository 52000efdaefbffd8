/*
 * Shows a bottom-sheet playback speed picker over a dimmed scrim inside a parent Box. It reads the
 * view model's speed sheet flag and never writes it. A local `visible` flag follows that flag but
 * lags it by 200 ms on close, so the scrim and sheet stay composed briefly before the 400 ms
 * slide-out runs. Every dismissal path (scrim tap, back press, close icon, speed row) reports to
 * `clickSpeedWindowContent` and then calls `onDismiss`. Picking a row also calls `changeSpeed`
 * before dismissing.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.theme.currentEvaSpacer
import ui.clickableDefault
import kotlinx.coroutines.delay

/**
 * Shared horizontal inset for the title row and the speed list, so their edges line up.
 */
private val menuPadding = 20.dp

/**
 * Declared on BoxScope because the sheet uses `align(Alignment.BottomCenter)` and the scrim fills
 * the parent Box. The caller's `onDismiss` is where the sheet flag gets cleared.
 */
@Composable
fun BoxScope.SpeedMenuDialog(
    viewModel: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit
) {
    // The host view is handed to every view model call below.
    val view = LocalView.current
    // List order is the top-to-bottom row order. Rows are matched against `getProgressRatio()` by
    // exact float equality, so a ratio outside this list, such as 1.1f, highlights no row.
    val speedValues = remember { listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f) }
    // Starts false and is set on the first run of the LaunchedEffect, so an already-open sheet
    // becomes visible on the first effect pass.
    var visible by remember { mutableStateOf(false) }

    // When the menu is being closed, hide it only after a short delay
    LaunchedEffect(viewModel.isSpeedSheetShown()) {
        // Keyed on the speed sheet flag, so a flip back to true within the 200 ms cancels the
        // pending delay and `visible` ends up true.
        if (!viewModel.isSpeedSheetShown()) {
            // The delay applies only when closing; opening sets `visible` immediately.
            delay(200)
        }
        visible = viewModel.isSpeedSheetShown()
    }




    // The scrim stays while the flag is true or during the 200 ms lag. It disappears without
    // animation once both are false.
    if (viewModel.isSpeedSheetShown() || visible) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeColors.current().mask())
                .clickableDefault {
                    // Every close path reports the same fixed label. A speed row reports the speed
                    // text instead.
                    viewModel.clickSpeedWindowContent(view, "关闭")
                    onDismiss()
                }
        )
    }

    // Offsets use the sheet's full height, so it slides in from and out to just below its own
    // bottom edge, over 400 ms.
    AnimatedVisibility(
        visible = viewModel.isSpeedSheetShown() || visible,
        modifier = Modifier
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        enter = slideInVertically(
            animationSpec = tween(400),
            initialOffsetY = { it }),
        exit = slideOutVertically(
            animationSpec = tween(400),
            targetOffsetY = { it })
    ) {
        // Handle Android system back button
        BackHandler {
            viewModel.clickSpeedWindowContent(view, "关闭")
            onDismiss()
        }

        // If the sheet is still flagged as shown when the screen resumes, `showSpeedPopup` is
        // called again. It is registered only while the animated content is composed.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            if (viewModel.isSpeedSheetShown()) {
                viewModel.showSpeedPopup(view)
            }
        }

        // Caps the sheet at two thirds of the screen height using integer math. For example, 800
        // dp gives 800*2/3 = 533 dp, and the list scrolls inside that cap.
        val maxFrameHeight = (LocalConfiguration.current.screenHeightDp * 2 / 3).dp

        // The navigation bar inset keeps the sheet's rows above the system bar. The empty click
        // handler on this column consumes taps so they don't fall through to the scrim and dismiss
        // the sheet.
        Column(
            modifier = Modifier
                .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                .heightIn(max = maxFrameHeight)
                .background(
                    ThemeColors.current().surface(), RoundedCornerShape(
                        topStart = 12.dp,
                        topEnd = 12.dp,
                    )
                )
                .clickableDefault { }
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The title is centred across the full 50 dp row, with the close icon pinned to its
            // end.
            Box(
                modifier = Modifier
                    .padding(horizontal = menuPadding)
                    .height(50.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = stringResource(StringRes2.speed_menu_title),
                    color = ThemeColors.current().textPrimary(),
                    style = AppTypography2.current().title(),
                )
                Icon(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.CenterEnd)
                        .clickableDefault {
                            viewModel.clickSpeedWindowContent(view, "关闭")
                            onDismiss()
                        },
                    painter = painterResource(DrawableRes2.more_dialog_close),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            }

            Spacer(modifier = Modifier.height(currentEvaSpacer().sectionGap()))

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = menuPadding),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by position in `speedValues`.
                items(speedValues.size) { index ->
                    val speed = speedValues[index]
                    // `isSelected` drives the tinted background, the border and the text colour
                    // together.
                    val isSelected = speed == viewModel.getProgressRatio()

                    Box(
                        modifier = Modifier
                            .height(44.dp)
                            .fillMaxWidth()
                            .background(
                                if (isSelected) ThemeColors.current().primary().copy(alpha = 0.08f) else ThemeColors.current().itemBackground(),
                                RoundedCornerShape(8.dp)
                            )
                            .then(
                                if (isSelected) Modifier.border(
                                    1.dp,
                                    ThemeColors.current().primary(),
                                    RoundedCornerShape(8.dp)
                                ) else Modifier
                            )
                            .padding(horizontal = 16.dp)
                            .clickableDefault {
                                // The order is: report the choice, apply the new speed, then let
                                // the caller close the sheet.
                                viewModel.clickSpeedWindowContent(view, speed.toString())
                                viewModel.changeSpeed(speed)
                                onDismiss()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is the float's own text plus "X", so 0.5f shows "0.5X" and
                        // 1.0f shows "1.0X".
                        Text(
                            text = "${speed}X",
                            modifier = Modifier.align(Alignment.CenterStart),
                            color = if (isSelected) ThemeColors.current().primary() else ThemeColors.current().textPrimary(),
                            style = AppTypography2.current().body()
                        )
                    }
                }
            }
        }
    }
}
