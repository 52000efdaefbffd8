/*
 * Adds horizontal-drag and tap seeking on a video surface through a shared ProgressSliderState
 * whose progress stays between 0 and 1. FakeDragProgressEffect installs the seek callback while
 * the lifecycle is resumed, and the gesture modifier invokes it when a drag ends or a tap lands.
 * The other functions remember a player state and toggle playback through its controller.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.player.compose.ComposePlayerState
import app.player.compose.PlayerControls
import app.player.compose.ProgressSliderState
import com.bytedance.playerkit.player.playback.VideoView

/**
 * Fallback state used when no provider supplies one in the tree.
 */
private val LocalDragState = compositionLocalOf { ProgressSliderState() }



@Composable
fun FakeDragProgressEffect(dragState: ProgressSliderState, dragEndBlock: (Float) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle, so a different owner re-runs the registration.
    LifecycleResumeEffect(key1 = lifecycleOwner.lifecycle) {
        // 恢复时注册回调，暂停或销毁时解除
        dragState.seekListener = dragEndBlock
        PauseDisposeEffect(this, dragState, dragEndBlock)
    }
}

/**
 * 为视频画面添加一个假进度调节功能。
 */
@Composable
@Stable
fun Modifier.fakeDragProgress(
    dragState: ProgressSliderState = progressDragState()
): Modifier =
    pointerInput(key1 = Unit) {
        // Progress here is relative: drag start sets it from the touch x, and each move adds
        // dragAmount over width. With width 400, a start at x=100 gives 0.25 and a 40px move adds
        // 0.1 to reach 0.35; seeking fires once, on drag end.
        detectHorizontalDragGestures(
            /* 进度条拖动可能会跟下面的 tap 手势一起触发，本质上是同一个手势，需要开启 isSeeking 标志位 */
            onDragStart = { offset ->
                dragState.isSeeking = true
                dragState.progress = (offset.x / size.width).coerceIn(0F, 1F)
            },
            /* 使用当前 progress 调用 seek */
            onDragEnd = {
                dragState.isSeeking = false
                dragState.seekListener?.invoke(dragState.progress)
            },
            onDragCancel = { dragState.isSeeking = false },
            onHorizontalDrag = { change, dragAmount ->
                dragState.progress = (dragState.progress + (dragAmount / size.width)).coerceIn(0F, 1F)
                change.consume()
            }
        )
    }.pointerInput(Unit) {
        detectTapGestures { offset ->
            if (!dragState.isSeeking) {
                dragState.progress = (offset.x / size.width).coerceIn(0F, 1F)
                dragState.seekListener?.invoke(dragState.progress)
            }
        }
    }

@Composable
fun progressDragState() = LocalDragState.current

/**
 * 记住一个由 [factory] 创建视图的 [ComposePlayerState]
 */
@Composable
fun rememberPlayerState(factory: () -> VideoView): PlayerControls {
    // Created once for this call site, so a new factory passed on recomposition is not used.
    return remember { ComposePlayerState(factory) }
}

/**
 * 启动视频播放 或 切换暂停/播放状态
 * @return 播放状态。true：播放；false：暂停播放
 */
fun PlayerControls.togglePlayback(forcePlay: Boolean = false): Boolean {
    // A null player or one not yet in a playback state falls through to starting playback.
    val player = controller.player()
    if (player != null && player.isInPlaybackState) {
        // With forcePlay set, a running player is left alone and true is still returned.
        if (player.isPaused || player.isCompleted) {
            // 已暂停，或已播放完，重新播放
            controller.startPlayback()
        } else if (!forcePlay) {
            // 暂停播放
            controller.pausePlayback()
            return false
        }
    } else {
        // 播放器尚未进入播放状态，启动播放
        controller.startPlayback()
    }
    // True means playing after this call; false is returned only right after pausing.
    return true
}
