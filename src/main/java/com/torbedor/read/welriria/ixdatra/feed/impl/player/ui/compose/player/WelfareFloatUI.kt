/*
 * Draws a floating welfare bubble over the player and shows it only when OperationManager returns
 * a task bean for this slot. It sends one view event when it appears, and it starts the view
 * model's countdown when the task has a positive duration. The bubble opens expanded and collapses
 * itself after five seconds; a tap while it is collapsed only expands it again. When the bubble is
 * expanded, a tap records a click and opens the task's route. The progress ring, the series-keyed
 * animation and the claim label all read their values from the view model on each composition or
 * draw.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import app.unlock.stat.LocalizedStrings
import operation.tab.OperationManager
import resources.Drawables
import app.flowstate.WelfareFloatSingletons
import app.theme.EvaFontFamilies
import app.theme.StringRes2
import app.theme.appTypography
import app.track.trackViewEvent
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * 播放器福利页看剧浮窗。
 */
@Composable
fun WelfareFloatUI(
    viewModel: PvLordeRexPlayerViewModel,
    modifier: Modifier = Modifier,
    ) {
    // The view is captured once so the tracking calls in the effects and click handlers below
    // share the same tracking target.
    val view = LocalView.current

    // 读取运营卡片，缺失则整体不展示
    val welfareTask: PvOperationTaskBean =
        OperationManager.Manager?.getValidOperationTaskBean(97, 3, "播放器悬浮窗-福利页看剧")
            ?: return

    // 展示埋点
    LaunchedEffect(Unit) {
        val params = JSONObject().apply { put("position", "领币挂件") }
        // The key is Unit, so the impression event fires once each time this composable enters
        // composition, not on every recomposition.
        view.trackViewEvent("get_play_content", params)
    }

    // 运营配置倒计时：大于 0 时启动
    LaunchedEffect(welfareTask.countdownDuration) {
        // A null duration, or one that converts to zero or less, starts nothing. A duration of 30
        // calls startWelfareCountdown(30), and the countdown starts again only when the configured
        // value changes.
        welfareTask.countdownDuration?.toInt()?.takeIf { it > 0 }?.let {
            viewModel.startWelfareCountdown(it)
        }
    }

    // 气泡展开状态：true 为展开态，false 为收起态
    val isExpanded = remember { mutableStateOf(true) }
    // When collapsed, the 56dp column moves 52dp toward the end, so only 4dp of it stays inside
    // its slot and the rest slides past the padded edge.
    val animatedWidthOffset = animateDpAsState(
        targetValue = if (!isExpanded.value) 52.dp else 0.dp,
        animationSpec = tween(300)
    )
    // This value is both the height of the close-button slot and the amount subtracted from the
    // extra top padding below.
    val animatedHeightOffset = animateDpAsState(
        targetValue = if (!isExpanded.value) 0.dp else 24.dp,
        animationSpec = tween(300)
    )

    // 展开态 5 秒后自动收起
    LaunchedEffect(isExpanded.value) {
        if (isExpanded.value) {
            // The effect is keyed on isExpanded, so a tap that expands the bubble again restarts
            // the full 5000 ms wait. Any change to the flag during the delay cancels the pending
            // collapse.
            delay(5000)
            isExpanded.value = false
        }
    }

    Box(
        modifier = modifier
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 100.dp + (24.dp - animatedHeightOffset.value),
                end = 16.dp,
                bottom = 0.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = animatedWidthOffset.value)
                .width(56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 关闭按钮
            Box(
                modifier = Modifier
                    .height(animatedHeightOffset.value)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Once the slot shrinks to 0dp the icon leaves composition and can no longer be
                // clicked.
                if (animatedHeightOffset.value > 0.dp) {
                    // The fade follows the slot height. At 12dp partway through the animation, the
                    // alpha is 12 / 24 = 0.5.
                    val closeIconAlpha = (animatedHeightOffset.value.value / 24f).coerceIn(0f, 1f)
                    Image(
                        painter = painterResource(Drawables.welfareClose),
                        contentDescription = "Close",
                        modifier = Modifier
                            .size(20.dp)
                            .align(Alignment.TopEnd)
                            .alpha(closeIconAlpha)
                            .clickable {
                                val params = JSONObject().apply {
                                    put("position", "领币挂件")
                                    put("content", "0")
                                }
                                view.trackViewEvent("click_play_content", params)
                                // Only the view model flag is set here. This composable never
                                // reads the flag, so hiding the float depends on whoever observes
                                // it.
                                viewModel.isWelfareFloatDismissed = true
                            }
                    )
                }
            }

            // 领币气泡主体
            val mainBack56dp = 56.dp
            Box(
                modifier = Modifier
                    .size(mainBack56dp)
                    .align(Alignment.End),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .clickable {
                            // A tap on the collapsed bubble only expands it, which restarts the
                            // auto-collapse timer. It sends no click event and opens no route.
                            if (!isExpanded.value) {
                                isExpanded.value = true
                                return@clickable
                            }
                            // content=1：点击气泡
                            val params = JSONObject().apply {
                                put("position", "领币挂件")
                                put("content", "1")
                            }
                            view.trackViewEvent("click_play_content", params)
                            viewModel.onTaskRouteOpen(welfareTask)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The translucent black disc is drawn first, so the ring and the animated
                    // content paint on top of it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.45f))
                    )

                    // 环形进度
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        val strokeWidth = 2.dp.toPx()
                        val centerX = size.width / 2f
                        val centerY = size.height / 2f
                        // The radius is inset by half the stroke width so the 2dp arc stays inside
                        // the 56dp bounds rather than being cut off at the edge.
                        val radius = (size.minDimension - strokeWidth) / 2f
                        // The fraction maps to degrees from the -90° start, which is the top of
                        // the circle, and the arc runs clockwise. A fraction of 0.25 gives a 90°
                        // arc ending at three o'clock.
                        val sweep = viewModel.getProgressFraction() * 360f
                        drawArc(
                            color = Color(0xFFFF3D64),
                            startAngle = -90f,
                            sweepAngle = sweep,
                            useCenter = false,
                            topLeft = Offset(centerX - radius, centerY - radius),
                            size = Size(radius * 2, radius * 2),
                            style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                        )
                    }

                    Box(modifier = Modifier.align(Alignment.Center)) {
                        // A new series id swaps the content. The old content fades out while
                        // shrinking to half size, and the new content fades in while growing from
                        // half size, both over 300 ms.
                        AnimatedContent(
                            targetState = viewModel.getCurrentSeriesId(),
                            transitionSpec = {
                                (fadeIn(animationSpec = tween(300)) + scaleIn(
                                    initialScale = 0.5f,
                                    animationSpec = tween(300)
                                )) togetherWith
                                        (fadeOut(animationSpec = tween(300)) + scaleOut(
                                            targetScale = 0.5f,
                                            animationSpec = tween(300)
                                        ))
                            },
                            contentAlignment = Alignment.Center,
                            label = "RewardAnimation",
                            content = WelfareFloatSingletons.animatedLambda
                        )
                    }
                }

                // 底部标签按钮，点击行为与气泡一致
                if (viewModel.shouldShowClaimLabel()) {
                    // This label comes after the bubble in the same Box, so it draws on top of the
                    // bubble and sits 2dp below its bottom edge.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = 2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Color(0xFFFFF0E0).copy(alpha = 1f))
                            .clickable {
                                // The label repeats the bubble's two-step rule, where the first
                                // tap on a collapsed float only expands it.
                                if (!isExpanded.value) {
                                    isExpanded.value = true
                                    return@clickable
                                }
                                val params = JSONObject().apply {
                                    put("position", "领币挂件")
                                    put("content", "1")
                                }
                                view.trackViewEvent("click_play_content", params)
                                viewModel.onTaskRouteOpen(welfareTask)
                            }
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val textStyle = appTypography().smallLabel().copy(
                            color = Color(0xFFFF3D64).copy(alpha = 1f),
                            platformStyle = PlatformTextStyle(includeFontPadding = false)
                        )
                        Text(
                            text = LocalizedStrings.getString2(StringRes2.welfareClaimLabel),
                            fontFamily = EvaFontFamilies.medium(),
                            textAlign = TextAlign.Center,
                            style = textStyle
                        )
                    }
                }
            }
        }
    }
}
