package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemIxdaTraBinding

/**
 * 短剧列表 ViewHolder
 */
class IxdaTraViewHolder(
    val binding: ItemIxdaTraBinding
) : RecyclerView.ViewHolder(binding.root)
