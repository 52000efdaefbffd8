/*
 * Shows or hides the fragment's top welfare entry according to each new welfare tab rule, logging
 * the change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.density.setGone
import app.density.setVisible
import com.torbedor.read.welriria.PvLOG
import welfare.WelfareTabMode

/**
 * 福利Tab规则观察者
 */


internal class WelfareTabRuleHandler(private val fragment: PvHomeTabFragment) {
    operator fun invoke(newRule: WelfareTabMode) {
        PvLOG.logDebug("Tab_main_home", "HomeTabFragment收到福利Tab规则变化: $newRule")

        // Shown only when the rule has no welfare tab; any other rule hides it.
        if (newRule.isNotHasWelfareTab()) {
            fragment.binding.pvWelfareEnter.setVisible()
            PvLOG.logDebug("Tab_main_home", "显示顶部福利入口")
        } else {
            fragment.binding.pvWelfareEnter.setGone()
            PvLOG.logDebug("Tab_main_home", "隐藏顶部福利入口")
        }
    }
}
