/*
 * Builds and shows a mixed search list of popular words, history and short-item results on top of
 * a base adapter that maps data classes to sub-adapters. buildItems assembles the list and
 * remembers the last non-empty results. submitData replaces the data and redraws every row.
 */
package app.search

import adapter.EpisodeAdapter
import app.zenrario.ZenraRioLocalIxdaTra
import app.ixdatra.adapter.HotWordsAdapter
import app.ixdatra.adapter.IxdaTraFeedAdapter
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords
import search.bean.SearchItem
import search.bean.SearchItemType

class SearchResultAdapter(
  private val onShortItemClick: (Int, SearchItem) -> Unit,
  private val onWordClick: (Pair<String, Long?>, Int, SearchItemType) -> Unit,
  private val onDeleteClick: () -> Unit
) : EpisodeAdapter() {
  private var items = emptyList<ZenraRioLocalIxdaTra>()

  init {
    // Action codes from the words adapter are 1 for a popular word click, 2 for delete and 3 for a
    // history word click; any other code is ignored. Codes 1 and 3 require a non-null word.
    register(SearchItem::class.java, HotWordsAdapter { action, position, word ->
      when (action) {
        1 -> {
          onWordClick(word!!, position, SearchItemType.PopularType)
        }

        2 -> {
          onDeleteClick()
        }

        3 -> {
          onWordClick(word!!, position, SearchItemType.HistoryType)
        }

        else -> {

        }
      }
    })
    register(ZenraRioLocalIxdaTra::class.java, IxdaTraFeedAdapter { position, item ->
      onShortItemClick(position, SearchItem(SearchItemType.IxdaTraType, ixdaTra = item))
    })
  }

  override fun getItemCount(): Int = getData().size

  /**
   * Adds the results title, then each item stamped with its index in the list, so item 0 sits
   * right after the title.
   */
  fun MutableList<Any>.addShortItems(
    list: List<ZenraRioLocalIxdaTra>,
  ) {
    add(
      SearchItem(
        SearchItemType.ResultType,
        title = LocalizedStrings.getString2(StringRes2.resultTitle)
      )
    )
    list.forEachIndexed { index, item ->
      item.innerIndex = index
      add(item)
    }
  }

  /**
   * Removes only the history entries; popular and result rows keep their order.
   */
  fun removeHistoryItems() {
    val newList = getData().filter {
      (it as? SearchItem)?.type != SearchItemType.HistoryType
    }
    submitData(newList)
  }

  fun buildItems(
    hotWords: List<PvHotWords>?,
    history: List<String>?,
    shorts: List<ZenraRioLocalIxdaTra>?,
  ): List<Any> {
    val list = mutableListOf<Any>()
    hotWords?.takeIf { it.isNotEmpty() }?.let {
      list.add(
        SearchItem(
          SearchItemType.PopularType,
          searchPopulars = it
        )
      )
    }
    history?.takeIf { it.isNotEmpty() }?.let {
      list.add(
        SearchItem(
          SearchItemType.HistoryType,
          searchHistorys = it
        )
      )
    }
    // A non-empty list replaces the remembered results, and the early return skips the fallback
    // below.
    shorts?.takeIf { it.isNotEmpty() }?.let {
      items = it
      list.addShortItems(it)
      return list
    }
    // Without new results, the previously shown ones are kept
    if (items.isNotEmpty()) {
      list.addShortItems(items)
    }

    return list
  }

  /**
   * notifyDataSetChanged rebinds every row at once, with no per-item change animation.
   */
  fun submitData(data: List<Any>) {
    setData(data)
    notifyDataSetChanged()
  }
}
