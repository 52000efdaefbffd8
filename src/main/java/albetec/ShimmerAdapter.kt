/*
 * Adapter for full-width shimmer placeholder rows. Each bind configures and starts the shimmer. On
 * attach it restarts the shimmer and, in a staggered grid, makes the row span every column. On
 * detach it stops the shimmer so rows off screen don't animate.
 */
package albetec

import app.ixdatra.adapter.IxdaTraBaseAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.binding.ShimmerItemBinding
import skeleton.SkeletonData

class ShimmerAdapter : IxdaTraBaseAdapter<SkeletonData, ShimmerHolder>() {
    override fun bindItem(
        holder: ShimmerHolder,
        item: SkeletonData,
    ) {
        super.bindItem(holder, item)
        val shimmerLayout = holder.binding.shimmerLayout
        shimmerLayout.configureShimmer()
        shimmerLayout.startShimmer()
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
    ): ShimmerHolder {
        val inflate = ShimmerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShimmerHolder(inflate)
    }

    override fun onViewAttachedToWindow(holder: ShimmerHolder) {
        super.onViewAttachedToWindow(holder)
        // The type check makes this a no-op under other layout managers, whose params are of other
        // types.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
        holder.binding.shimmerLayout.startShimmer()
    }

    override fun onViewDetachedFromWindow(holder: ShimmerHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.binding.shimmerLayout.stopShimmer()
    }
}
