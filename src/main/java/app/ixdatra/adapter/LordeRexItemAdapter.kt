/*
 * Renders collect items into cells and routes their taps. A placeholder item shows a fixed cover
 * with its title, progress and checkbox hidden, while other items show a cover, tag label, title,
 * count and progress line. Each bind attaches a listener that sends taps to handleItemClick, which
 * toggles selection in edit mode, jumps to the main tab, or records a series view, and always
 * calls onItemClick afterwards.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.density.ViewUtils
import app.libbase.SoldaTiaUtils
import app.request.CollectItem
import app.service.PlayerProvider
import app.theme.DrawableRes2
import app.ui.binding.LordeRexItemBinding
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvCollectViewModel

class LordeRexItemAdapter(
    private val onItemClick: (CollectItem) -> Unit,
) : IxdaTraBaseAdapter<CollectItem, SeriesItemViewHolder>() {

    /**
     * 绑定点击事件
     * - 编辑模式下：切换选中状态
     * - 占位项：跳转到主页标签
     * - 其他：交给 recordSeriesView 处理
     *
     * @param item 当前数据项
     * @param binding 当前ViewBinding
     * @param holder 当前ViewHolder
     */
    @Suppress("UNUSED_PARAMETER")
    private fun handleItemClick(
        item: CollectItem,
        binding: LordeRexItemBinding,
        holder: SeriesItemViewHolder,
        adapter: LordeRexItemAdapter,
        view: View,
    ) {
        // isSelected marks edit mode here; the toggled checkbox state is stored in isExposed, so a
        // later bind restores both the checkbox and the mask from it.
        if (item.isSelected) {
            // 编辑模式：单独切换选中状态
            binding.pvCbSelect.isChecked = !binding.pvCbSelect.isChecked
            item.isExposed = binding.pvCbSelect.isChecked
            if (item.isExposed) {
                binding.pvSelectedMask.visibility = View.VISIBLE
            } else {
                binding.pvSelectedMask.visibility = View.GONE
            }
        } else if (item.isClicked) {
            // 占位项 → 跳转到主页标签
            PvIMainTabProvider.getProvider()?.jumpToMainTab(
                holder.itemView.context,
                PvIMainTabProvider.PvTab.Main.index
            )

        } else {
            adapter.recordSeriesView(holder.itemView.context, item.series)
        }
        // Every branch reaches this line, so the callback also sees edit toggles and placeholder
        // taps.
        onItemClick(item)
    }

    /**
     * Each branch sets the visibility of every view it touches, because a recycled holder may
     * still show the state of a placeholder or a normal item.
     */
    override fun bind(holder: SeriesItemViewHolder, item: CollectItem) {
        val binding = holder.binding
        // The listener is replaced on every bind, so it captures the item this holder shows now.
        binding.root.setOnClickListener { view ->
            handleItemClick(item, binding, holder, this, view)
        }
        if (item.isClicked) {
            //替换对应的封面
            binding.pvIvCover.setImageResource(DrawableRes2.collectPlaceholderCover)
            binding.pvIvCover.setLabel(null)

            binding.pvTvProgress.visibility = View.GONE
            binding.pvProgressBg.visibility = View.GONE
            binding.pvCbSelect.visibility = View.GONE
            binding.pvTvTitle.visibility = View.GONE
            binding.pvSelectedMask.visibility = View.GONE
        } else {
            //正常的收藏列表
            if (item.isExposed) {
                binding.pvSelectedMask.visibility = View.VISIBLE
            } else {
                binding.pvSelectedMask.visibility = View.GONE
            }
            loadCover(binding.pvIvCover, item.series?.cover)
            // A null coverTagMap or an unmatched coverTag passes a null label.
            binding.pvIvCover.setLabel(
                PvCollectViewModel.coverTagMap?.get(item.coverTag)?.createLabel()
            )
            binding.pvTvTitle.text = item.series?.seriesName
            SoldaTiaUtils.setMediumTypeface(binding.pvTvTitle)
            binding.pvTvDesc.text = item.displayCount

            binding.pvCbSelect.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            binding.pvCbSelect.isChecked = item.isExposed

            binding.pvTvProgress.visibility = View.VISIBLE
            binding.pvProgressBg.visibility = View.VISIBLE
            binding.pvTvTitle.visibility = View.VISIBLE

            val playingOrder = PlayerProvider.getPlayer()?.getPlayingOrder(item.series?.seriesId?: "") ?:0
            // A non-zero order from the player wins; otherwise progressOrder is used, less one
            // when the item is unplayed. For example, progressOrder 5 gives 5 if played and 4 if
            // not, and a missing progressOrder counts as 1.
            val order = playingOrder.takeIf { it != 0 } ?: ((item.series?.progressOrder ?: 1) - if (item.played) 0 else 1)
            // coerceAtLeast keeps the shown order non-negative, so progressOrder 0 on an unplayed
            // item shows 0, not -1.
            binding.pvTvProgress.text = formatProgress(order.coerceAtLeast(0), item.series?.targetEpisodeCount?.toLong())

        }
        // 最后一行适配底部间距
        val totalItems = getItems().size
        // This is the index of the first cell in the final group of three: 7 items give 6, so only
        // position 6 is padded, and 6 items give 3, so positions 3 to 5 are padded.
        val lastRowStartIndex = (totalItems / 3 - if (totalItems % 3 == 0) 1 else 0) * 3
        // Other positions are reset to 0 because holders are reused across positions.
        val paddingBottom = if (holder.bindingAdapterPosition >= lastRowStartIndex) ViewUtils.dpFloatToPx(12).toInt() else 0

        holder.itemView.setPadding(
            holder.itemView.paddingLeft,
            holder.itemView.paddingTop,
            holder.itemView.paddingRight,
            paddingBottom
        )
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): SeriesItemViewHolder {
        val binding = LordeRexItemBinding.inflate(
            LayoutInflater.from(
                context
            )
        )
        return SeriesItemViewHolder(binding)
    }
}
