package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PvItemBinding

/**
 * 短剧预订/预览播放的传统 View Holder。
 */
class SoldaTiaHolder(
    viewBind: PvItemBinding
) : RecyclerView.ViewHolder(viewBind.root) {
    /**
     * Generated binding for the preview row, kept so onBindViewHolder can reach its views.
     */
    val binding: PvItemBinding = viewBind
}
