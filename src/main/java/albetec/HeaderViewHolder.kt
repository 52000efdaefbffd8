/*
 * Row holder built on a PlaceholderBinding, with the binding's root as the row.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlaceholderBinding

class HeaderViewHolder(val binding: PlaceholderBinding) : RecyclerView.ViewHolder(binding.root) {

}
