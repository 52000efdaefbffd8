/*
 * Gson model wrapping the hot search list read from the "hot_search_list" key. The list defaults
 * to empty.
 */
package app.unlock

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords

data class HotWordsBean(
    @SerializedName("hot_search_list") val hotSearchList: List<PvHotWords> = listOf()
)
