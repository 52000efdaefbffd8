/*
 * Gson model mapping the suggestions JSON array to a nullable list, which is empty when that key
 * is absent.
 */
package search.bean

import app.zenrario.ZenraRioLocalIxdaTra
import com.google.gson.annotations.SerializedName

data class SearchSuggestBean(
    @SerializedName("suggestions")
    var suggestions: List<ZenraRioLocalIxdaTra>? = emptyList()
) {
    override fun toString(): String {
        return "PvSearchSuggestBean(shortPlayerList=$suggestions)"
    }
}
