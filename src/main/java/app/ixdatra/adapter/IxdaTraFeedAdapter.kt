/*
 * Binds short-drama items into cards showing a title, cover, rank badge, shortened heat count and
 * tags, and passes clicks up. bind sets the card margins and loads the cover through loadCover. It
 * then sets the badge and heat text and posts the tag binding until after the tag view is laid
 * out. A click first records the series view, then calls onItemClick with the item's innerIndex.
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemIxdaTraBinding
import app.density.dpFloatToPx
import app.refresh.view.PvFlag
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * 短剧内容列表适配器
 */
class IxdaTraFeedAdapter(
    private val onItemClick: (position: Int, item: ZenraRioLocalIxdaTra) -> Unit
) : IxdaTraBaseAdapter<ZenraRioLocalIxdaTra, IxdaTraViewHolder>() {

    /** 绑定短剧标签 */
    private fun ItemIxdaTraBinding.bindTags(item: ZenraRioLocalIxdaTra) {
        // A null contentTag becomes an empty list, so a reused view gets no leftover tags from its
        // previous item.
        pvTvTag.bindTags(item.contentTag ?: emptyList())
    }

    /** 点击短剧项：先调用 recordSeriesView 再回调给上层处理 */
    private fun handleItemClick(item: ZenraRioLocalIxdaTra, itemView: View) {
        val context = itemView.context
        // The view is recorded with the "search_short_item" source before the upper layer handles
        // the click.
        recordSeriesView(context, item.toSeriesOrNull("search_short_item"))
        // The position passed up is the item's innerIndex, not the holder's adapter position.
        onItemClick(item.innerIndex, item)
    }

    override fun bind(holder: IxdaTraViewHolder, item: ZenraRioLocalIxdaTra) {
        super.bind(holder, item)
        // The card's margins, 16 dp on the sides and 4 dp above and below, are only set when the
        // root has RecyclerView.LayoutParams.
        val binding = holder.binding
        // 卡片外边距
        (binding.root.layoutParams as? RecyclerView.LayoutParams)?.setMargins(
            16f.dpFloatToPx().toInt(), 4f.dpFloatToPx().toInt(), 16f.dpFloatToPx().toInt(), 4f.dpFloatToPx().toInt()
        )
        // The badge colour comes from viewTypeFor(innerIndex), and its number is innerIndex + 1
        // capped at 99. For example, index 0 shows "1" and index 150 shows "99".
        binding.apply {
            // 标题
            pvTvTitle.text = item.ixdaTraName
            // 封面
            loadCover(pvIvCover, item.preferredCoverUrl)
            // 角标
            pvIvCover.setFlag(
                PvFlag(
                    binding.root.context.getColor(viewTypeFor(item.innerIndex)),
                    Color.parseColor("#FFFFFF"),
                    16f.dpFloatToPx(),
                    String.format(Locale.US, "%d", (item.innerIndex + 1).coerceAtMost(99))
                )
            )
            // 热度
            pvTvHot.text = item.hotCore?.run {
                // Locale.US keeps '.' as the decimal point, and "#.#" shows at most one decimal
                // and drops a trailing zero.
                val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
                df.applyPattern("#.#")
                when {
                    // For example, 1500000 shows "1.5M", 2000000 shows "2M" and 1234 shows "1.2K".
                    // Values from 1 to 999 show unchanged, zero or negative values show an empty
                    // string, and a null hotCore sets the text to null.
                    this >= 1000000 -> "${df.format(this.toFloat() / 1000000)}M"
                    this >= 1000 -> "${df.format(this.toFloat() / 1000)}K"
                    this > 0 -> "$this"
                    else -> ""
                }
            }
            // 标签
            pvTvTag.post { binding.bindTags(item) }
            // 点击事件
            root.setOnClickListener { handleItemClick(item, itemView = it) }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): IxdaTraViewHolder {
        val binding = ItemIxdaTraBinding.inflate(LayoutInflater.from(context), parent, false)
        return IxdaTraViewHolder(binding)
    }

    override fun onViewRecycled(holder: IxdaTraViewHolder) {
        super.onViewRecycled(holder)
    }
}
