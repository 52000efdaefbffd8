/*
 * Paged adapter for search result rows. Each item's type picks the holder, and binding passes the
 * item and its position to that holder. A null item, which paging can return for a placeholder,
 * gets view type -1 and is never bound.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import app.ui.binding.PlainBinding
import app.ui.binding.SearchItemBinding
import app.ui.binding.TextBinding
import search.bean.SearchResultUiBean

class SearchPagingAdapter(
    private val onItemClick: (SearchResultUiBean, Int) -> Unit = { _, _ -> }
) : PagingDataAdapter<SearchResultUiBean, BaseFeedHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: BaseFeedHolder, position: Int) {
        getItem(position)?.let { holder.bind(it, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 0 and 1 inflate the same search item layout but use different holders. Unknown
        // types, including -1 for null items, fall back to a plain row.
        return when (viewType) {
            0 -> SearchResultHolder(
                SearchItemBinding.inflate(inflater, parent, false),
                onItemClick
            )

            1 -> ItemViewHolder(
                SearchItemBinding.inflate(
                    inflater,
                    parent,
                    false
                ), onItemClick
            )

            2 -> PlainViewHolder(PlainBinding.inflate(inflater, parent, false))

            3 -> TitleViewHolder(TextBinding.inflate(inflater, parent, false))

            else -> PlainViewHolder(PlainBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.type ?: -1
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchResultUiBean>() {
            override fun areItemsTheSame(
                oldItem: SearchResultUiBean,
                newItem: SearchResultUiBean
            ): Boolean {
                // Identity is the ixdaTraId; rows without a ixdaTra all match each other, as
                // null equals null.
                return oldItem.ixdaTra?.ixdaTraId == newItem.ixdaTra?.ixdaTraId
            }

            override fun areContentsTheSame(
                oldItem: SearchResultUiBean,
                newItem: SearchResultUiBean
            ): Boolean {
                // Content equality uses the bean's equals. When ids match but contents differ,
                // DiffUtil rebinds the row in place rather than treating it as a new item.
                return oldItem == newItem
            }
        }
    }
}
