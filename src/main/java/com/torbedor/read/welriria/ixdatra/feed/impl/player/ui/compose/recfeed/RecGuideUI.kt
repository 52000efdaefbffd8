/*
 * Shows a tip bubble near the bottom-end corner of the player while the view model reports
 * playing, and asks the view model to dismiss it after five seconds. The composable converts dp
 * sizes to pixels, builds a bubble shape from them and uses that shape as the background of the
 * tip text. The shape helper draws a rounded rectangle plus a triangle pointing out of its right
 * edge.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import kotlinx.coroutines.delay

@Composable
fun RecFeedGuide(viewModel: PvRecFeedViewModel) {
    // Path geometry is in pixels, so the dp sizes are converted with the current density before
    // the shape is built.
    val density = LocalDensity.current
    val bubbleRadius = with(density) { 4.dp.toPx() }
    val arrowWidth = with(density) { 5.dp.toPx() }
    val arrowHeight = with(density) { 8.dp.toPx() }

    val customShape = bubbleShape(
        bubbleRadius = bubbleRadius,
        arrowWidth = arrowWidth,
        arrowHeight = arrowHeight
    )

    val isPlaying = viewModel.isPlaying()

    // 引导显示时，启动一个 5 秒倒计时，结束后关闭引导
    LaunchedEffect(isPlaying) {
        // The effect is keyed on the isPlaying value, so a change in it cancels any pending
        // countdown and starts a new effect, which checks the view model again.
        if (viewModel.isPlaying()) {
            delay(5 * 1000) // 延迟 5s
            viewModel.dismissGuide()
        }
    }
    if (viewModel.isPlaying()) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The first padding comes before the background, so it offsets the bubble from the
            // corner. The second padding comes after it, so it spaces the text inside the bubble.
            Text(
                text = stringResource(StringRes2.recFeedGuideTip),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 67.dp, bottom = 95.dp)
                    .background(
                        color = ThemeColors.colors().backgroundColor(),
                        shape = customShape // 使用自定义形状
                    )
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                color = ThemeColors.colors().textColor(),
                style = AppTypography2.typography().guideTextStyle()
            )
        }

    }

}

// 创建一个辅助函数来生成自定义 Shape（右侧带三角箭头的气泡）
private fun bubbleShape(
    bubbleRadius: Float,
    arrowWidth: Float,
    arrowHeight: Float
): Shape {
    // The arrow reaches past the right edge of the measured size. At density 2 the arrow is 16px
    // tall and 10px wide, so for a 40px-tall bubble it spans y 12 to 28 and its tip sits at width
    // plus 10.
    return GenericShape { size, _ ->
        // 首先，绘制圆角矩形
        addRoundRect(
            RoundRect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height,
                radiusX = bubbleRadius,
                radiusY = bubbleRadius
            )
        )

        // 然后，绘制三角形
        // 从气泡右边缘中点上方开始
        moveTo(size.width, size.height / 2 - arrowHeight / 2)
        // 尖角
        lineTo(size.width + arrowWidth, size.height / 2)
        // 回到右边缘下方
        lineTo(size.width, size.height / 2 + arrowHeight / 2)
        // 闭合路径
        close()
    }
}
