/*
 * Claims a horizontal drag for the composable by asking the Android parent view not to intercept
 * touches, starting at the first down seen in the Initial pass. Each later event compares the
 * first pointer's travel from that down: a clearly vertical drag hands interception back to the
 * parent, and a horizontal one reclaims it. Once no pointer is pressed, the loop ends and
 * interception is always allowed again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import android.view.ViewParent
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.abs

suspend fun AwaitPointerEventScope.detectScrollGesture(
    parent: ViewParent?
) {
    val down = awaitFirstDown(pass = PointerEventPass.Initial)
    // Slop in pixels: dx 10 and dy 45 gives 45 > 40, so the parent may intercept, while dx 20 and
    // dy 30 matches neither branch and keeps the previous state.
    val scaledTouchSlop = 30
    val startX = down.position.x
    val startY = down.position.y
    // With a null parent, every interception request is skipped and only the loop runs.
    parent?.requestDisallowInterceptTouchEvent(true)
    while (true) {
        val event: PointerEvent = awaitPointerEvent(PointerEventPass.Initial)
        if (event.changes.isNotEmpty()) {
            // Only the first pointer's change is measured; any other pointers are ignored.
            val change = event.changes[0]
            val dx = abs(change.position.x - startX)
            val dy = abs(change.position.y - startY)
            // A clearly vertical drag goes back to the parent, a horizontal one stays here.
            if (dy > scaledTouchSlop + dx) {
                parent?.requestDisallowInterceptTouchEvent(false)
            } else if (dx > dy) {
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        // Exits only after all pointers are up, so a drag that stays pressed keeps this loop
        // waiting.
        if (event.changes.none { it.pressed }) break
    }
    parent?.requestDisallowInterceptTouchEvent(false)
}
