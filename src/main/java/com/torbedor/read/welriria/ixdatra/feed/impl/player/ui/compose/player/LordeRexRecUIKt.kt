/*
 * Shows a recommendation page for the next series once the pager reaches it, counts down from 3
 * and then hands the recommended series to the shared player. The countdown value lives in the
 * view model: the effect below writes it, and the countdown text reads it. Tapping the content
 * skips the wait and takes the same finishSeries path. The back icon leaves picture-in-picture and
 * presses back instead.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import resources.DrawableRes2
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import theme.ThemeDrawables
import ui.clickableDefault
import app.ui.EvaImageCover
import app.unlock.RecommendVodUI
import android.app.Activity
import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach

@Composable
fun LordeRexRec(pagerState: PagerState, viewModel: PvLordeRexPlayerViewModel, item: RecommendVodUI) {
    val view = LocalView.current
    val context = LocalContext.current
    
    // Keyed on pagerState, so the collection restarts only when a different pager state is passed
    // in.
    LaunchedEffect(pagerState) {
        // The countdown is reset to 3 on every page change, before the filter, so only reaching
        // the last page starts the loop below.
        snapshotFlow { pagerState.currentPage }
            .onEach { viewModel.setCountdown(3) }
            .filter { it == pagerState.pageCount - 1 }
            .collectLatest {
                // Worked example: from 3, each one-second tick lowers it to 2, then 1, then 0, so
                // finishSeries runs about three seconds after the last page appears.
                while (viewModel.getCountdown() > 0) {
                    delay(1000)
                    viewModel.setCountdown(viewModel.getCountdown() - 1)
                }
                // This is the same call the content tap makes, so automatic and manual advance
                // behave alike.
                finishSeries(viewModel, item, context, view)
            }
    }
    
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(DrawableRes2.short_series_rec_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        
        // Close button
        Icon(
            painter = painterResource(ThemeDrawables.ic_back),
            contentDescription = null,
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
                .padding(start = 16.dp, top = 13.dp, end = 0.dp, bottom = 13.dp)
                .clickableDefault {
                    exitPlayer(viewModel, context)
                },
            tint = ThemeColors.current().textPrimary()
        )
        
        // Content
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 40.dp, top = 175.dp, end = 40.dp, bottom = 0.dp)
                .clickableDefault {
                    finishSeries(viewModel, item, context, view)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(StringRes2.short_series_rec_title),
                color = ThemeColors.current().textPrimary(),
                style = AppTypography2.current().title(),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Formats the current countdown value from the view model into the countdown string
            // resource.
            Text(
                text = stringResource(StringRes2.short_series_rec_countdown, viewModel.getCountdown()),
                color = ThemeColors.current().textSecondary(),
                style = AppTypography2.current().body(),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(50.dp))
            EvaImageCover(
                item.lordeRex.cover,
                modifier = Modifier.width(120.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                item.lordeRex.seriesName ?: "",
                color = ThemeColors.current().textPrimary(),
                style = AppTypography2.current().subtitle(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Turns picture-in-picture off before dispatching back. If the context is not a ComponentActivity,
 * no back press is sent, but the mode change still happens.
 */
private fun exitPlayer(model: PvLordeRexPlayerViewModel, context: Context) {
    model.setPipMode(false)
    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
}

/**
 * Configures the shared player for the recommended series, finishes the hosting activity, then
 * asks the view model to open that series. If getPlayer returns null, the player setup is skipped,
 * but the finish and open steps still run.
 */
private fun finishSeries(
    model: PvLordeRexPlayerViewModel,
    item: RecommendVodUI,
    context: Context,
    view: View
) {
    PlayerProvider.getPlayer()?.apply {
        val seriesId = item.lordeRex.seriesId
        // An option already stored for this series id wins. Otherwise one is built from the
        // recommendation, with the play source set to "play_over" and the originating id kept as
        // the open position.
        val option = model.seriesById[seriesId] ?: LordeRexOption(
            lordeRexId = seriesId,
            data = item.lordeRex,
            playSource = "play_over",
            openPlaySourcePos = item.formLordeRexId,
            requestId = item.lordeRex.chainId
        )
        setOptions(option)
    }
    (context as? Activity)?.finish()
    // Runs after finish() has been requested, with the view passed along for the view model to use
    // when opening the series.
    model.openRecommendSeries(view, item)
}
