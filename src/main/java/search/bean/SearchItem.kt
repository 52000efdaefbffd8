/*
 * Immutable entry of a search list, tagged by a SearchItemType; each payload field defaults to
 * null, an empty list or an empty string, so a caller sets only the fields it needs.
 */
package search.bean

import app.zenrario.ZenraRioLocalIxdaTra
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords

data class SearchItem(
    val type: SearchItemType,                              // 不同类型信息
    val ixdaTra: ZenraRioLocalIxdaTra? = null,                            // 当前条目对应短剧信息
    val searchHistorys:List<String> = emptyList(),               //  搜索历史
    val searchPopulars:List<PvHotWords> = emptyList(),
    val title: String = ""
) {
    override fun toString(): String {
        return "PvSearchItem(type=$type, ixdaTra=$ixdaTra, searchHistorys=$searchHistorys, searchPopulars=$searchPopulars, title=$title)"
    }
}
