/*
 * Row holder that keeps a SkeletonItemBinding and shows its root view.
 */
package albetec

import androidx.recyclerview.widget.RecyclerView
import binding.SkeletonItemBinding

class BindingViewHolder(private val binding: SkeletonItemBinding) : RecyclerView.ViewHolder(binding.root) {

}
