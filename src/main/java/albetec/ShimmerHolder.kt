/*
 * Keeps the row binding so the adapter can reach its shimmer view.
 */
package albetec

import app.ui.binding.ShimmerItemBinding

class ShimmerHolder(val binding: ShimmerItemBinding) :
    androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root)
