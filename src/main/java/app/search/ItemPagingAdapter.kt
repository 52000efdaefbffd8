/*
 * Pages play items into cover cards. Paging diffs each page with the callback below, and each bind
 * sets the cover image, badge, title, view count and click handler, then defers the tag chips to a
 * posted runnable. Badges come from a label map in the local cache, keyed either by the following
 * marker or by the item's own cover tag.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import app.libbase.setMediumTypeface
import app.zenrario.ZenraRioLocalIxdaTra
import app.ixdatra.adapter.bindTags
import app.theme.DrawableRes2
import app.ui.binding.PlayerCoverBinding
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView
import image.fetch

/**
 * Paging adapter for [LocalIxdaTra] cards
 *
 * Note: [bindBadge] shows the "Following" label for followed items,
 * otherwise falls back to item.coverTag
 */
class ItemPagingAdapter(
    private val onItemClick: ((ZenraRioLocalIxdaTra, Int) -> Unit)? = null
) : PagingDataAdapter<ZenraRioLocalIxdaTra, CoverCardViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Items match by ixdaTraId, so the same play keeps its card across refreshes; contents
         * compare by equality, so any changed field rebinds the card.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ZenraRioLocalIxdaTra>() {
            override fun areItemsTheSame(oldItem: ZenraRioLocalIxdaTra, newItem: ZenraRioLocalIxdaTra) =
                oldItem.ixdaTraId == newItem.ixdaTraId

            override fun areContentsTheSame(oldItem: ZenraRioLocalIxdaTra, newItem: ZenraRioLocalIxdaTra) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverCardViewHolder {
        val binding = PlayerCoverBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CoverCardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CoverCardViewHolder, position: Int) {
        // Paging can return null for items not yet loaded; such holders keep whatever they showed
        // before.
        val item = getItem(position) ?: return
        val b = holder.binding
        bindCover(b.coverImage, item.preferredCoverUrl)
        bindBadge(b.coverImage, item)
        b.thirdText.text = item.ixdaTraName
        b.thirdText.setMediumTypeface()
        b.firstText.setVisibility(if (item.viewCountText.isNotEmpty()) View.VISIBLE else View.GONE)
        b.firstText.text = item.viewCountText
        b.root.setOnClickListener { onItemClick?.invoke(item, position) }
        // Tags are bound on a later message-queue turn, after this bind returns.
        b.root.post { showTags(holder, item) }
    }

    private fun showTags(holder: CoverCardViewHolder, item: ZenraRioLocalIxdaTra) {
        // Keeps at most two tags and skips those with a null or empty tagLocal; a null contentTag
        // yields no tags.
        val validTags = item.contentTag.orEmpty().filter { !it.tagLocal.isNullOrEmpty() }.take(2)
        holder.binding.secondText.bindTags(validTags)
    }

    private fun bindCover(coverView: View, coverUrl: String?) {
        // reset placeholder first, then fetch
        if (coverView is PvRoundImageView) {
            coverView.setImageResource(DrawableRes2.ic_default_cover2)
        }
        // With a null or empty URL no fetch runs, so only a PvRoundImageView shows the default
        // cover set above.
        if (!coverUrl.isNullOrEmpty()) {
            coverView.fetch(coverUrl) {
                placeholder(DrawableRes2.ic_default_cover2)
                error(DrawableRes2.ic_default_cover2)
            }
        }
    }

    /**
     * Bind badge to cover
     *
     * Followed items always show "Following"; otherwise fall back to item.coverTag
     */
    private fun bindBadge(coverView: PvRoundImageView, item: ZenraRioLocalIxdaTra) {
        // Cached follow state wins over item.collected, and a missing cache entry with a null
        // collected counts as not followed; e.g. cache false with collected true gives false.
        val isFollowing = PvHomeLocalCache.loadedKeys[item.ixdaTraId] ?: item.collected ?: false
        val tag = if (isFollowing) "Following" else item.coverTag
        // A null map or a tag with no entry yields a null badge, which is passed to setLabel as
        // is.
        val badge = PvHomeLocalCache.getCoverLabelMap()?.get(tag)?.createLabel()
        coverView.setLabel(badge)
    }
}
