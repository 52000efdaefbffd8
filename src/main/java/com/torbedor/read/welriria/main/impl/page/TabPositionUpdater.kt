/*
 * Selects a tab, jumps the pager to it without animation, sets float bar visibility, then
 * refreshes floating operation.
 */
package com.torbedor.read.welriria.main.impl.page

class TabPositionUpdater(
    private val fragment: PvMainFragment,
    private val position: Int?,
) {
    operator fun invoke() {
        // A null position throws here.
        PvMainFragment.selectTab(fragment, position!!)
        val viewPager = PvMainFragment.getViewPager(fragment)
        viewPager.setCurrentItem(position, false)
        // Example: position 1 always hides the bar; position 0 shows it only when the float is not
        // empty.
        if (position != 1 && !PvMainFragment.checkFloatEmpty(fragment)) {
            PvMainFragment.setFloatBarVisibleFromCallback(fragment, true)
        } else {
            PvMainFragment.setFloatBarVisibleFromCallback(fragment, false)
        }
        PvMainFragment.refreshFloatingOperation(fragment)
    }
}
