/*
 * Shows a list of PvPayInfoItem entries in a RecyclerView, choosing one of two gear layouts from
 * each item's type and passing taps to an ItemClickListener. submitList replaces the whole list
 * and rebinds every row. A click looks up its item by the holder's adapter position at the moment
 * of the tap, not the position it was bound at. The attached RecyclerView is kept from
 * onAttachedToRecyclerView until detach or release, so release can reset the visible
 * PayInfoItemHolder rows. Selection animations start when a selected row enters the window and
 * stop when any gear row leaves it.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew

import databinding.PvDetailBinding
import databinding.PvItemBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.holder.PayInfoItemHolder
import app.payment.ui.BasePriceViewHolder
import app.payment.ui.DetailedGearViewHolder
import app.payment.ui.SimpleGearViewHolder
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

/**
 * itemClick may be null from the start or after release; each use is a safe call, so with no
 * listener a tap does nothing.
 */
class PaymentItemAdapter(
    private var itemClick: ItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only while the adapter is attached; when it is null, release skips the holder reset.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * getItems returns this same mutable list, so changes made through it are not reported to
     * RecyclerView unless the caller notifies it.
     */
    private val items = mutableListOf<PvPayInfoItem>()

    /**
     * Returns null instead of throwing for an index out of range, such as -1 or items.size.
     */
    fun getItem(position: Int): PvPayInfoItem? {
        return items.getOrNull(position)
    }

    fun getItems() = items

    fun release() {
        recyclerView?.let { rv ->
            val childCount = rv.childCount
            // Only children that are laid out now are visited; holders already in the recycled
            // pool are not reset.
            for (i in 0 until childCount) {
                val holder = rv.getChildViewHolder(rv.getChildAt(i))
                if (holder is PayInfoItemHolder) {
                    holder.reset()
                }
            }
        }
        itemClick = null
        recyclerView = null
    }

    /**
     * The entries are copied into items, so later changes to newItemList do not reach the adapter;
     * with no diffing, every row rebinds.
     */
    fun submitList(newItemList: List<PvPayInfoItem>) {
        this.items.clear()
        this.items.addAll(newItemList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Throws for a position outside items; onCreateViewHolder accepts only 3 and 4 and throws for
     * any other type.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Passes an empty payload list, so full binds and partial binds share one path.
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view types are the items' PvPayInfoItem.type values
        return when (viewType) {
            3 -> {
                val binding = PvItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SimpleGearViewHolder(binding)
            }
            4 -> {
                val binding = PvDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DetailedGearViewHolder(binding)
            }
            else -> throw IllegalArgumentException("PvUnsupported view type: $viewType")
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Restarts the animation only on selected rows; a DetailedGearViewHolder checks its root's
     * selected state, and a SimpleGearViewHolder checks itemLayout.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DetailedGearViewHolder) {
            if (holder.binding.root.isSelected) {
                holder.binding.selectedAnimView.playAnim()
            }
        } else if (holder is SimpleGearViewHolder) {
            if (holder.binding.itemLayout.isSelected) {
                holder.binding.selectedAnimView.playAnim()
            }
        }
    }

    /**
     * Stops the animation on every gear row that leaves the window, selected or not, so rows off
     * screen do not keep animating.
     */
    override fun onViewDetachedFromWindow( holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is DetailedGearViewHolder) {
            holder.binding.selectedAnimView.stopAnim()
        } else if (holder is SimpleGearViewHolder) {
            holder.binding.selectedAnimView.stopAnim()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        holder.itemView.setOnClickListener { view ->
            // 与上次点击间隔小于150ms，不做处理
            if (app.isRepeatedWithin(150)) {
                return@setOnClickListener
            }

            // If rows have moved since binding, the position captured at bind time would point at
            // another item; NO_POSITION means the holder is being removed.
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }

            val currentItem = items.getOrNull(adapterPosition) ?: return@setOnClickListener
            itemClick?.onItemClick(currentItem, adapterPosition)
        }

        // Holders that are not a BasePriceViewHolder get the click listener but no data.
        when (holder) {
            is BasePriceViewHolder -> {
                holder.bind(item, position)
            }
        }
    }

    /**
     * index is the adapter position at the moment of the tap, checked against items.
     */
    interface ItemClickListener {
        fun onItemClick(item: PvPayInfoItem, index: Int)
    }
}
