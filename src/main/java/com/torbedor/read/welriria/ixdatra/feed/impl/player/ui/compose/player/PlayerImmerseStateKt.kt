/*
 * Links a shared ImmerseState, supplied through a composition local, to the player screen. The
 * effect cancels any pending entry when it leaves composition and hides or shows the status bar as
 * isImmerse changes. It schedules entry when the view model's paging load finishes and cancels it
 * otherwise. A polling loop then commits entry once the scheduled time passes.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.paging.LoadState
import app.flowstate.ImmerseState
import kotlinx.coroutines.delay

/**
 * With no provider above, the static local falls back to a fresh ImmerseState.
 */
private val immerseStateLocal = staticCompositionLocalOf<ImmerseState> { ImmerseState() }
val LocalImmerseState: ProvidableCompositionLocal<ImmerseState> get() = immerseStateLocal

@Composable
fun immerseState(): ImmerseState = LocalImmerseState.current

@Composable
fun ImmerseStateEffect(viewModel: PvLordeRexPlayerViewModel) {
    val state = immerseState()
    val context = LocalContext.current
    DisposableEffect(Unit) {
        onDispose {
            // Stops a scheduled entry from firing after this screen leaves composition.
            state.cancelEnterImmerse()
        }
    }
    // Show or hide the status bar whenever the immerse flag changes
    LaunchedEffect(state.isImmerse) {
        // Without an Activity context there is no window, so the status bar is left untouched.
        val window = (context as? Activity)?.window ?: return@LaunchedEffect
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        if (state.isImmerse) {
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
        }
    }
    val loadState = viewModel.loadState
    LaunchedEffect(loadState) {
        // A finished load schedules entry; loading or error cancels it.
        if (viewModel.loadState is LoadState.NotLoading) {
            state.scheduleEnterImmerse()
        } else {
            state.cancelEnterImmerse()
        }
    }
    // Poll once a second and enter immerse mode once the scheduled time has passed
    LaunchedEffect(state) {
        while (true) {
            // Entry can lag enterTime by up to the one-second delay.
            if (SystemClock.uptimeMillis() > state.enterTime) {
                state.enterImmerse()
            }
            delay(1000)
        }
    }
}
