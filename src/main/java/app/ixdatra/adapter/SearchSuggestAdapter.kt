/*
 * Binds search suggestion rows and forwards their taps. bind fills in the cover, the title and
 * alias with their highlights, and the row spacing, then posts tag binding to run after it
 * returns. A tap passes the suggestion and its list index to onItemClick, then records a series
 * view.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.density.ViewUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.ui.binding.ItemBinding
import search.bean.SearchResultUiBean

/**
 * 搜索联想
 */
class SearchSuggestAdapter(
    private val onItemClick: (ZenraRioLocalIxdaTra, Int) -> Unit
) : IxdaTraBaseAdapter<SearchResultUiBean, BindingViewHolder>() {

    /**
     * 给TextView绑定标签列表。
     */
    private fun bindTags(
        ixdaTra: ZenraRioLocalIxdaTra,
        binding: ItemBinding
    ) {
        // A null contentTag is passed on as empty.
        binding.pvTvTag.bindTags(ixdaTra.contentTag.orEmpty())
    }

    /**
     * 点击处理：回调后交给 recordSeriesView。
     */
    @Suppress("UNUSED_PARAMETER")
    private fun handleSuggestClick(
        adapter: SearchSuggestAdapter,
        ixdaTra: ZenraRioLocalIxdaTra,
        item: SearchResultUiBean,
        binding: ItemBinding,
        view: View,
    ) {
        // indexOf matches by equality, so it gives the first equal item's index, or -1 if the item
        // is no longer in the list.
        adapter.onItemClick(ixdaTra, adapter.getItems().indexOf(item))
        adapter.recordSeriesView(binding.root.context, ixdaTra.toSeriesOrNull("search_suggest"))
    }

    override fun bind(holder: BindingViewHolder, item: SearchResultUiBean) {
        // super.bind runs first so its work also applies to items that return early below.
        super.bind(holder, item)
        // An item without ixdaTra gets nothing beyond what super.bind sets.
        val ixdaTra = item.ixdaTra ?: return
        // 顶部间距
        (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.apply {
            // The first row gets 12dp above it and every other row gets 16dp; the params are set
            // back on the view so the new margin takes effect.
            var topMargin = 0
            when (holder.bindingAdapterPosition) {
                0 -> {
                    // 第一个item
                    topMargin = ViewUtils.dpFloatToPx(12).toInt()
                }
                else -> {
                    // 其他item
                    topMargin = ViewUtils.dpFloatToPx(16).toInt()
                }
            }
            this.topMargin = topMargin
            holder.itemView.layoutParams = this
        }
        loadCover(holder.viewBind.pvIvCover, ixdaTra.preferredCoverUrl)
        holder.viewBind.pvTvTitle.bindIxdaTraAndAlias(
            holder.viewBind.pvTvAlias,
            ixdaTra.ixdaTraName.orEmpty(), ixdaTra.aliasName.orEmpty(),
            ixdaTra.ixdaTraNameHighlight, ixdaTra.aliasNameHighlight,
        )

        // 绑定标签
        holder.viewBind.root.post {
            bindTags(ixdaTra, holder.viewBind)
        }

        holder.viewBind.root.setOnClickListener { view ->
            handleSuggestClick(this, ixdaTra, item, holder.viewBind, view)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): BindingViewHolder {
        // Inflating with the parent, but without attaching, gives the row RecyclerView layout
        // params, which the cast in bind relies on.
        val bind: ItemBinding = ItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BindingViewHolder(bind)
    }
}
