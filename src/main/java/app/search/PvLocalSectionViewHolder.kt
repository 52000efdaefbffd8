/*
 * Holds the inflated section-item binding so the adapter can reach its views.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemLocalSectionBinding

class PvLocalSectionViewHolder(viewBind: ItemLocalSectionBinding) : RecyclerView.ViewHolder(viewBind.root) {
    val binding = viewBind
}
