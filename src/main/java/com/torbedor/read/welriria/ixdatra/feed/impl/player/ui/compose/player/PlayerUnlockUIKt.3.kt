package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import common.CommonDrawableRes
import app.flowstate.PlayerUnlockSingletons
import app.incentive.IncentiveCfgRouter
import app.theme.AppTypography2
import theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.EvaButtons
import ui.clickable
import app.unlock.LordeRexFeeTemplate

@Composable
fun ChargeWelfareDialogLayout(viewModel: PvLordeRexPlayerViewModel) {
    val model = viewModel
    val show = remember { mutableStateOf(true) }
    val view = LocalView.current

    // Swallows the back press while the dialog is shown
    BackHandler {}

    // While the dialog is showing, every resume reports the guide popup again. After it has been
    // dismissed, a resume may auto-unlock the current episode and always leaves fullscreen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (show.value) {
            model.reportGuidePopupShown(view)
        } else {
            val feeTemplateUI = model.getFeeTemplate2()
            if (feeTemplateUI != null && model.isWelfareRequired()) {
                // Auto-unlock needs both auto-play flags, a fee template and a welfare
                // requirement. Seeking is turned off before the unlock request, tagged
                // "exit_welfare".
                if (model.isAutoPlay && model.isAutoPlayEnabled()) {
                    model.setSeekingEnabled(false)
                    model.unlockLordeRexEpisodeIfNeed(feeTemplateUI.getVodUI(), "exit_welfare")
                }
            }
            model.setFullscreen(false)
        }
    }


    if (show.value) {
        // The empty click handler takes taps on the backdrop so they do not reach the player
        // underneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = ThemeColors.current.background)
                .clickable {},
            contentAlignment = Alignment.TopStart
        ) {
            // 图片和按钮区域
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 44.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 图片
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(17f / 22.5f)
                        .clickable {
                            //close
                            val instance = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
                            // The incentive config is refreshed only when a provider is
                            // registered.
                            instance?.refresh()
                            // Clearing show removes the dialog and sends later resumes into the
                            // unlock branch. Seeking comes back on at the same time.
                            show.value = false
                            model.setSeekingEnabled(true)
                            model.reportRewardPopupClick(view, "image")
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // 背景图片
                    Image(
                        painter = painterResource(DrawableRes2.welfareDialogBackground),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                    // 文字内容
                    Text(
                        text = stringResource(StringRes2.chargeWelfareDialogText),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 20.dp),
                        color = Color(0xFFFFF4C5),
                        textAlign = TextAlign.Center,
                        style = AppTypography2.current.bodyLarge
                    )
                }
                // 按钮
                Spacer(Modifier.height(16.dp))
                // Does the same as tapping the image; only the reported source differs.
                EvaButtons.EvaBtnLarge(
                    onClick = {
                        val instance = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
                        instance?.refresh()
                        show.value = false
                        model.setSeekingEnabled(true)
                        model.reportRewardPopupClick(view, "button")
                    },
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFD2ED9E),
                                    Color(0xFFFFBB5F)
                                ),
                                start = Offset(0f, 0f),
                                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                            ),
                            shape = RoundedCornerShape(24.dp)
                        ),
                    content = PlayerUnlockSingletons.instance.getTextLambda()
                )
                // 底部关闭按钮
                Spacer(Modifier.height(28.dp))
                Icon(
                    painter = painterResource(CommonDrawableRes.iconClose),
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        closeUnlockDialog(model, view)
                    },
                    tint = ThemeColors.current.iconColor
                )
            }
        }
    }
}

// Height ratio of the button area, depending on the video type and the cards shown
private fun buttonLayoutRatio(
    isVipVideo: Boolean,
    hasHourVipCard: Boolean,
    hasSubscribeCard: Boolean,
    actualButtonCount: Int
): Float {
    // The first matching branch wins, so the order matters. A VIP video gives 0.16 whatever cards
    // are shown. A subscribe card gives 0.16 with two buttons, else 0.2. With no hour card the
    // ratio is 0.4. With an hour card it is 0.3 for other than two buttons, else 0.2.
    return when {
        isVipVideo -> 0.16f
        hasSubscribeCard -> if (actualButtonCount == 2) 0.16f else 0.2f
        !hasHourVipCard -> 0.4f
        actualButtonCount != 2 -> 0.3f
        else -> 0.2f
    }
}

private fun canUnlockCurrentEpisode(
    viewModel: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplate,
    episodeOrder: Int
): Boolean {
    // Only the episode now playing, and only if it is paid, can pass. Any one of series ownership,
    // VIP status or a free pass is enough. Null user rights count as no right.
    if (viewModel.getEpisodeOrder(viewModel.getCurrentEpisodeIndex()) == episodeOrder && !feeTemplate.isFree()) {
        if (viewModel.getUserRights()?.containsSeries(viewModel.getSeriesId()) == true) {
            return true
        }
        if (viewModel.getUserRights()?.isVipUser() == true) {
            return true
        }
        if (viewModel.getUserRights()?.hasFreePass() == true) {
            return true
        }
    }
    return false
}

/**
 * The background is 65% black. When showBackground is false, nothing is added.
 */
fun Modifier.conditionalBackground(showBackground: Boolean): Modifier = composed {
    if (showBackground) {
        background(Color(0xFF000000).copy(alpha = 0.65f))
    } else {
        this
    }
}
