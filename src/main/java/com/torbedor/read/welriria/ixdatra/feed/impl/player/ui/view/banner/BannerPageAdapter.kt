/*
 * RecyclerView adapter behind the banner pagers. The item count comes from the item list, and the
 * view types come from the renderer. Each page is created by the renderer and then bound with its
 * item and position. The three lambdas are read again on every call, so the owner's current list,
 * renderer and click callback are used rather than the ones present when the adapter was built.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.banner

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import banner.BannerClickCallback
import feed.adapter.ItemRenderer

/** The pages of the banner carousels (PvBannerView, PvMVPager2): each item drawn by the renderer, taps reported by position. */
internal class BannerPageAdapter(
    private val items: () -> List<Any>,
    private val renderer: () -> ItemRenderer<View>,
    private val clickCallback: () -> BannerClickCallback?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items().size

    override fun getItemViewType(position: Int) = renderer().getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = renderer().createView(parent, viewType)
        // ViewPager2 requires every page to fill it in both directions, so whatever layout params
        // the renderer set are replaced here.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        renderer().bindView(holder.itemView, items()[position], position)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, so a page that moved since binding
            // reports where it is now. A holder no longer bound reports RecyclerView.NO_POSITION
            // (-1).
            clickCallback()?.onItemClick(holder.bindingAdapterPosition)
        }
    }
}
