/*
 * Binds feed sections, each holding a list of banner items, to rows that each host a looping,
 * auto-playing banner pager. onBindViewHolder records each holder by its position and configures
 * that row's pager. It also shares currentPosition across rows, so a rebound row resumes at the
 * last selected page. startAutoPlayAll and stopAutoPlayAll walk the recorded holders and change
 * auto-play only for pagers that are on screen. Clicks go through BannerClickHandler, which
 * reports the item to itemClick and then dispatches its route path, tagging http(s) links with a
 * banner scene_type.
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.density.ViewUtils
import app.zenrario.BannerItemBean
import app.zenrario.ZenraRioLocalSection
import app.ui.binding.ItemFeedBinding
import banner.BannerClickCallback
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import feed.adapter.RoundImageAdapter

class BannerAdapter(
    private val activity: FragmentActivity,
    val selectCallback: ((Int, BannerItemBean, Boolean) -> Unit)?,
    val itemClick: ((BannerItemBean) -> Unit)?
) :
    IxdaTraBaseAdapter<ZenraRioLocalSection, FeedItemViewHolder>() {
    /**
     * Last page selected in any row's pager; one value is shared by all rows and seeds the start
     * page on the next bind.
     */
    private var currentPosition = 0
    /**
     * Holders keyed by adapter position at bind time; a later bind at the same position replaces
     * the entry, and nothing here removes entries.
     */
    private val holders = HashMap<Int, FeedItemViewHolder>()

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): FeedItemViewHolder {
        val binding = ItemFeedBinding.inflate(LayoutInflater.from(context), parent, false)
        return FeedItemViewHolder(binding)
    }


    override fun onBindViewHolder(holder: FeedItemViewHolder, item: ZenraRioLocalSection) {
        super.onBindViewHolder(holder, item)

        // Recorded so the auto-play toggles below can reach this row's pager.
        holders[holder.bindingAdapterPosition] = holder
        (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.let {
            // The first row gets an 8dp top margin and every later row gets 24dp.
            it.topMargin =
                if (holder.bindingAdapterPosition == 0) ViewUtils.dpFloatToPx(8f)
                    .toInt() else ViewUtils.dpFloatToPx(24f).toInt()
            holder.itemView.layoutParams = it
        }

        val size = item.items?.size ?: 0
        var startIndexPosition = currentPosition
        // Falls back to page 0 when the saved page lies outside this section: currentPosition 4
        // with 3 items gives start 0, and with no items size - 1 is -1, so it also resets to 0.
        if (startIndexPosition > size - 1) {
            startIndexPosition = 0
        }
        // The pager is horizontal with 16dp side padding and an 8dp gap between
        // pages. It auto-plays every 5000 ms and each scroll takes 300 ms.
        holder.binding.bannerPager
            .setItems(item.items ?: emptyList())
            .setLoopEnabled(true)
            .setOffscreenPageLimit(1)
            .setPageTransformer(createPageTransformer())
            .setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            .setPagePadding(
                ViewUtils.dpFloatToPx(16f).toInt(),
                0,
                ViewUtils.dpFloatToPx(16f).toInt(),
                0
            )
            .setAutoPlayEnabled(true)
            .setAutoPlayInterval(5000)
            .setScrollDuration(300)
            .setBannerAdapter(RoundImageAdapter())
            .setStartPosition(startIndexPosition)
            .setOnBannerClickListener(
                BannerClickHandler(
                    item,
                    this@BannerAdapter
                )
            )
            .addPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPosition = position
                    // A null item list makes the lambda return before selectCallback runs; the
                    // last argument is true only for the row at position 0.
                    selectCallback?.invoke(
                        position,
                        item.items?.get(position) ?: return,
                        holder.bindingAdapterPosition == 0
                    )
                }
            }).create()

    }

    override fun onViewAttachedToWindow(holder: FeedItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        // In a staggered grid the banner row spans every column.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.isFullSpan = true
        }
    }

    fun startAutoPlayAll() {
        holders.forEach { (_, holder) ->
            holder.binding.bannerPager.post {
                autoPlayIfVisible(holder)
            }

        }
    }

    fun stopAutoPlayAll() {
        holders.forEach { (_, holder) ->
            if (isViewVisible(holder.binding.bannerPager)) {
                holder.binding.bannerPager.stopAutoPlay()
            }
        }
    }

    private fun createPageTransformer(): CompositePageTransformer {
        return CompositePageTransformer().apply {
            // Inserts an 8dp gap between neighbouring pages.
            addTransformer(MarginPageTransformer(ViewUtils.dpFloatToPx(8f).toInt()))
        }
    }


    private fun isViewVisible(view: View?): Boolean {
        // getGlobalVisibleRect is true when any part of the view is visible on screen; a null view
        // counts as not visible.
        return view?.getGlobalVisibleRect(Rect()) ?: false
    }


    private fun autoPlayIfVisible(holder: FeedItemViewHolder) {
        if (isViewVisible(holder.binding.bannerPager)) {
            holder.binding.bannerPager.startAutoPlay()
        }
    }


    class BannerClickHandler(
        private val section: ZenraRioLocalSection,
        private val adapter: BannerAdapter
    ) : BannerClickCallback {
        override fun onItemClick(position: Int) {
            // The item callback runs before routing; a null item list or null routePath skips the
            // matching step.
            section.items?.get(position)?.let {
                adapter.itemClick?.invoke(it)
            }
            section.items?.get(position)?.routePath?.let {
                //IF IT IS AN HTTP(S) URL, A SCENE_TYPE PARAMETER WILL BE ADDED
                if (it.startsWith("http") || it.startsWith("https")) {
                    val uri = Uri.parse(it)
                    val queryParameterNames = uri.queryParameterNames
                    //IF SCENETYPE ALREADY EXISTS, JUST CALL IT DIRECTLY.
                    if (queryParameterNames != null && queryParameterNames.contains("scene_type")) {
                        PvRouteDispatcher.dispatch(it)
                        return@let
                    }
                    // The existing query is kept and scene_type=banner is appended, so a route
                    // with query a=1 ends up with a=1&scene_type=banner.
                    val new = uri.buildUpon()
                        .appendQueryParameter(
                            "scene_type", "banner"
                        ).build().toString()
                    PvRouteDispatcher.dispatch(new)

                    return@let
                }
                // Routes that do not start with http are dispatched unchanged.
                PvRouteDispatcher.dispatch(it)
            }
        }
    }


}
