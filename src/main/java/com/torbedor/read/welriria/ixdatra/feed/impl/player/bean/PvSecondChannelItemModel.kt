/*
 * Holds one second-level channel entry whose five string fields Gson maps by the names shown, and
 * copies them in the same order into a local channel model.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.bean

import androidx.room.Ignore

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PvSecondChannelItemModel(
    @SerializedName("key")
    var key: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("url")
    var url: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("cateIds")
    var cateIds: String = ""
) : Serializable {
    @Ignore
    constructor() : this("")

    fun convertPublicParamToLocalChannelItem(): PvLocalChannelItemModel {
        return PvLocalChannelItemModel(key, title, url, icon, cateIds)
    }
}
