/*
 * Gson model of one page of tag-channel short plays; nextCursor and hasMore are used to request
 * further pages.
 */
package bean

import com.google.gson.annotations.SerializedName
import app.zenrario.ZenraRioLocalIxdaTra

data class PvTagChannelPageBody(
    @SerializedName("short_plays")
    val shortPlays: List<ZenraRioLocalIxdaTra> = emptyList(),

    @SerializedName("next_cursor")
    val nextCursor: String? = "",

    @SerializedName("has_more")
    val hasMore: Boolean? = false,

    )
