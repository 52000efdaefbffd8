/*
 * Applies one drag step by snapping the animatable to its current value plus delta, so successive
 * deltas accumulate without animation.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * 拖拽偏移：将动画值瞬时移动 delta。
 */
internal suspend fun dragOffsetAnimation(
    animatable: Animatable<Float, AnimationVector1D>,
    delta: Float,
) {
    animatable.snapTo(animatable.value + delta)
}
