/*
 * Shows each ZenraRioLocalSection as a full-width, auto-looping banner pager, remembers the last
 * selected page, and routes banner clicks. bind records each holder under its binding adapter
 * position and configures pvBanner with the section's items, starting from currentPage. It also
 * registers click and page-change callbacks. currentPage is one field shared by every section this
 * adapter binds, so a page change in one banner sets the start page for the next bind of any
 * banner. resumeAll and pauseAll go through the recorded holders and start or stop looping only
 * for banners that are currently visible.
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
import androidx.viewpager2.widget.ViewPager2
import banner.BannerClickCallback
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import app.ui.binding.ItemBannerBinding
import app.zenrario.BannerItemBean
import app.zenrario.ZenraRioLocalSection
import feed.adapter.TagAdapter

/**
 * Banner 适配器
 */
class BigBannerAdapter(
    private val activity: FragmentActivity,
    val selectCallback: ((position: Int, item: BannerItemBean, isFirst: Boolean) -> Unit)?,
    val itemClick: ((item: BannerItemBean) -> Unit)?
) : IxdaTraBaseAdapter<ZenraRioLocalSection, BigBannerAdapter.BannerViewHolder>() {
    
    /** 当前选中的Banner页码 */
    private var currentPage = 0

    /**
     * 检查视图是否在屏幕可视区域
     *
     * @param view 目标视图
     * @return `true` 表示可见，`false` 表示不可见
     */
    private fun isViewVisible(view: View?): Boolean {
        // getGlobalVisibleRect returns true when any part of the view is on screen, and a null
        // view counts as not visible.
        val globalRect = Rect()
        return view?.getGlobalVisibleRect(globalRect) ?: false
    }

    /**
     * 尝试启动 Banner 自动滚动
     *
     * @param holder 当前 ViewHolder
     */
    private fun resumeBanner(holder: BannerViewHolder) {
        // Looping is only started for a banner that can be seen, so a banner scrolled off screen
        // stays stopped.
        if (isViewVisible(holder.binding.pvBanner)) {
            holder.binding.pvBanner.startLoop()
        }
    }

    /**
     * The key is bindingAdapterPosition, so rebinding at the same position replaces the stored
     * holder.
     */
    private val holders = hashMapOf<Int, BannerViewHolder>()
    override fun bind(holder: BannerViewHolder, item: ZenraRioLocalSection) {
        super.bind(holder, item)
        // Banner 占满整行
        val bannerLayoutParams = holder.itemView.layoutParams
        // In a staggered grid, isFullSpan makes the banner cover every column; other layout
        // managers leave the params unchanged.
        if (bannerLayoutParams is StaggeredGridLayoutManager.LayoutParams) {
            bannerLayoutParams.isFullSpan = true
        }
        holders[holder.bindingAdapterPosition] = holder
        // Falls back to page 0 when the saved page is past the end of this list. For example,
        // currentPage 4 with 3 items gives 4 > 2, so the banner starts at 0. With null or empty
        // items, itemCount is 0 and 0 > -1, so it also starts at 0.
        val itemCount = item.items?.size ?: 0
        var startPosition = currentPage
        if (currentPage > itemCount - 1) {
            startPosition = 0
        }
        // Slides change every 5000 ms with a 300 ms scroll and loop forever, keeping one page off
        // screen. All settings are chained before create().
        holder.binding.pvBanner
            .setData(item.items ?: listOf())
            .setAutoPlay(true)
            .setOffscreenPageLimit(1)
            .setPageMargin(0)
            .setCanLoop(true)
            .setInterval(5000)
            .setScrollDuration(300)
            .setAdapter(TagAdapter())
            .setStartPosition(startPosition)
            .setOnBannerClickListener(object : BannerClickCallback {
                override fun onItemClick(position: Int) {
                    // itemClick gets the item before any routing happens. If items is null, the
                    // method returns and nothing is dispatched.
                    itemClick?.invoke(item.items?.get(position) ?: return)
                    val path = item.items?.get(position)?.routePath
                    if (path != null) {
                        // A path that does not start with "http" is treated as an in-app route and
                        // dispatched as is.
                        if (!path.startsWith("http") && !path.startsWith("https")) {
                            PvRouteDispatcher.dispatch(path)
                            return
                        }
                        val uri = Uri.parse(path)
                        val queryParameters = uri.queryParameterNames
                        // A web URL that already has scene_type is dispatched unchanged, so its
                        // own value is kept.
                        if (queryParameters != null && queryParameters.contains("scene_type")) {
                            PvRouteDispatcher.dispatch(path)
                            return
                        }
                        PvRouteDispatcher.dispatch(uri.buildUpon().appendQueryParameter("scene_type", "banner").build().toString())
                    }
                }

            })
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                    item.items?.get(position)?.let {
                        // isFirst is true only when this banner's holder is at adapter position 0.
                        selectCallback?.invoke(position, it, holder.bindingAdapterPosition == 0)
                    }
                }
            })
            .create()
    }
    
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): BannerViewHolder {
        val binding = ItemBannerBinding.inflate(LayoutInflater.from(context), parent, false)
        return BannerViewHolder(binding)
    }
    
    override fun onViewRecycled(holder: BannerViewHolder) {
        super.onViewRecycled(holder)
        // Banner 占满整行
        val layoutParams = holder.itemView.layoutParams
        // Full span is set again on recycle, so the reused view still spans the whole row before
        // its next bind.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    /**
     * 恢复所有 Banner 自动滚动
     */
    fun resumeAll() {
        // post waits until pending layout has finished, so the visibility check sees the banner's
        // current position.
        holders.entries.forEach { (_, holder) ->
            holder.binding.pvBanner.post {
                resumeBanner(holder)
            }
        }
    }

    /**
     * 暂停所有 Banner 自动滚动
     */
    fun pauseAll() {
        holders.entries.forEach { (_, holder) ->
            if (isViewVisible(holder.binding.pvBanner)) {
                holder.binding.pvBanner.stopLoop()
            }
        }
    }
    
    /**
     * Banner ViewHolder
     */
    class BannerViewHolder(
        val binding: ItemBannerBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
