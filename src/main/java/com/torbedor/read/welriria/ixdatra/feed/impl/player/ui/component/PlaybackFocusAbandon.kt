/*
 * Private helper that releases audio focus with one AudioFocusManager call.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import audio.focus.AudioFocusManager

private fun abandonAudioFocusAction() {
    AudioFocusManager.abandonFocus()
}
