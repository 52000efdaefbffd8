/*
 * Shows SearchResultUiBean rows through one registered SearchSuggestAdapter delegate. submitData
 * replaces all items and redraws the whole list. Clicks reach onItemClick, which does nothing by
 * default.
 */
package app.search

import app.zenrario.ZenraRioLocalIxdaTra
import app.ixdatra.adapter.SearchSuggestAdapter
import m3.EpisodeAdapter
import search.bean.SearchResultUiBean

class SearchSuggestResultAdapter(
    onItemClick: (ZenraRioLocalIxdaTra, Int) -> Unit = { _, _ -> }
) : EpisodeAdapter() {

    private var bookDelegate = SearchSuggestAdapter(onItemClick)

    init {
        registerDelegate(SearchResultUiBean::class.java, bookDelegate)
    }

    fun submitData(data: List<SearchResultUiBean>) {
        replaceItems(data)
        notifyDataSetChanged()
    }
}
