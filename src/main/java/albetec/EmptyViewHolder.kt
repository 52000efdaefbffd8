/*
 * Row holder exposing its PlaceholderBinding publicly and using the binding's root as the row.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlaceholderBinding

class EmptyViewHolder(val binding: PlaceholderBinding) : RecyclerView.ViewHolder(binding.root) {

}
