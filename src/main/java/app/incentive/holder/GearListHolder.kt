/*
 * Shows a horizontally scrolling row of gear items inside a parent list. The child adapter shares
 * the parent's click listener and keeps the parent as its root adapter. bind unpacks the item's
 * data as a list and hands its PvPayInfoItem entries to the child adapter. On each countdown tick,
 * onRemainTimeChanged forwards a remaining time to the visible children: retained gears get the
 * passed value, and others look up their own value in the root adapter's remainingTimes map by
 * gear key.
 */
package app.incentive.holder

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListBinding
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

/**
 * 档位列表 Holder（横向滚动）
 */
class GearListHolder(
    private val binding: ListBinding,
    parentAdapter: PvMixedAdapter
) : PayInfoItemHolder(binding.root), RemainTimeListener {

    /**
     * Keeping the parent as root adapter lets children reach its buildGearKey and shared
     * remainingTimes map through rootAdapterRef.
     */
    private val gearAdapter = PvMixedAdapter(
        itemClickListener = parentAdapter.itemClickListener,
        rootAdapter = parentAdapter,
    )

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(
            binding.root.context,
            RecyclerView.HORIZONTAL,
            false
        )
        binding.recyclerView.adapter = gearAdapter

        // 12dp left and right padding, converted to pixels and truncated by toInt.
        binding.recyclerView.setPadding(ViewUtils.dp2px(12f).toInt(), 0, ViewUtils.dp2px(12f).toInt(), 0)
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // Data that is not a list leaves the previous child items in place, and entries that are
        // not PvPayInfoItem are dropped.
        val items = item.data as? List<*> ?: return
        gearAdapter.setItems(items.filterIsInstance<PvPayInfoItem>())
    }

    override fun onRemainTimeChanged(remainTime: Long) {
        val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
        val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: -1

        // Both ends are inclusive, so first 2 and last 4 update positions 2, 3 and 4.
        for (pos in firstVisible..lastVisible) {
            val childItem = gearAdapter.getItemAt(pos) ?: continue
            val gear = childItem.data as? PvGear ?: continue
            val childRemainTime = if (childItem.isRetainGear) {
                remainTime
            } else {
                // Gears without a key get no update
                val gearKey = gearAdapter.rootAdapterRef.buildGearKey(gear) ?: continue
                // A gear that has a key but no stored entry gets 0.
                gearAdapter.rootAdapterRef.remainingTimes[gearKey] ?: 0L
            }
            // Positions without a bound view holder return null, which fails the type check and is
            // skipped.
            val childHolder = binding.recyclerView.findViewHolderForAdapterPosition(pos)
            if (childHolder is RemainTimeListener) {
                childHolder.onRemainTimeChanged(childRemainTime)
            }
        }
    }
}
