package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import banner.BannerClickCallback
import feed.adapter.ItemRenderer

/**
 * A carousel: a ViewPager2 whose pages are made by an ItemRenderer, set up by chained setters and
 * shown by start().
 */
class PvMVPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)
    private var items: List<Any> = emptyList()
    private var renderer: ItemRenderer<View>? = null
    private var clickCallback: BannerClickCallback? = null
    private var startPosition = 0

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getPager() = pager

    fun setItems(items: List<Any>) = apply { this.items = items }

    fun setOffscreenLimit(limit: Int) = apply { pager.offscreenPageLimit = limit }

    fun setTransformer(transformer: ViewPager2.PageTransformer) =
        apply { pager.setPageTransformer(transformer) }

    fun setStartPosition(position: Int) = apply { startPosition = position }

    fun setCanScroll(canScroll: Boolean) = apply { pager.isUserInputEnabled = canScroll }

    /**
     * Padding around the pages, so the neighbours of the current page show at the sides.
     */
    fun setRevealPadding(left: Int, top: Int, right: Int, bottom: Int) = apply {
        val recyclerView = pager.getChildAt(0) as RecyclerView
        recyclerView.setPadding(left, top, right, bottom)
        recyclerView.clipToPadding = false
    }

    /**
     * Only a non-looping carousel is made: the pages run from the first item to the last.
     */
    fun setAutoLoop(autoLoop: Boolean) = this

    fun setBannerAdapter(renderer: ItemRenderer<View>) = apply { this.renderer = renderer }

    fun setOnItemClickListener(callback: BannerClickCallback) = apply { clickCallback = callback }

    fun addPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        apply { pager.registerOnPageChangeCallback(callback) }

    fun start() = apply {
        pager.adapter = BannerPageAdapter({ items }, { renderer!! }, { clickCallback })
        pager.setCurrentItem(startPosition, false)
    }
}
