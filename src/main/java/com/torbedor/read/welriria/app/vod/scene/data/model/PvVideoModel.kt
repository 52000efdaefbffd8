/*
 * Serializable video item that the player reads through PlayableVideo, with nested favor, collect
 * and collection data and a free-form extraInfo map; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

import androidx.annotation.Keep
import app.identity2.PlayableVideo
import com.bytedance.playerkit.player.source.MediaSource
import java.io.Serializable

@Keep
open class PvVideoModel @JvmOverloads constructor(
    var vid: String = "",
    var cover: String = "",
    var url: String = "",
    var desc: String? = "",
    var duration: Long = 0,
    var favor: PvFavor? = null,
    var collect: PvCollect? = null,
    videoAuthor: VideoAuthor? = null,
    var cpId: Int = 0,
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var videoSizeType: String = "",
    var collectionInfo: PvCollectionInfo? = null,
    var extraInfo: HashMap<String, Any> = hashMapOf(),
) : BaseModel(), PlayableVideo, Serializable {

    // The author is not kept: reads always give null and writes are ignored.
    var videoAuthor: VideoAuthor?
        get() = null
        set(value) {}

    /**
     * Each read builds a new MediaSource without progress sync, so changes to url, cover or
     * duration show up on the next read.
     */
    override val mediaSource: MediaSource
        get() = toMediaSource(false)
}
