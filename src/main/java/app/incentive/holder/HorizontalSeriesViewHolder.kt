/*
 * Shows a horizontal strip of series cards in the payment list, ending in a trailing "more" entry.
 * The header arrow and the "more" entry both call openPanel and log a click event. bind hides the
 * whole row when the item carries no list, and otherwise fills the inner SeriesAdapter once.
 * SeriesAdapter reserves its last position for MoreViewHolder and gives all other positions to
 * LordeRexViewHolder. While binding, it writes each series' 1-based position into uiPos, which the
 * card later reports when clicked.
 */
package app.incentive.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cashier.PvLordeRexSimpleData
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.incentive.binding.HorizontalBinding
import app.incentive.binding.MoreBinding
import app.incentive.binding.SeriesBinding
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.service.FeedProviderLocator
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import org.json.JSONObject

class HorizontalSeriesViewHolder(
    private val binding: HorizontalBinding
) : PayInfoItemHolder(binding.root) {

    companion object {
        /**
         * Opens the VIP benefits series page through the feed provider (its clearSeries); does nothing
         * when no provider is available.
         */
        fun openPanel() {
            FeedProviderLocator.getFeedProviderOrNull()?.clearSeries()
        }
    }

    private val tracker = ViewTrackBase(binding.root)
    /**
     * There is one inner adapter per holder, and it keeps its items across binds. That is why bind
     * checks its count before refilling.
     */
    private val seriesAdapter = SeriesAdapter()

    init {
        val context = binding.root.context
        binding.pvRvSeries.layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
        binding.pvRvSeries.adapter = seriesAdapter
        binding.pvIvMore.apply {
            // Mirrors the arrow horizontally in right-to-left layouts, so it points in the reading
            // direction.
            scaleX = if (LanguageHelper.isRtl()) -1f else 1f
        }
        binding.pvIvMore.setDebounceClickListener {
            openPanel()
            tracker.trackWithFlags(
                event = "click_vip_content",
                params = JSONObject().apply {
                    putIfAbsent("position", "vip only dramas\u2014more")
                }
            )
        }
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // A non-list value casts to null, so the null-or-empty check below covers both a missing
        // list and an empty list.
        val dataList = item.data as? List<*>
        if (dataList.isNullOrEmpty()) {
            ViewUtils.setGone(binding.root)
            return
        }

        // Made visible again because a reused holder may have been hidden by an earlier bind with
        // no data.
        ViewUtils.setVisible(binding.root)
        // fill the list only while it holds nothing but the "more" entry
        if (seriesAdapter.itemCount == 1) {
            // Entries that are not PvLordeRexSimpleData are dropped. If none remain, the count
            // stays 1 and the next bind tries again. Once filled, later binds keep this list.
            seriesAdapter.setItems(dataList.mapNotNull { it as? PvLordeRexSimpleData })
            // setItems only swaps the list reference, so the RecyclerView must be told to redraw.
            seriesAdapter.notifyDataSetChanged()
        }
    }

    private class MoreViewHolder(
        binding: MoreBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private val tracker = ViewTrackBase(binding.root)
        init {
            binding.pvIvArrow.scaleX = if (LanguageHelper.isRtl()) -1f else 1f
            itemView.setDebounceClickListener {
                openPanel()
                tracker.trackWithFlags(
                    event = "click_vip_content",
                    params = JSONObject().apply {
                        putIfAbsent("position", "更多")
                        // Reports the 1-based position of the "more" entry. After 5 series, it
                        // sits at position 5 and reports 6.
                        putIfAbsent("position_number", bindingAdapterPosition.plus(1))
                    }
                )
            }
        }
    }

    private class SeriesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<PvLordeRexSimpleData> = emptyList()

        fun setItems(newItems: List<PvLordeRexSimpleData>) {
            items = newItems
        }

        // one extra position for the trailing "more" entry
        override fun getItemCount(): Int = items.size + 1

        override fun getItemViewType(position: Int): Int {
            // The position equal to the item count is the trailing "more" entry (type 1), and
            // every earlier position is a series (type 2). For example, with 3 series, positions 0
            // to 2 are type 2 and position 3 is type 1.
            return if (items.size == position) 1 else 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The "more" position has no item, so it returns early. MoreViewHolder needs no
            // per-bind data.
            val seriesItem = items.getOrNull(position) ?: return
            // Writes the 1-based position into the shared data object, so position 0 stores uiPos
            // 1. LordeRexViewHolder reads this value when it logs a click.
            seriesItem.uiPos = position.plus(1)
            (holder as? LordeRexViewHolder)?.bindSeries(seriesItem)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Only type 2 creates a series card; any other type creates the "more" entry.
            return if (viewType == 2) {
                LordeRexViewHolder(SeriesBinding.inflate(inflater, parent, false))
            } else {
                MoreViewHolder(MoreBinding.inflate(inflater, parent, false))
            }
        }
    }

}
