/*
 * Gives models a delegated uuid and serializability, plus keys used when building MediaSource
 * extras and placeholder track URLs.
 */
package com.torbedor.read.welriria.app.vod.scene.data.model

import app.identity2.Identifiable
import java.io.Serializable

open class BaseModel : Identifiable, Serializable {
    override val uuid by Identifiable.createUuidDelegate()

    companion object {
        const val PLACE_HOLDER_URL = "place_holder_url"
        const val EXTRA_VIDEO_MODEL = "extra_video_model"
    }
}
