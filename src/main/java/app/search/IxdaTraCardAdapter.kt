/*
 * Binds ZenraRioLocalIxdaTra items into round-cover cards for one section. An item with a null or
 * empty id becomes a load-more card instead of a content card. Each bind uses the base helpers for
 * the cover label, the cover image and the tags. The section's isNameTagVideoTag flag decides
 * whether the tag view is shown. Clicks go to the optional callback with the position and the
 * item.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.libbase.SoldaTiaUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.ui.binding.PlayerRoundImageBinding
import com.torbedor.read.welriria.app.language.LanguageHelper

/**
 * 短剧卡片适配器
 */
class IxdaTraCardAdapter(
    private val parentData: ZenraRioLocalSection,
    private val callback: ((Int, ZenraRioLocalIxdaTra) -> Unit)?
) : BaseFeedAdapter<ZenraRioLocalIxdaTra, IxdaTraCardHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: IxdaTraCardHolder, position: Int) {
        val data = items[position]
        // A null or empty ixdaTraId marks the load-more card. It shows the layout block and
        // hides contentLayout.
        val isLoadMore = data.ixdaTraId?.isEmpty() ?: true
        holder.binding.layout.visibility = if (isLoadMore) View.VISIBLE else View.GONE
        // A scale of -1 mirrors the image horizontally in right-to-left languages.
        holder.binding.image.scaleX = if (LanguageHelper.isRtl()) -1f else 1f
        holder.binding.contentLayout.visibility = if (isLoadMore) View.GONE else View.VISIBLE
        // This runs for load-more cards too, so their label follows the same cache lookup as
        // content cards.
        applyCoverStyle(holder.binding.roundImage, data)
        if (!isLoadMore) {
            loadCover(holder.binding.roundImage, data.preferredCoverUrl)
            holder.binding.footerText.text = data.ixdaTraName
            SoldaTiaUtils.setMediumTypeface(holder.binding.footerText)
            // The text is set either way. It is only hidden when null or empty.
            holder.binding.titleText.visibility = if (data.viewCountText.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.binding.titleText.text = data.viewCountText

        }

        // Load-more cards are clickable too, and they pass the item with its empty ixdaTraId.
        holder.binding.root.setOnClickListener {
            // The position passed is the one captured at this bind and is not read again at click
            // time.
            callback?.invoke(position, data)
        }
        if (parentData.isNameTagVideoTag) {
            holder.binding.subtitleText.visibility = View.VISIBLE
            postBindTags(holder.binding.root, holder.binding.subtitleText, data.contentTag)
        } else {
            holder.binding.subtitleText.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IxdaTraCardHolder {
        return IxdaTraCardHolder(
            PlayerRoundImageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
