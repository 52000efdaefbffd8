/*
 * Block that returns a ViewPager2 filling its parent and tagged with the block tag, then posts
 * "viewpager_slide" with true for a forward slide and false for a backward one. The page change
 * callback compares the page recorded when scrolling settles with the current page once scrolling
 * goes idle.
 */
package app.soldatia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.view.BaseBlock

class ViewPagerSlideTracker(val viewPager: ViewPager2) : BaseBlock() {
    /**
     * Page index recorded when settling starts; it stays 0 until the first settle.
     */
    private var currentPage = 0

    override fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        viewPager.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        viewPager.tag = blockTag()
        return viewPager
    }

    override fun onViewCreated() {
        super.onViewCreated()
        register(this)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // In ViewPager2, state 2 is SCROLL_STATE_SETTLING and state 0 is
                // SCROLL_STATE_IDLE.
                if (state == 2) {
                    // settling: remember the page the slide started from
                    currentPage = viewPager.currentItem
                } else if (state == 0 && currentPage != viewPager.currentItem) {
                    // For example, settling records page 2 and idle finds page 3, so true is
                    // posted; if idle still finds page 2, nothing is posted.
                    trackSlide(currentPage < viewPager.currentItem)
                }
            }
        })
    }

    private fun trackSlide(isNext: Boolean) {
        postEvent("viewpager_slide", isNext)
    }
}
