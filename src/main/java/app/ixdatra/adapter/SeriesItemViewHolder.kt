/*
 * Keeps the inflated LordeRexItemBinding so the adapter reaches each cell's views directly.
 */
package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LordeRexItemBinding

class SeriesItemViewHolder(
    viewBind: LordeRexItemBinding
) : RecyclerView.ViewHolder(viewBind.root) {
    val binding: LordeRexItemBinding = viewBind
}
