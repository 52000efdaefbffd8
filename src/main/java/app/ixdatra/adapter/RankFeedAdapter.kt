/*
 * Binds feed entries into rows in one of two modes chosen by isRank. In rank mode the view count
 * and badge are hidden, and the cover gets a coloured flag showing the entry's position. Otherwise
 * the badge is shown, and the view count appears only when it has text. A row click calls
 * onItemClick and then records a series view tagged "feed_more".
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.density.ViewUtils
import app.libbase.setMediumTypeface
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.refresh.view.PvFlag
import app.ui.binding.FeedItemBinding
import java.util.Locale

class RankFeedAdapter(
    private val isRank: Boolean,
    private val onItemClick: (item: ZenraRioLocalIxdaTra) -> Unit
) : IxdaTraBaseAdapter<ZenraRioLocalIxdaTra, RankFeedViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): RankFeedViewHolder {
        val binding = FeedItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return RankFeedViewHolder(binding)
    }

    override fun bindItem(holder: RankFeedViewHolder, item: ZenraRioLocalIxdaTra) {
        with(holder.binding) {
            loadCover(pvIvCover, item.preferredCoverUrl)
            pvTvTitle.text = item.ixdaTraName
            pvTvTitle.setMediumTypeface()
            tvIntroduction.text = item.introduction
            tvContentTag.text = item.getContentTagText()

            if (isRank) {
                tvViewCount.visibility = View.GONE
                ivBadge.visibility = View.GONE

                // The rank is taken from the first equal element in items, so duplicate entries
                // share a number; an item that is not found gives -1 and a flag reading 0.
                val idx = items.indexOf(item)
                val colorRes = viewTypeFor(idx)
                val textColor = Color.parseColor("#FFFFFF")
                pvIvCover.setFlag(
                    PvFlag(
                        flagBackgroundColor = root.context.getColor(colorRes),
                        flagTextColor = textColor,
                        flagWidth = ViewUtils.dpFloatToPx(16f),
                        flagText = String.format(Locale.US, "%d", (idx + 1).coerceAtMost(99))
                    )
                )
            } else {
                // An empty count hides the view instead of leaving a blank line.
                tvViewCount.visibility =
                    if (item.viewCountText.isEmpty()) View.GONE else View.VISIBLE
                tvViewCount.text = item.viewCountText
                ivBadge.visibility = View.VISIBLE
            }

            // The listener is reset on every bind so a recycled row reports its current item, and
            // onItemClick runs before the view is recorded.
            root.setOnClickListener {
                onItemClick(item)
                // The converted series, which may be null, is passed straight to recordSeriesView.
                recordSeriesView(root.context, item.toSeriesOrNull("feed_more"))
            }
        }
    }
}
