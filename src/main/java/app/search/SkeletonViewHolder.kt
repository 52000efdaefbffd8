/*
 * Starts and stops the shimmer in a placeholder row; when the binding has no shimmer layout, both
 * calls do nothing.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SkeletonBinding

class SkeletonViewHolder(private val binding: SkeletonBinding) : RecyclerView.ViewHolder(binding.root) {

    fun startShimmer() {
        binding.shimmerLayout?.startShimmer()
    }

    fun stopShimmer() {
        binding.shimmerLayout?.stopShimmer()
    }
}
