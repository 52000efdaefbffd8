/*
 * Gson model for a feed's load-more page: paging info plus the short plays shown on it.
 */
package zenrario

import com.google.gson.annotations.SerializedName
import app.zenrario.PageInfo
import app.zenrario.ZenraRioLocalIxdaTra

data class PvFeedListMoreBean(
    @SerializedName("page")        val page: PageInfo?                  = null,
    @SerializedName("short_plays") var shortPlayerList: List<ZenraRioLocalIxdaTra>? = emptyList(),
)
