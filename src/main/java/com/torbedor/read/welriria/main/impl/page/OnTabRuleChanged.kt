/*
 * Logs the welfare tab mode and refreshes the bottom tab view's benefit button from the mode's
 * visible and has-tab flags. The view must be non-null.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.PvLOG
import welfare.WelfareTabMode

/**
 * 福利Tab规则Flow变化
 */
fun onTabRuleChanged(fragment: PvMainFragment, welfareTabMode: WelfareTabMode) {
    PvLOG.logDebug("Tab_main", "收到福利Tab规则变化通知: $welfareTabMode")
    PvMainFragment.getBottomTabView(fragment)!!.refreshBenefitButton(
        welfareTabMode.isWelfareTabVisible(),
        welfareTabMode.isHasWelfareTab()
    )
}
