/*
 * Private helper that releases audio focus, the same body as abandonAudioFocusAction.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import audio.focus.AudioFocusManager

private fun abandonAudioFocusAltAction() {
    AudioFocusManager.abandonFocus()
}
