/*
 * Holds the inflated LordeRexBinding so the adapter can reach the row's views.
 */
package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LordeRexBinding

class LordeRexViewHolder(viewBind: LordeRexBinding) : RecyclerView.ViewHolder(viewBind.root) {
    val binding = viewBind
}
