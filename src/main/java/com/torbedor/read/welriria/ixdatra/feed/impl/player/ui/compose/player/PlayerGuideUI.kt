/*
 * Shows a full-screen two-page guide over the player and ties it to playback start and immersive
 * mode. When currentSeries becomes non-null, playback starts and immersion is cancelled if the
 * guide shows; back presses are swallowed meanwhile. Each tap advances a local step, and the
 * second tap dismisses the guide and schedules immersion.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import assets.R as AssetsR
import app.flowstate.ImmerseState
import app.theme.AppTypography
import theme.R
import app.theme.ThemeColors
import ui.clickableDefault

@Composable
fun PlayerGuide(
    viewModel: PvLordeRexPlayerViewModel,
    immerseState: ImmerseState
) {
    // Page index: 0 shows the scroll image and text, 1 the multitask ones; it lives only in
    // remember, so it is lost if the composable leaves composition.
    var step by remember { mutableIntStateOf(0) }
    
    // 当剧集列表加载完成时，启动播放并检测引导状态
    LaunchedEffect(viewModel.currentSeries) {
        // Runs when currentSeries changes; a null series skips both playback start and the
        // immersion cancel.
        if (viewModel.currentSeries != null) {
            viewModel.onPlaybackStart()

            if (viewModel.isGuideShowing) {
                immerseState.cancelEnterImmerse()
            }
        }
    }

    
    // 检查引导页是否显示，处理返回键事件
    val isGuideShowing = viewModel.isGuideShowing
    // The empty handler consumes back presses while the guide shows.
    BackHandler(enabled = isGuideShowing) {
    }
    
    if (viewModel.isGuideShowing) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeColors.current.background)
                .clickableDefault {
                    // Tap one moves step 0 to 1; tap two makes 2, passing the check.
                    step++
                    if (step > 1) {
                        //完成所有连屏指引
                        viewModel.onGuideDismissed()
                        // 通知 immerseState 引导页结束
                        immerseState.scheduleEnterImmerse()
                    }
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(if (step == 0) AssetsR.drawable.drama_img_scroll else AssetsR.drawable.drama_img_multitask),
                null
            )
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(if(step == 0) R.string.drama_strs_playerGuide else R.string.drama_strs_playerGuideTips2),
                color = ThemeColors.current.text,
                style = AppTypography.current.body
            )
        }
    }
}
