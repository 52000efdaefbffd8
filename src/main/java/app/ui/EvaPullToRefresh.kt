/*
 * Wraps the Material 3 PullToRefreshBox with a custom indicator: an icon that fades and grows as
 * the user pulls, then spins while refreshing. The box drives isRefreshing and onRefresh. One
 * PullToRefreshState is handed to both the box and the indicator, so the indicator reads the pull
 * distance the box updates. The caller's modifier ends up on the indicator rather than on the box.
 */
package app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.DrawableRes2

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EvaPullToRefreshBox(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    state: PullToRefreshState = rememberPullToRefreshState(),
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The box itself gets no modifier, so padding or sizing passed through modifier affects only
    // the icon's placement inside the top-center slot.
    androidx.compose.material3.pulltorefresh.PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        state = state,
        indicator = {
            // modifier 直接交给指示器，并在顶部居中
            EvaIndicator(
                modifier = modifier.align(Alignment.TopCenter),
                state = state,
                isRefreshing = isRefreshing
            )
        },
        content = content
    )
}

/**
 * The BoxScope receiver is what allows align to be called on the modifier passed in from the box's
 * indicator slot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoxScope.EvaIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean,
    modifier: Modifier = Modifier
) {
    // The rotation value advances whether or not a refresh is running; only the rotate step
    // further down decides whether it is used.
    val infiniteTransition = rememberInfiniteTransition(label = "refresh_rotation")

    // 0° → 360° 无限循环，一圈 1 秒
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    // 刷新时缩放为 1，否则跟随下拉距离
    val distanceFraction = state.distanceFraction.coerceIn(0f, 1f)
    // Example: a pull at distanceFraction 0.4 gives scale 0.5 + 0.2 = 0.7 and alpha 0.4; at or
    // past a full pull, the clamp makes both 1, matching the refreshing size.
    val targetScale = if (isRefreshing) 1f else 0.5f + (distanceFraction * 0.5f)

    // 透明度
    val alpha = if (isRefreshing) 1f else distanceFraction

    // With no pull and no refresh, alpha is 0 and the icon is left out of composition entirely
    // rather than drawn invisible.
    if (alpha > 0f || isRefreshing) {
        val painterRes = DrawableRes2.refreshIcon
        val painter = painterResource(painterRes)
        val contentDesc = "下拉刷新指示器"

        // This local modifier shadows the parameter; alpha and scale are applied in a graphics
        // layer on the fixed 24dp box, so layout size never changes while pulling.
        val modifier = modifier.size(24.dp).graphicsLayer {
            this.alpha = alpha
            this.scaleX = targetScale
            this.scaleY = targetScale
        }
            // 只有正在刷新时才旋转
            .rotate(if (isRefreshing) rotation else 0f)

        // Color.Unspecified keeps the drawable's own colors instead of tinting it with the current
        // content color.
        Icon(
            painter = painter,
            contentDescription = contentDesc,
            modifier = modifier,
            tint = Color.Unspecified
        )
    }
}
