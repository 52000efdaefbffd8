/*
 * Private helper that asks AudioFocusManager for audio focus in one call.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import audio.focus.AudioFocusManager

private fun requestAudioFocusAction() {
    AudioFocusManager.requestFocus()
}
