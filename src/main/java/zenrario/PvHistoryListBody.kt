/*
 * Gson model for one page of history: short plays, force-inserted plays, cover tag settings and a
 * collect count.
 */
package zenrario

import com.google.gson.annotations.SerializedName
import app.zenrario.PvCoverLabel
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * lastId and hasMore carry the paging state, and hasMore is an Int here. collectCount is a var, so
 * it can change after parsing.
 */
data class PvHistoryListBody(
    @SerializedName("last_id")        val lastId: String?                 = "",
    @SerializedName("has_more")       val hasMore: Int?                   = 0,
    @SerializedName("short_plays")         val shortPlays: List<ZenraRioLocalIxdaTra>  = emptyList(),
    @SerializedName("force_insert")   val forceInsertPlays: List<ZenraRioLocalIxdaTra> = emptyList(),
    @SerializedName("cover_tag_conf") val coverTagConf: List<PvCoverLabel>  = emptyList(),
    @SerializedName("collect_count")  var collectCount: Int?              = 0,
)
