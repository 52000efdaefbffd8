/*
 * Row holder with a public ShimmerBinding, so the adapter can reach shimmerLayout and contentView.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ShimmerBinding

class ShimmerViewHolder(val binding: ShimmerBinding) : RecyclerView.ViewHolder(binding.root) {

}
