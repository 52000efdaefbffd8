package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random
import resources.drawable
import app.theme.ColorRes

private fun updateWidthState(state: MutableFloatState, size: IntSize) {
    writeWidthState(state, size.width.toFloat())
}

@Composable
fun BoxScope.Watermark() {
    // The starting corner is random for each new composition.
    val left = remember { mutableStateOf(Random.nextBoolean()) }
    val scope = rememberCoroutineScope()
    // The scope key stays the same across recompositions, so only one flipper runs; it stops when
    // the scope leaves composition.
    LaunchedEffect(scope) {
        scope.launch { watermarkFlipper(left) }
    }

    val painter = painterResource(drawable.watermark)
    val tint = Color.Unspecified
    val alignmentModifier = when (readBoolean(left)) {
        true -> Alignment.TopStart
        else -> Alignment.TopEnd
    }
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .align(alignmentModifier)
            .windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Top),
            )
            .padding(
                start = 16.dp,
                top = 50.dp,
                end = 16.dp,
            )
            .background(colorResource(ColorRes.watermarkBackground)),
        tint = tint,
    )
}

/**
 * 异步轮询，定时切换水印位置
 *
 * @param left 当前角落位置
 */
private suspend fun watermarkFlipper(left: MutableState<Boolean>) {
    // Never returns; it ends only when the Watermark scope is cancelled. Flips happen at 3s, 603s,
    // 1203s and so on.
    while (true) {
        // 停留 3 秒后执行一次反转
        delay(3000)
        writeBoolean(left, !readBoolean(left))
        // 等待 10 分钟
        delay(600_000)
    }
}

private fun readFloat(state: State<Float>): Float = state.value

private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun DrawScope.drawGradientBar(
    barOffsetX: Float,
    radiusFraction: Float,
    primaryColor: Color,
    barYOffset: Dp,
    progressState: State<Float>,
    barHeight: State<Dp>,
) {
    val radiusPx = barOffsetX * radiusFraction
    // This state is read in the draw pass, so progress changes redraw without recomposing.
    val animatedCenter = readFloat(progressState)
    val centerPx = animatedCenter * barOffsetX
    // Glow is centred at progress × width. Width 300 and radiusFraction 0.2 give a radius of 60,
    // so progress 0.5 spans 90 to 210. Outside that span the edge colour is clamped, which leaves
    // the rest transparent.
    val gradient = Brush.horizontalGradient(
        colors = listOf(
            Color.Transparent,
            primaryColor.copy(alpha = 0.55f),
            primaryColor.copy(alpha = 0.9f),
            primaryColor.copy(alpha = 0.55f),
            Color.Transparent
        ),
        startX = centerPx - radiusPx,
        endX = centerPx + radiusPx,
    )
    // With a zero barYOffset the bar sits flush on the bottom edge; a positive offset pushes it
    // below.
    val barY = size.height - readBarHeight(barHeight).toPx() + barYOffset.toPx()
    drawRoundRect(
        brush = gradient,
        topLeft = Offset(
            x = 0f,
            y = barY,
        ),
        size = Size(
            width = barOffsetX,
            height = readBarHeight(barHeight).toPx(),
        ),
        cornerRadius = CornerRadius(
            x = readBarHeight(barHeight).toPx() / 2,
            y = readBarHeight(barHeight).toPx() / 2,
        ),
    )
}

/**
 * 写入布尔值到 Compose 状态容器，用于触发重组
 */
private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun Density.computeBarOffset(
    progress: Float,
    windowWidthState: MutableFloatState,
    barWidthState: State<Dp>,
): IntOffset {
    val windowWidth = readWidthState(windowWidthState)
    val barSizePx = readBarSize(barWidthState)
    // Centres the bar on the progress point: width 1080px, progress 0.25, bar 105px gives 270 -
    // 52.5 = 217.5, truncated to 217. At progress 0 the offset is negative (-52), so half the bar
    // sits off-screen.
    val translation = (windowWidth * progress) - (barSizePx.toPx() / 2)
    return IntOffset(
        x = translation.toInt(),
        y = 0,
    )
}

private fun Density.computeBarOffsetAlt(
    progress: Float,
    windowWidthState: MutableFloatState,
    barWidthState: State<Dp>,
): IntOffset {
    val windowWidth = readWidthState(windowWidthState)
    val barSizePx = readBarSize(barWidthState)
    val translation = (windowWidth * progress) - (barSizePx.toPx() / 2)
    return IntOffset(
        x = translation.toInt(),
        y = 0,
    )
}
