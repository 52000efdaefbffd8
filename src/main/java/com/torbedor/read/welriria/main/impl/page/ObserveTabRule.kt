/*
 * Forwards each welfare tab rule to onTabRuleChanged, and collectLatest cancels unfinished
 * handling when a newer rule arrives.
 */
package com.torbedor.read.welriria.main.impl.page

import kotlinx.coroutines.flow.collectLatest
import app.main.provider.MainTabProvider2

/**
 * 监听主页 Tab 显示和隐藏
 */
suspend fun observeTabRule(fragment: PvMainFragment) {
    MainTabProvider2.getRuleFlow().collectLatest {
        onTabRuleChanged(fragment, it)
    }
}
