/*
 * Row holder with a public PlaceholderBinding whose root becomes the row view.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlaceholderBinding

class FooterViewHolder(val binding: PlaceholderBinding) : RecyclerView.ViewHolder(binding.root) {

}
