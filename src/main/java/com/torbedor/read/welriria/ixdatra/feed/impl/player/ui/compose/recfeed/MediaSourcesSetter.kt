/*
 * Passes a list of media sources to the player strategy through a lambda that returns that list.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy

class MediaSourcesSetter {
    suspend fun setSources(sources: List<MediaSource>) {
        VolcEngineStrategy.setMediaSourcesAsync { sources }
    }
}
