/*
 * Turns a reservation section into one full-width Compose row of preview items inside a
 * RecyclerView adapter. Each bind sets fresh Compose content whose callbacks log a click event
 * through trackClick with the shared jsonObject, then hand off to PvPreviewHelper or the route
 * dispatcher. Item exposure is passed out through the onItemExpose lambda, together with the row's
 * adapter position. The view holder is created as a bare ComposeView, and only later is it forced
 * to full span when it attaches to a staggered grid.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.theme.EvaTheme
import app.track.ViewTrack
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PreviewPlaySection
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PvPreviewPlayStatus
import com.torbedor.read.welriria.ixdatra.feed.impl.player.utils.PvPreviewHelper
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel
import org.json.JSONObject

/**
 * onItemExpose receives the row position, the index within the section, the section and the
 * exposed item, in that order.
 */
class PvPreviewPlayDelegate(
    private val viewTrack: ViewTrack,
    private val viewMode: PvHomeContentViewModel,
    val jsonObject: JSONObject,
    private val onItemExpose: (Int, Int, ZenraRioLocalSection, ZenraRioLocalIxdaTra) -> Unit
) : IxdaTraBaseAdapter<ZenraRioLocalSection, PvComposeViewHolder>() {

    private var context: Context? = null

    /**
     * Calling setContent on each bind replaces whatever composition a recycled holder showed
     * before, so the callbacks always capture the current item.
     */
    override fun bindItem(holder: PvComposeViewHolder, item: ZenraRioLocalSection) {
        super.bindItem(holder, item)
        // Read once at bind time. Every callback built below keeps this value, and RecyclerView
        // gives -1 here when the holder has no adapter position.
        val pos = holder.bindingAdapterPosition
        holder.composeView.setContent {
            EvaTheme {
                PreviewPlaySection(
                    viewModel = viewMode,
                    section = item,
                    onItemClick = { index, ixdaTra ->
                        PvPreviewHelper.handleItemClick(ixdaTra, viewTrack)
                        // 点击埋点
                        val name = when {
                            ixdaTra.isReserved() -> "Reserved"
                            ixdaTra.isRemainingTimeUp() -> "Watch"
                            else -> "Remind Me"
                        }
                        trackClick(viewTrack,
                            sectionId = item.id,
                            sectionType = "reservation",
                            previewIndex = index,
                            ixdaTraId = ixdaTra.ixdaTraId.toString(),
                            ixdaTraName = ixdaTra.ixdaTraName,
                            buttonName = name,
                            jsonObject = jsonObject,
                            // 喜欢标签
                            isLikeTag = ixdaTra.isPreferredDrama
                        )
                    },
                    onMoreClick = {
                        // 更多按钮点击埋点
                        trackClick(viewTrack,
                            sectionId = item.id,
                            sectionType = "reservation",
                            previewIndex = pos,
                            jsonObject = jsonObject,
                            isLikeTag = false,
                            buttonName = "更多")
                        // 跳转更多页面
                        openSectionLink(item)
                    },
                    onStatusClick = { index, info, status ->
                        // 按钮点击埋点
                        val name = when {
                            info.isReserved() -> "Reserved"
                            info.isRemainingTimeUp() -> "Watch"
                            else -> "Remind Me"
                        }
                        trackClick(viewTrack,
                            sectionId = item.id,
                            sectionType = "reservation",
                            previewIndex = index,
                            ixdaTraId = info.ixdaTraId.toString(),
                            ixdaTraName = info.ixdaTraName,
                            buttonName = name,
                            jsonObject = jsonObject,
                            isLikeTag = info.isPreferredDrama
                        )
                        handlePlayStatus(info, status)
                    },
                    onItemExposure = { previewIndex, playInfo ->
                        onItemExpose(pos, previewIndex, item, playInfo)
                    }
                )
            }
        }
    }

    /**
     * The context is kept in a field, and the view fills the parent's width while sizing its
     * height to the composed content.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): PvComposeViewHolder {
        this.context = context
        val composeView = ComposeView(context)
        composeView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return PvComposeViewHolder(composeView)
    }

    /**
     * The layout params only exist once the view is attached, so the span is set here rather than
     * at creation. The type check leaves other layout managers untouched, which keeps the cast
     * from throwing.
     */
    override fun onViewAttachedToWindow(holder: PvComposeViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 瀑布流中占满整行
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan =
                true
        }
    }

    private fun remindMe(ixdaTra: ZenraRioLocalIxdaTra) {
        PvPreviewHelper.cancelReserve(ixdaTra)
    }

    /**
     * The when covers the three statuses, and ONLINE goes through the same helper call as a plain
     * card tap.
     */
    private fun handlePlayStatus(ixdaTra: ZenraRioLocalIxdaTra, status: PvPreviewPlayStatus) {
        when (status) {
            PvPreviewPlayStatus.ONLINE -> PvPreviewHelper.handleItemClick(ixdaTra, viewTrack)
            PvPreviewPlayStatus.RESERVED -> playPreview(ixdaTra)
            PvPreviewPlayStatus.NOT_RESERVED -> remindMe(ixdaTra)
        }
    }

    /**
     * When moreUrl is null nothing opens, but the "更多" click has already been tracked by the
     * caller.
     */
    private fun openSectionLink(section: ZenraRioLocalSection) {
        val url = section.moreUrl
        if (url != null) {
            PvRouteDispatcher.dispatch(url)
        }
    }

    private fun playPreview(ixdaTra: ZenraRioLocalIxdaTra) {
        PvPreviewHelper.reservePlay(ixdaTra, viewTrack)
    }

}
