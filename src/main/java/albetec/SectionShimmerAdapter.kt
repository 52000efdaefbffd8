/*
 * Each holder's shimmer block gets a fixed height of heightDp in pixels and the skeleton
 * background when the holder is made, so every row of one adapter has the same size. The three
 * subclasses differ only in that height. The shimmer is configured and started on bind, started
 * again on attach and stopped on detach.
 */
package albetec

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.density.ViewUtils
import app.ixdatra.adapter.IxdaTraBaseAdapter
import app.ui.binding.ShimmerItemBinding
import res.Drawables
import skeleton.SkeletonData

/**
 * Skeleton of one home section: a single shimmer block of heightDp spanning all columns.
 */
open class SectionShimmerAdapter(private val heightDp: Int) : IxdaTraBaseAdapter<SkeletonData, ShimmerHolder>() {
    override fun bindItem(holder: ShimmerHolder, item: SkeletonData) {
        super.bindItem(holder, item)
        holder.binding.shimmerLayout.configureShimmer()
        holder.binding.shimmerLayout.startShimmer()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup): ShimmerHolder {
        val binding = ShimmerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The height is worked out once per holder, for example 180 dp converted by dpFloatToPx
        // for BillboardSlide3Adapter.
        binding.shimmerLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtils.dpFloatToPx(heightDp).toInt()
        )
        binding.shimmerLayout.setBackgroundResource(Drawables.skeletonBackground)
        return ShimmerHolder(binding)
    }

    override fun onViewAttachedToWindow(holder: ShimmerHolder) {
        super.onViewAttachedToWindow(holder)
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        holder.binding.shimmerLayout.startShimmer()
    }

    override fun onViewDetachedFromWindow(holder: ShimmerHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.binding.shimmerLayout.stopShimmer()
    }
}

/** Skeleton of "billboard_slide_1_N": one row of large covers. */
class BidMetadata : SectionShimmerAdapter(220)

/** Skeleton of "billboard_slide_3_N": one row of three covers. */
class BillboardSlide3Adapter : SectionShimmerAdapter(180)

/** Skeleton of "billboard_2_3": two rows of three covers. */
class DailyRecordEvent : SectionShimmerAdapter(380)
