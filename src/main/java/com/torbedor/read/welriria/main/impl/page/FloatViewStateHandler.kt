/*
 * Shows a given banner on the fragment; a null view may instead clear and hide the current float
 * bar.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.main.impl.view.BottomBannerBar
import com.torbedor.read.welriria.main.impl.view.PvNotifyFloatBannerBar

class FloatViewStateHandler(
    private val fragment: PvMainFragment,
) {
    operator fun invoke(view: BottomBannerBar?) {
        if (view != null) {
            PvMainFragment.showFloatBanner(fragment, view)
        } else if (PvMainFragment.getFloatBar(fragment) is PvNotifyFloatBannerBar) {
            PvMainFragment.resetFloatBanner(fragment)
            PvMainFragment.setFloatBarVisibleFromCallback(fragment, false)
        }
    }
}
