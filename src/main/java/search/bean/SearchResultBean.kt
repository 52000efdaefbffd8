/*
 * Gson model of a search response holding page info, the results, a guess_plays list and the
 * is_code flag.
 */
package search.bean

import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.PageInfo
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class SearchResultBean(
    @SerializedName("page")
    val page:PageInfo? = null,
    @SerializedName("results")
    var searchResult: List<ZenraRioLocalIxdaTra>? = emptyList(),
    @SerializedName("guess_plays")
    val guessPlays: List<ZenraRioLocalIxdaTra>? = emptyList(),
    @SerializedName("is_code")
    val searchResultByCode: Boolean = false
) {

    override fun toString(): String {
        return "PvSearchResultBean(page=$page, searchResult=$searchResult, guessPlays=$guessPlays, searchResultByCode=$searchResultByCode)"
    }
}
