package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PvFeedItemBinding

/**
 * 短剧列表条目 ViewHolder
 *
 * 持有短剧列表单个条目数据绑定
 */
class FeedListItemViewHolder(val viewBinding: PvFeedItemBinding) : RecyclerView.ViewHolder(viewBinding.root)
