/*
 * Holds an ItemBinding and passes its root view to RecyclerView.ViewHolder.
 */
package app.ixdatra.adapter

import app.ui.binding.ItemBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder(val viewBind: ItemBinding) : RecyclerView.ViewHolder(viewBind.root) {

}
