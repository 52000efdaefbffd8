/*
 * Base for feed adapter delegates that bind section and series rows. It sets the bold title font,
 * section titles, the "more" button, tag text, cover images and cover labels, and it sends click
 * events. Subclasses call these protected helpers from their own bindItem, because the base
 * bindItem does nothing. Both trackClick overloads and the "more" button all go through
 * reportClickEvent, which fills the caller's JSONObject and tracks it under a single event name.
 * Cover labels read the shared PvHomeLocalCache, and recordSeriesView passes a series and its
 * episode order to the player from PlayerProvider.
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.AppLaunchInfo
import base.BaseAdapterDelegate
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView
import com.torbedor.read.welriria.ixdatra.feed.impl.skeleton.PvShimmerLayout
import app.density.ViewUtils
import image.fetch
import org.json.JSONObject
import app.zenrario.ContentTag
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.theme.DrawableRes2
import app.track.ViewTrack
import app.track.trackWithFlags
import viewtype.ViewTypes

/**
 * 短剧 BaseAdapter，统一处理字体、更多按钮、角标和点击遥测。
 */
abstract class IxdaTraBaseAdapter<T, VH : RecyclerView.ViewHolder> : BaseAdapterDelegate<T, VH>() {

    /**
     * Loaded once per adapter instance, on first use. It is null when there is no application or
     * when loading the asset throws.
     */
    protected val boldTypeface: Typeface? by lazy {
        runCatching {
            AppLaunchInfo.application?.assets?.let {
                Typeface.createFromAsset(it, "fonts/MiSansLatin-Bold.otf")
            }
        }.getOrNull()
    }

    /**
     * Used as a key into the cover label map in place of the item's own coverTag once a series is
     * collected.
     */
    private val followingLabel: String = "Following"

    protected fun bindTagsAsync(root: View, tagView: TextView, contentTag: List<ContentTag>?) {
        // The tag binding is posted to the root view's message queue, so it runs later on the UI
        // thread rather than during the current bind call.
        root.post {
            bindTags(contentTag, tagView)
        }
    }

    protected fun bindMoreButton(
        moreButton: ImageView,
        item: ZenraRioLocalSection,
        viewTrack: ViewTrack,
        jsonObject: JSONObject,
    ) {
        // The button shows only when the section is highlighted and has a non-empty moreUrl.
        moreButton.isVisible = item.hasTitleText
        moreButton.apply {
            // In right-to-left layouts the icon is mirrored horizontally.
            scaleX = if (LanguageHelper.isRtl()) -1f else 1f
            setOnClickListener {
                handleMoreClick(item, viewTrack, jsonObject)
            }
        }
    }

    /**
     * This is an empty default, so subclasses bind through the helpers below.
     */
    override fun bindItem(holder: VH, item: T) {}

    protected fun applyTypeface(titleView: TextView) {
        // If the font failed to load, the view keeps its current typeface.
        boldTypeface?.let {
            titleView.typeface = it
        }
    }

    protected fun bindTitle(titleView: TextView, item: ZenraRioLocalSection, holder: RecyclerView.ViewHolder) {
        titleView.text = item.title
        // The title shows only when displayTitle is exactly 1. The top margin is applied only to
        // titles that are visible.
        titleView.isVisible = item.isHighlighted
        if (titleView.isVisible) {
            titleView.applyTopMargin(holder.bindingAdapterPosition)
        }
    }

    protected fun loadCover(coverView: View, coverUrl: String?) {
        // Resetting to the skeleton first stops a recycled view from briefly showing the previous
        // row's cover.
        if (coverView is PvRoundImageView) {
            coverView.setImageResource(DrawableRes2.feed_skeleton_loading_bg)
        }
        if(coverUrl!=null && coverUrl.isNotEmpty() ==true){
            val coverData = coverUrl.takeIf { it.isNotEmpty() }
            if (coverData != null) {
                // A fetch starts only for a non-empty URL. The placeholder and the error image are
                // both the skeleton background.
                coverView.fetch(coverData) {
                    placeholder(DrawableRes2.feed_skeleton_loading_bg)
                    error(DrawableRes2.feed_skeleton_loading_bg)
                }
            }
        }
    }

    protected fun bindCoverState(coverView: PvRoundImageView, item: ZenraRioLocalIxdaTra, isFeedList: Boolean) {
        // A cached collected state for this id overrides the item's own flag.
        val collected = PvHomeLocalCache.loadedKeys[item.ixdaTraId] ?: item.collected
        val collectedCover = if (collected == true) followingLabel else item.coverTag
        // If there is no label map, or no entry for the key, setLabel gets null. The corner sizes
        // are 4dp in the feed list and 2dp elsewhere.
        coverView.setLabel(
            PvHomeLocalCache.getCoverLabelMap()?.get(collectedCover)?.createLabel(
                ViewUtils.dpFloatToPx(if (isFeedList) 4 else 2),
                ViewUtils.dpFloatToPx(if (isFeedList) 4 else 2),
            ),
        )
    }

    /**
     * A null current counts as 0, and a null total counts as 1. For example, 3 of 400 gives
     * 300/400 = 0, which is raised to "1%"; 50 of 200 gives "25%". A total of 0 or less gives
     * percent 0, shown as "1%" when current is non-zero.
     */
    fun formatProgress(current: Int?, total: Long?): String {
        val currentValue = current?.toLong() ?: 0L
        val totalValue = total ?: 1L
        val percent = if (totalValue > 0L) currentValue * 100 / totalValue else 0L
        // A zero current gives an empty string rather than "0%".
        return if (currentValue == 0L) "" else "${percent.coerceAtLeast(1L)}%"
    }

    fun viewTypeFor(position: Int): Int {
        // Only positions 0, 1 and 2 get their own view types. Every other position maps to
        // ViewTypes.VIEW.
        return when (position) {
            0 -> ViewTypes.HOST
            1 -> ViewTypes.NESTED
            2 -> ViewTypes.FOOTER
            else -> ViewTypes.VIEW
        }
    }

    fun recordSeriesView(context: Context, lordeRex: PvLordeRex?) {
        if (lordeRex == null) return
        // The player's current order for this series is used only when it is positive. Otherwise,
        // or when there is no player, the order stored on the series is used.
        val playOrder = PlayerProvider.getPlayer()?.getPlayingOrder(lordeRex.seriesId)
            ?.takeIf { it > 0 }
            ?: lordeRex.progressOrder
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = lordeRex.seriesId,
                episodeOrder = playOrder,
                data = lordeRex,
                requestId = lordeRex.chainId,
            ),
        )
    }

    protected fun reportClickEvent(
        viewTrack: ViewTrack,
        id: String? = "",
        position: String? = "",
        positionNUmber: Int = 0,
        duanjuId: String? = "",
        duanjuName: String? = "",
        content: String? = "",
        jsonObject: JSONObject = JSONObject(),
        preferred: Boolean,
        chainId: String? = null,
    ) {
        // Any exception thrown while filling the object is swallowed. The event is still tracked
        // with whatever keys were set.
        try {
            jsonObject.put("position_id", id)
            jsonObject.put("position", position)
            // The index is sent as a 1-based string, so index 0 becomes "1".
            jsonObject.put("position_number", (positionNUmber + 1).toString())
            jsonObject.put("duanju_id", duanjuId)
            jsonObject.put("duanju_name", duanjuName)
            jsonObject.put("content", content)
            // chain_id is added only when it is non-empty, and is_preferred only when it is true.
            chainId?.takeIf { it.isNotEmpty() }?.let { jsonObject.put("chain_id", it) }
            if (preferred) {
                jsonObject.put("is_preferred", true)
            }
        } catch (e: Exception) {
        }
        viewTrack.trackWithFlags("click_duanju_content", jsonObject)
    }

    /**
     * A null isPreferredDrama counts as not preferred.
     */
    protected fun trackClick(
        viewTrack: ViewTrack, sectionId: String?, sectionTitle: String?, position: Int, ixdaTraId: String? = "",
        ixdaTraName: String? = "", elementName: String? = "", jsonObject: JSONObject = JSONObject(),
        isPreferredDrama: Boolean? = false, requestId: String? = null,
    ) = reportClickEvent(viewTrack, sectionId, sectionTitle, position, ixdaTraId, ixdaTraName, elementName, jsonObject, isPreferredDrama == true, requestId)

    protected fun trackClick(
        viewTrack: ViewTrack, sectionId: String?, sectionType: String?, previewIndex: Int, ixdaTraId: String? = "",
        ixdaTraName: String? = "", buttonName: String?, jsonObject: JSONObject, isLikeTag: Boolean?,
    ) = reportClickEvent(viewTrack, sectionId, sectionType, previewIndex, ixdaTraId, ixdaTraName, buttonName, jsonObject, isLikeTag == true)

    private fun handleMoreClick(
        item: ZenraRioLocalSection,
        viewTrack: ViewTrack,
        jsonObject: JSONObject,
    ) {
        // The route is dispatched only when moreUrl is set. The click is reported either way, with
        // the content "更多" and preferred set to false.
        item.moreUrl?.let { url ->
            PvRouteDispatcher.dispatch(url)
        }
        reportClickEvent(
            viewTrack=viewTrack, id=item.id, position=item.title,
            positionNUmber=items.indexOf(item), duanjuId="", duanjuName="", content="更多", jsonObject=jsonObject,
            preferred=false,
        )
    }

    // Shows at most two tags that have text.
    private fun bindTags(list: List<ContentTag>?, view: TextView) {
        // A null list clears the view, so no earlier text stays.
        val tag = list.orEmpty().filter { !it.tagLocal.isNullOrEmpty() }.take(2)
        view.bindTags(tag)
    }

    val ZenraRioLocalSection.isHighlighted: Boolean
        get() = displayTitle == 1

    private val ZenraRioLocalSection.hasTitleText: Boolean
        get() = isHighlighted && !moreUrl.isNullOrEmpty()

    /**
     * A position of 0 gets no top margin. Every other position, including the -1 RecyclerView uses
     * for an unbound holder, gets 24dp.
     */
    private fun TextView.applyTopMargin(position: Int) {
        (layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.topMargin = when (position) {
                0 -> 0
                else -> ViewUtils.dpFloatToPx(24).toInt()
            }
            // Reassigning layoutParams makes the view apply the changed margin.
            layoutParams = params
        }
    }

    protected fun RecyclerView.updateTopMargin(topMargin: Int) {
        // Views whose params are not ConstraintLayout params are left unchanged.
        val params = layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.topMargin = topMargin
        layoutParams = params
        requestLayout()
    }

    protected fun PvShimmerLayout.configureShimmer() {
        setShimmerAngle(20)
        setShimmerAnimationDuration(1500)
    }

    companion object
}
