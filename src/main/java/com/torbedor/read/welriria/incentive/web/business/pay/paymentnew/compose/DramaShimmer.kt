/*
 * Draws a bitmap that sweeps horizontally across a rounded, optionally bordered container, scaled
 * so its height matches the container's. The container size gives the start and end x positions
 * and the drawn size, recomputed only when the size or bitmap changes. An x offset then runs from
 * start to end, either as an endless looping transition or as a single pass. Each Canvas frame
 * passes the current offset to the private draw helper, and nothing is composed when disabled.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import res.DrawableIds

/**
 * 图片从容器左侧外移动到右侧外的扫光效果
 * @param durationMillis 一次从起点移动到终点的时间
 * @param cornerRadius 圆角半径
 */
@Composable
fun DramaShimmer(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cornerRadius: Dp = 8.dp,
    durationMillis: Long = 2000,
    animated: Boolean = true,
    bordered: Boolean = true,
    borderWidth: Dp = 2.dp,
    borderColor: Color = ThemeColors.current().borderColor()
) {
    // 未启用直接返回
    if (!enabled) return

    val density = LocalDensity.current
    val context = LocalContext.current
    // Keyed on the resources object, so the bitmap is decoded again only when resources change,
    // not on every recomposition.
    val imageBitmap = remember(context.resources) {
        ImageBitmap.imageResource(context.resources, DrawableIds.shimmer)
    }

    // The tween spec takes an Int duration, so the Long parameter is narrowed here.
    val durationInt = durationMillis.toInt()
    // With no border, or a zero or negative width, a plain Modifier is used so the later then()
    // adds nothing.
    val borderModifier = if (bordered && borderWidth > 0.dp) {
        Modifier.border(width = borderWidth, color = borderColor, shape = RoundedCornerShape(cornerRadius))
    } else {
        Modifier
    }

    // The clip comes before the border, so the border and the Canvas content below are both cut to
    // the same rounded shape.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(cornerRadius))
            .then(borderModifier)
    ) {
        val boxWidth = with(density) { maxWidth.toPx() }
        val boxHeight = with(density) { maxHeight.toPx() }

        // For example, a 300x60 px box and a 40x120 bitmap give a scale of 0.5 and a width of 20.
        // The sweep runs from -20 to 320, so the image starts and ends fully outside. A
        // zero-height bitmap falls back to scale 1 to avoid dividing by zero.
        val shimmer = remember(boxWidth, boxHeight, imageBitmap) {
            // 让图片高度固定为容器高度，按比例缩放宽度
            val scaleFactor = if (imageBitmap.height > 0) boxHeight / imageBitmap.height else 1f
            val scaledWidth = imageBitmap.width * scaleFactor
            val scaledHeight = boxHeight
            PvShimmerMetrics(
                startX = -scaledWidth,
                endX = boxWidth + scaledWidth,
                dstSize = IntSize(scaledWidth.toInt(), scaledHeight.toInt())
            )
        }

        // When animated, the sweep restarts from the left edge forever. Otherwise it plays once.
        val currentX = if (animated) {
            val infiniteTransition = rememberInfiniteTransition()
            val x = infiniteTransition.animateFloat(
                initialValue = shimmer.startX,
                targetValue = shimmer.endX,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = durationInt, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
            )
            x.value
        } else {
            // Both keys are the bounds, so a size change creates a fresh Animatable and relaunches
            // the effect. The effect snaps back to the start before playing one pass.
            val xAnim = remember(shimmer.startX, shimmer.endX) { Animatable(shimmer.startX) }
            LaunchedEffect(shimmer.startX, shimmer.endX) {
                xAnim.snapTo(shimmer.startX)
                xAnim.animateTo(shimmer.endX, tween(durationMillis = durationInt, easing = LinearEasing))
            }
            xAnim.value
        }

        // 使用 Canvas 控制图像位置与尺寸
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawShimmerImage(
                x = currentX,
                bitmap = imageBitmap,
                shimmer = shimmer,
                scope = this,
            )
        }
    }
}

private fun drawShimmerImage(
    x: Float,
    bitmap: ImageBitmap,
    shimmer: PvShimmerMetrics,
    scope: DrawScope,
) {
    with(scope) {
        // The x offset is truncated to whole pixels, and y stays 0 because the drawn height equals
        // the container height.
        drawImage(
            image = bitmap,
            dstOffset = IntOffset(x.toInt(), 0),
            dstSize = shimmer.dstSize
        )
    }
}
