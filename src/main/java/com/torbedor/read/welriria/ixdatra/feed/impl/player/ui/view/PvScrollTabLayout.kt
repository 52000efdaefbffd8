/*
 * Extends the material TabLayout so that each added tab, if it already has a measured width, is
 * laid out again to start at the previous tab's right edge; selection and scrolling go straight to
 * the base class.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import com.google.android.material.tabs.TabLayout as PvTabLayout
import com.google.android.material.tabs.TabLayout.Tab as PvTab

import android.content.Context
import android.util.AttributeSet

class PvScrollTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PvTabLayout(context, attrs, defStyleAttr) {
    override fun selectTab(tab: PvTab?, updateIndicator: Boolean) {
        super.selectTab(tab, updateIndicator)

        if (updateIndicator) {
            post { }
        }
    }

    override fun addTab(tab: PvTab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        // 以前一个 Tab 的右边缘为起点重新布局当前 Tab
        val previousTabView = getTabAt(position - 1)?.view
        // For position 0, getTabAt(-1) returns null, so the tab starts at x 0.
        val startX = previousTabView?.right ?: 0
        val tabView = tab.view
        if (tabView.measuredWidth > 0) {
            // A spec of 0 is UNSPECIFIED with size 0, letting the tab take its wanted width; top
            // and bottom are kept.
            tabView.measure(0, 0)
            tabView.layout(
                startX,
                tabView.top,
                startX + tabView.measuredWidth,
                tabView.bottom,
            )
        }
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
    }

}
