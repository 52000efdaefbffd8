/*
 * Gson model mapping the recommend_plays JSON array to a nullable list, which is empty when that
 * key is absent.
 */
package search.bean

import app.zenrario.ZenraRioLocalIxdaTra
import com.google.gson.annotations.SerializedName

data class SearchEntryBean(
    @SerializedName("recommend_plays")
    var shortPlayerList: List<ZenraRioLocalIxdaTra>? = emptyList()
) {
    override fun toString(): String {
        return "PvSearchEntryBean(shortPlayerList=$shortPlayerList)"
    }
}
