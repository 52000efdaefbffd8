/*
 * Holds the inflated ItemIxdaTraBinding of a list row so binding code can reach its views
 * directly.
 */
package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemIxdaTraBinding

/**
 * 短剧列表的传统 View Holder。
 */
class PvBindingViewHolder(
    viewBind: ItemIxdaTraBinding
) : RecyclerView.ViewHolder(viewBind.root) {
    val binding: ItemIxdaTraBinding = viewBind
}
