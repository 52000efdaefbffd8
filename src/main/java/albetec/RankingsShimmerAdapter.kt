/*
 * Fills a list with shimmering skeleton rows for SkeletonData items. createViewHolder inflates
 * ShimmerBinding without attaching it to the parent. bindItem starts the shimmer and gives the
 * content view a random height. Attach and detach callbacks start and stop the animation, so the
 * shimmer keeps running only while a row is attached.
 */
package albetec

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.density.ViewUtils
import app.ixdatra.adapter.IxdaTraBaseAdapter
import app.ui.binding.ShimmerBinding
import kotlin.random.Random
import skeleton.SkeletonData

class RankingsShimmerAdapter : IxdaTraBaseAdapter<SkeletonData, ShimmerViewHolder>() {
    override fun bindItem(
        holder: ShimmerViewHolder,
        item: SkeletonData
    ) {
        super.bindItem(holder, item)
        val shimmerLayout = holder.binding.shimmerLayout
        shimmerLayout.configureShimmer()
        shimmerLayout.startShimmer()
        //高度随机 2选一
        val height =
            if (Random.nextInt(0, 10) % 2 == 0) ViewUtils.dpFloatToPx(36)
                .toInt() else ViewUtils.dpFloatToPx(
                18
            ).toInt()
        val contentView = holder.binding.contentView
        val layoutParams = contentView.layoutParams
        // Draws of 0 to 9 that are even (0, 2, 4, 6, 8) give 36dp and odd ones give 18dp, so both
        // heights are equally likely; the height is picked again on every bind, so a recycled row
        // may change height.
        layoutParams.height = height
        contentView.layoutParams = layoutParams
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup
    ): ShimmerViewHolder {
        val inflate =
            ShimmerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShimmerViewHolder(inflate)
    }

    override fun onViewAttached(holder: ShimmerViewHolder) {
        super.onViewAttached(holder)
        holder.binding.shimmerLayout.startShimmer()
    }

    override fun onViewDetached(holder: ShimmerViewHolder) {
        super.onViewDetached(holder)
        holder.binding.shimmerLayout.stopShimmer()
    }


}
