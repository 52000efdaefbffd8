/*
 * Runs the given callback once, synchronously, on the calling thread.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

private fun invokeCallback(callback: () -> Unit) {
    callback()
}
