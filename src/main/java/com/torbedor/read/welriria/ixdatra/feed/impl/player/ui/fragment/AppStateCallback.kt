/*
 * Reports an event to OperationManager whenever the app goes to background; returning to
 * foreground does nothing.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.ForegroundMonitor
import operation.tab.OperationManager

/**
 * 短剧播放器
 * App 前后台状态监听回调
 */
class AppStateCallback : ForegroundMonitor.ForegroundListener {
    override fun onForeground() {}
    override fun onBackground() { OperationManager.report("应用退后台") }
}
