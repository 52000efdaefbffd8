/*
 * Sets the playing state to false, so any composables reading it recompose.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.runtime.MutableState

private fun resetPlayingState(playing: MutableState<Boolean>) {
    playing.value = false
}
