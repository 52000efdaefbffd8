/*
 * Forwards each ViewPager2 page callback to the matching dispatch method of the indicator, so the
 * indicator moves as the pager scrolls.
 */
package indicatorhelper

import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.widget.magicindicator.PvMagicIndicator

/**
 * Makes a PvMagicIndicator follow a ViewPager2: scroll, selection and scroll state.
 */
object MagicIndicatorHelper {
    fun bind(indicator: PvMagicIndicator?, pager: ViewPager2) {
        // A null indicator returns before any callback is registered, so the pager is left
        // untouched.
        val target = indicator ?: return
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                target.dispatchPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                target.dispatchPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                target.dispatchPageScrollState(state)
            }
        })
    }
}
