/*
 * Watches each pointer event in the Initial pass, before descendants see it, and, while loading
 * more and not shouldUnlock(), consumes every change of upward moves once the first pointer's
 * upward travel passes touchSlop. Otherwise events pass untouched and the three counters keep
 * their values. The loop ends only when the coroutine is cancelled.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange

/**
 * 加载中拦截上滑手势。
 */
internal suspend fun AwaitPointerEventScope.blockUpwardScroll(
    model: PvLordeRexPlayerViewModel,
    touchSlop: Float,
) {
    var totalDy = 0f
    var isDragging = false
    var previousPressed = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (model.loadingMore && !model.shouldUnlock()) {
            val change = event.changes.firstOrNull()
            val dy = if (change != null) {
                change.positionChange().y
            } else {
                0f
            }
            val isCurrentlyPressed = change?.pressed == true

            // Example with touchSlop 8 and moves of -3 each: on the first move previousPressed is
            // still false, so it resets. The next moves give totals of -3, -6 and -9, so the
            // fourth move is the first one consumed.
            if (dy < 0) {
                // 按下状态发生变化时重置累计位移
                if ((isCurrentlyPressed && !previousPressed) || (!isCurrentlyPressed && previousPressed)) {
                    totalDy = 0f
                    isDragging = false
                } else {
                    totalDy += dy
                    // 超过 touchSlop 后判定为上滑
                    if (!isDragging && totalDy < -touchSlop) {
                        isDragging = true
                    }
                }
                if (isDragging) {
                    event.changes.forEach { it.consume() }
                }
                previousPressed = isCurrentlyPressed
            } else {
                // 仅当从按下状态变为抬起状态时重置
                if (!isCurrentlyPressed && previousPressed) {
                    totalDy = 0f
                    isDragging = false
                }
            }
        }
    }
}
