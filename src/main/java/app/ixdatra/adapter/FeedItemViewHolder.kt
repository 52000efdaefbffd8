package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemFeedBinding

/**
 * 信息流 ViewHolder
 */
class FeedItemViewHolder(
    val binding: ItemFeedBinding
) : RecyclerView.ViewHolder(binding.root)
