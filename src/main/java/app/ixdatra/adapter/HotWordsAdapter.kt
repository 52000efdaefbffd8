/*
 * Binds one search-page section into a view holding a label, a delete icon and a chip group. bind
 * sets padding, label and visibility by item type, then builds one chip per history or popular
 * keyword. History sections show the delete icon and a collapsed group that can expand. Popular
 * sections show an expanded group with the first two chips highlighted, and result sections show
 * only a title. Every tap goes through onItemClick as (action code, index, keyword pair).
 */
package app.ixdatra.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.content.Context
import app.density.ViewUtils
import app.layout.LayoutRes
import app.theme.ColorRes
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.ui.binding.ChipGroupBinding
import com.google.android.material.chip.Chip
import search.bean.SearchItem
import search.bean.SearchItemType

/**
 * Action codes: 1 for a chip in a non-history section, 2 for the delete icon with index -1 and a
 * null pair, 3 for a history chip. The index is the chip's position in its section.
 */
class HotWordsAdapter(
    private val onItemClick: (Int, Int, Pair<String, Long?>?) -> Unit,
) :
    IxdaTraBaseAdapter<SearchItem, ViewBindingHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewBindingHolder {
        val binding = ChipGroupBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewBindingHolder(binding)
    }

    override fun bind(holder: ViewBindingHolder, item: SearchItem) {
        super.bind(holder, item)
        val binding = holder.binding
        // History entries carry no id, so their pairs hold null; popular entries carry their
        // ixdaTraId.
        val list = arrayListOf<Pair<String, Long?>>()
        if (item.type == SearchItemType.HistoryType
            && item.searchHistorys != null
        ) {
            // Top padding is 28dp for history and result sections and 12dp for popular ones. The
            // other sides keep their current padding.
            binding.root.setPadding(
                binding.root.paddingLeft,
                ViewUtils.dpFloatToPx(28).toInt(),
                binding.root.paddingRight,
                binding.root.paddingBottom
            )
            ViewUtils.setVisible(binding.pvIvDelete)
            item.searchHistorys.forEach {
                list.add(Pair(it, null))
            }
            binding.label.text = LocalizedStrings.getString2(StringRes2.S3)
            binding.pvChipGroup.setExpandedLines(5)

            ViewUtils.setVisible(binding.pvChipGroup)
            binding.pvChipGroup.setExpanded(false)
            binding.pvChipGroup.setShowExpand(true)
        } else if (item.type == SearchItemType.PopularType
            && item.searchPopulars != null
        ) {
            binding.root.setPadding(
                binding.root.paddingLeft,
                ViewUtils.dpFloatToPx(12).toInt(),
                binding.root.paddingRight,
                binding.root.paddingBottom
            )
            ViewUtils.setGone(binding.pvIvDelete)
            item.searchPopulars.forEach {
                list.add(Pair(it.keyword, it.ixdaTraId))
            }
            binding.label.text = LocalizedStrings.getString2(StringRes2.U3)
            binding.pvChipGroup.setExpandedLines(3)
            ViewUtils.setVisible(binding.pvChipGroup)
            binding.pvChipGroup.setExpanded(true)
            binding.pvChipGroup.setShowExpand(false)
        } else if (item.type == SearchItemType.ResultType) {
            binding.root.setPadding(
                binding.root.paddingLeft,
                ViewUtils.dpFloatToPx(28).toInt(),
                binding.root.paddingRight,
                binding.root.paddingBottom
            )
            binding.label.text = item.title
            ViewUtils.setGone(binding.pvIvDelete)
            ViewUtils.setGone(binding.pvChipGroup)
        }
        // The listener is attached for every type, even when the icon is gone.
        binding.pvIvDelete.setOnClickListener {
            onItemClick.invoke(2, -1, null)
        }
        // The list stays empty for result items, or when the matching list is null, so the chip
        // group's contents are not touched for them.
        if (list.isNotEmpty()) {
            // Holders are reused, so the group is reset before this item's chips are added. It
            // stays invisible for the rest of bind.
            binding.pvChipGroup.reset()
            ViewUtils.setInvisible(binding.pvChipGroup)
            list.forEachIndexed { i, pair ->
                val view = LayoutInflater.from(binding.root.context)
                    .inflate(LayoutRes.E, null)

                // If the inflated view is not a Chip, apply is skipped and addChip receives null.
                val chip = view as? Chip
                chip?.apply {
                    text = pair.first
                    // The first two popular words are highlighted
                    if (i <= 1 && item.type == SearchItemType.PopularType) {
                        setChipIconVisible(true)
                        setTextColor(Color.parseColor("#F64637"))
                    } else {
                        setChipIconVisible(false)
                        setTextColor(
                            binding.root.context.resources.getColor(ColorRes.k)
                        )
                    }
                    setOnClickListener {
                        // Example: tapping the third history chip sends (3, 2, Pair(keyword,
                        // null)).
                        onItemClick.invoke(
                            if (item.type == SearchItemType.HistoryType) {
                                3
                            } else {
                                1
                            }, i,
                            pair,
                        )
                    }
                }

                binding.pvChipGroup.addChip(chip)
            }
        }
    }

    /**
     * This only delegates to the base adapter.
     */
    override fun onViewRecycled(holder: ViewBindingHolder) {
        super.onViewRecycled(holder)
    }

    companion object
}
