package app.player.cover

import androidx.viewpager2.widget.ViewPager2

/**
 * A page callback that hands the pager it watches to [onPageSelected] along with the position.
 */
abstract class PageCallback(private val pager: ViewPager2) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        onPageSelected(position, pager)
    }

    abstract fun onPageSelected(position: Int, pager: ViewPager2)
}
