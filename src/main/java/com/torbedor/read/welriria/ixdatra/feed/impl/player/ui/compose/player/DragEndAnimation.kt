/*
 * Settles a drag-to-dismiss offset once the drag ends: it animates out and dismisses, springs back
 * to zero, or snaps to zero and sets flagState.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 拖拽释放：超过阈值时动画到目标位置后关闭面板；未激活且向上拖动时瞬时归零并置位标记；否则回弹到 0。
 */
internal suspend fun dragEndAnimation(
    offset: Float,
    threshold: Float,
    animatable: Animatable<Float, AnimationVector1D>,
    targetOffset: Float,
    onDismiss: () -> Unit,
    source: PlayerSource,
    activeState: State<Boolean>,
    flagState: MutableState<Boolean>,
) {
    // Computed before the branches but only consulted when offset does not exceed threshold; e.g.
    // offset -40, threshold 150 and an inactive state fall through to the last branch.
    val flag2 = isStateActive(activeState) || offset >= 0f
    if (offset > threshold) {
        animatable.animateTo(targetOffset, tween(durationMillis = 200, delayMillis = 0))
        // animateTo suspends until the 200 ms tween finishes, so onDismiss runs only after the
        // offset reaches targetOffset.
        onDismiss()
    } else if (flag2) {
        animatable.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 400f))
    } else {
        if (source is PlayerSource.PvPlayerSource) {
            source.getPausePlayback()?.invoke()
        }
        // snapTo jumps without animation, so the offset is already zero when flagState is set.
        animatable.snapTo(0f)
        setStateFlagPublic(flagState, true)
    }
}
