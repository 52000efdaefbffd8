/*
 * Fills a list with 18 fixed placeholder rows whose shimmer runs while each row is attached to the
 * window.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SkeletonBinding

class SkeletonAdapter : RecyclerView.Adapter<SkeletonViewHolder>() {

    companion object {
        private const val SHIMMER_COUNT = 18
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val binding = SkeletonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SkeletonViewHolder(binding)
    }

    override fun getItemCount(): Int = SHIMMER_COUNT

    /**
     * Shimmer starts on both bind and attach and stops on detach, so rows scrolled off stop
     * animating and resume when they return.
     */
    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        holder.startShimmer()
    }

    override fun onViewAttachedToWindow(holder: SkeletonViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.startShimmer()
    }

    override fun onViewDetachedFromWindow(holder: SkeletonViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopShimmer()
    }
}
