package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import banner.BannerClickCallback
import feed.adapter.ItemRenderer

/**
 * The home banner: a ViewPager2 whose pages are made by an ItemRenderer, set up by chained setters
 * and shown by create(). While auto play runs, the next page is shown every interval; with loop
 * on, the last page is followed by the first.
 */
class PvBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)
    private var items: List<Any> = emptyList()
    private var renderer: ItemRenderer<View>? = null
    private var clickCallback: BannerClickCallback? = null
    private var startPosition = 0
    private var loop = false
    private var autoPlay = false
    private var interval = 3000L
    private var playing = false
    private val pendingCallbacks = mutableListOf<ViewPager2.OnPageChangeCallback>()
    private var pageCallbacks = emptyList<ViewPager2.OnPageChangeCallback>()

    private val nextPage = object : Runnable {
        override fun run() {
            val next = pager.currentItem + 1
            if (next < items.size) pager.setCurrentItem(next, true)
            else if (loop && items.size > 1) pager.setCurrentItem(0, true)
            if (playing) postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setItems(items: List<Any>) = apply { this.items = items }

    fun setData(items: List<Any>) = setItems(items)

    fun setLoopEnabled(loop: Boolean) = apply { this.loop = loop }

    fun setCanLoop(loop: Boolean) = setLoopEnabled(loop)

    fun setOffscreenPageLimit(limit: Int) = apply { pager.offscreenPageLimit = limit }

    fun setPageTransformer(transformer: ViewPager2.PageTransformer) =
        apply { pager.setPageTransformer(transformer) }

    fun setPageMargin(margin: Int) = setPageTransformer(MarginPageTransformer(margin))

    fun setOrientation(orientation: Int) = apply { pager.orientation = orientation }

    /**
     * Padding around the pages, so the neighbours of the current page show at the sides.
     */
    fun setPagePadding(left: Int, top: Int, right: Int, bottom: Int) = apply {
        val recyclerView = pager.getChildAt(0) as RecyclerView
        recyclerView.setPadding(left, top, right, bottom)
        recyclerView.clipToPadding = false
    }

    fun setAutoPlayEnabled(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

    fun setAutoPlay(autoPlay: Boolean) = setAutoPlayEnabled(autoPlay)

    fun setAutoPlayInterval(interval: Int) = apply { this.interval = interval.toLong() }

    fun setInterval(interval: Int) = setAutoPlayInterval(interval)

    /**
     * ViewPager2 scrolls with its own smooth-scroll speed; the duration is not applied.
     */
    fun setScrollDuration(duration: Int) = this

    fun setBannerAdapter(renderer: ItemRenderer<View>) = apply { this.renderer = renderer }

    fun setAdapter(renderer: ItemRenderer<View>) = setBannerAdapter(renderer)

    fun setStartPosition(position: Int) = apply { startPosition = position }

    fun setOnBannerClickListener(callback: BannerClickCallback) = apply { clickCallback = callback }

    fun addPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        apply { pendingCallbacks.add(callback) }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        addPageChangeCallback(callback)

    /**
     * Applies the setup. The page callbacks added since the last create() replace the earlier ones,
     * so a rebound banner does not report each page change twice.
     */
    fun create() = apply {
        pageCallbacks.forEach { pager.unregisterOnPageChangeCallback(it) }
        pageCallbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        pageCallbacks.forEach { pager.registerOnPageChangeCallback(it) }
        pager.adapter = BannerPageAdapter({ items }, { renderer!! }, { clickCallback })
        pager.setCurrentItem(startPosition, false)
        if (autoPlay) startAutoPlay()
    }

    fun startAutoPlay() {
        removeCallbacks(nextPage)
        playing = autoPlay && items.size > 1
        if (playing) postDelayed(nextPage, interval)
    }

    fun stopAutoPlay() {
        playing = false
        removeCallbacks(nextPage)
    }

    fun startLoop() = startAutoPlay()

    fun stopLoop() = stopAutoPlay()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoPlay()
    }
}
