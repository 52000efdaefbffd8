/*
 * Gson model for one page of reserved plays, paged by last_id and the Boolean has_more.
 */
package zenrario

import com.google.gson.annotations.SerializedName

data class PvReservedListBody(
    @SerializedName("list")     val list: List<PvReservedIxdaTra> = emptyList(),
    @SerializedName("last_id")  val lastId: String?  = "",
    @SerializedName("has_more") val hasMore: Boolean? = false,
)
