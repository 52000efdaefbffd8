/*
 * Wraps a ViewPager in a FrameLayout and passes the adapter's gestures and the pager's page
 * changes to the one MediaPagerListener the host sets. A single tap from the adapter goes to
 * onItemClick and a long press goes to onItemLongClick. A double tap and a newly selected page
 * both reach onItemChanged.
 */
package com.torbedor.read.welriria.business.base.media.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

class MediaViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Only onItemChanged must be implemented, because both click callbacks default to doing
     * nothing.
     */
    interface MediaPagerListener {
        fun onItemClick(position: Int) {}
        fun onItemLongClick(position: Int) {}
        fun onItemChanged(position: Int)
    }

    private val pager: ViewPager
    private val adapter: MediaPagerAdapter
    /**
     * Stays null until setListener runs, so the safe calls drop any gestures or page changes that
     * come before it.
     */
    private var listener: MediaPagerListener? = null

    init {
        pager = ViewPager(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
        
        adapter = MediaPagerAdapter(context).apply {
            setListener(object : MediaPagerAdapter.PvItemListener {
                override fun onSingleTap(position: Int) {
                    this@MediaViewPager.listener?.onItemClick(position)
                }

                override fun onLongPress(position: Int) {
                    this@MediaViewPager.listener?.onItemLongClick(position)
                }

                override fun onDoubleTap(position: Int) {
                    this@MediaViewPager.listener?.onItemChanged(position)
                }
            })
        }
        
        pager.setAdapter(adapter)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                getPreviewSelection()
            }
            
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                getPreviewSelection()
            }
            
            override fun onPageSelected(position: Int) {
                getPreviewSelection()
                // Reports the index of the page just selected, whether a swipe or a setCurrentItem
                // call changed the page.
                this@MediaViewPager.listener?.onItemChanged(position)
            }
        })
        
        addView(pager)
    }

    fun showMediaItems(mediaItems: List<PvMediaItem>, currentIndex: Int) {
        // Items are set before the index because the pager clamps setCurrentItem to the adapter's
        // count, and that count must already be the new one.
        adapter.setItems(mediaItems)
        pager.setCurrentItem(currentIndex)
    }

    fun setListener(listener: MediaPagerListener) {
        this.listener = listener
    }

    // No selection callback is attached, so this is always null.
    private fun getPreviewSelection(): PreviewSelection? {
        return null
    }

    interface PreviewSelection
}
