/*
 * Adapter for skeleton placeholder rows that shimmer and vary in height. Each bind starts the
 * shimmer and sets a spacer to one of two dp heights, while attach and detach restart and stop the
 * animation so only rows on screen animate.
 */
package albetec

import app.ixdatra.adapter.IxdaTraBaseAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.RandomHeightItemBinding
import app.density.ViewUtils
import kotlin.random.Random
import skeleton.SkeletonData

class RandomHeightAdapter : IxdaTraBaseAdapter<SkeletonData, RandomHeightHolder>() {
    override fun bindItem(
        holder: RandomHeightHolder,
        item: SkeletonData,
    ) {
        super.bindItem(holder, item)
        val shimmerLayout = holder.binding.shimmerLayout
        shimmerLayout.configureShimmer()
        shimmerLayout.startShimmer()
        // Randomly pick one of two placeholder heights
        val ten = Random.nextInt(0, 10)
        // An even draw (0, 2, 4, 6 or 8 of 0..9) gives 36dp and an odd one gives 18dp, so both
        // heights are equally likely; the choice is made again on every bind, so a recycled row
        // can change height.
        val h: Int =
            if (ten % 2 == 0) {
                (ViewUtils.dpFloatToPx(36)).toInt()
            } else {
                (ViewUtils.dpFloatToPx(18)).toInt()
            }
        holder.binding.spacer.apply {
            val layoutParams = layoutParams
            layoutParams.height = h
            // Reassigning the params makes the view take the new height.
            this.layoutParams = layoutParams
        }
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
    ): RandomHeightHolder {
        val inflate = RandomHeightItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RandomHeightHolder(inflate)
    }

    override fun onViewAttachedToWindow(holder: RandomHeightHolder) {
        super.onViewAttachedToWindow(holder)
        holder.binding.shimmerLayout.startShimmer()
    }

    override fun onViewDetachedFromWindow(holder: RandomHeightHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.binding.shimmerLayout.stopShimmer()
    }
}
