package com.torbedor.read.welriria.ixdatra.feed.impl.player.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * ixdaTraId is nullable despite its 0 default, so readers must handle null.
 */
@Parcelize
data class PvHotWords(
    @SerializedName("keyword") val keyword: String = "",
    @SerializedName("short_play_id") val ixdaTraId: Long? = 0
) : Parcelable
