/*
 * Binds ranking entries into rows with a cover, a rank badge, an abbreviated view count and
 * optional tags. The rank badge is the adapter position plus one, and its colour comes from
 * viewTypeFor. Clicks record a series view with the source "ranking" before passing the current
 * position and item to the callback. The tag row is switched by showTags. In a staggered grid,
 * every row spans the full width.
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.binding.ItemIxdaTraBinding
import app.density.ViewUtils
import app.refresh.view.PvFlag
import app.zenrario.ContentTag
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class RankingAdapter(
    private val onItemClick: (pos: Int, data: ZenraRioLocalIxdaTra) -> Unit
) : IxdaTraBaseAdapter<ZenraRioLocalIxdaTra, PvBindingViewHolder>() {

    /**
     * Read only in bindItem, so a call to showTags affects rows bound after it.
     */
    private var showTag = true

    private fun onItemClicked(
        adapter: RankingAdapter,
        item: ZenraRioLocalIxdaTra,
        holder: PvBindingViewHolder,
        it: View
    ) {
        adapter.recordSeriesView(it.context, item.toSeriesOrNull("ranking"))
        // The position is read when the click happens, so it reflects any moves since the row was
        // bound.
        adapter.onItemClick(holder.absoluteAdapterPosition, item)
    }

    fun showTags(show: Boolean) {
        showTag = show
    }

    /**
     * Joins at most the first three tags with " | ": [A, B, C, D] gives "A | B | C", [A, B] gives
     * "A | B", and null gives an empty string. bindItem filters out tags whose text is null or
     * empty first.
     */
    fun formatTags(contentTag: List<ContentTag>?): String {
        val builder = StringBuilder("")
        val tags = contentTag ?: emptyList()
        tags.forEachIndexed { index, item ->
            if (index > 2) return@forEachIndexed
            val tag = if (index == tags.size - 1 || index == 2) item.tagLocal.toString() else item.tagLocal+" | "
            builder.append(tag)
        }
        return builder.toString()
    }

    override fun bindItem(holder: PvBindingViewHolder, item: ZenraRioLocalIxdaTra) {
        super.bindItem(holder, item)
        val binding = holder.binding
        binding.nameText.text = item.ixdaTraName
        binding.pvIvCover.apply {
            loadCover(this, item.preferredCoverUrl )
            // The position is shown one-based and capped at 99, so ranks above 99 all read "99".
            val flagBgColor = binding.root.context.getColor(viewTypeFor(holder.absoluteAdapterPosition))
            setFlag(
                PvFlag(flagBgColor,
                    Color.parseColor("#FFFFFF"),
                    ViewUtils.dpFloatToPx(16),
                    String.format(Locale.US, "%d", (holder.absoluteAdapterPosition + 1).coerceAtMost(99))
                )
            )
        }
        // Counts are abbreviated to one decimal: 1500 gives "1.5K" and 2340000 gives "2.3M". Zero
        // or negative counts give an empty string.
        binding.viewCountText.text = item.hotCore?.let { count ->
            val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            df.applyPattern("#.#")
            when {
                count >= 1000000 -> df.format(count / 1000000F) + "M"
                count >= 1000 -> df.format(count / 1000F) + "K"
                count > 0 -> "$count"
                else -> ""
            }
        }
        if (showTag) {
            binding.tagsText.visibility = View.VISIBLE
            val tags = item.contentTag?.filter { !it.tagLocal.isNullOrEmpty() }
            binding.tagsText.text = formatTags(tags)
        } else {
            binding.tagsText.visibility = View.GONE
        }
        binding.root.setOnClickListener { onItemClicked(this, item, holder, it) }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): PvBindingViewHolder {
        return PvBindingViewHolder(
            ItemIxdaTraBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }

    /**
     * Marking the row full span makes each ranking entry take the whole width when the list uses a
     * StaggeredGridLayoutManager.
     */
    override fun onViewAttachedToWindow(holder: PvBindingViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }
}
