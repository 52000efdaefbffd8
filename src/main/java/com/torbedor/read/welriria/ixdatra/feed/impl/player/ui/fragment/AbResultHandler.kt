/*
 * Asks the fragment for notification permission only when the AB result is ready and the host is
 * started; in every other case it only logs both flags.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.torbedor.read.welriria.PvLOG

/**
 * 通知权限弹窗请求
 */


internal class AbResultHandler(private val fragment: PvHomeTabFragment) {
    operator fun invoke(isReady: Boolean) {
        val isForeground = fragment.isHostStarted
        PvLOG.logDebug("NotificationGuide", "observeData: 【PvHomeTabFragment】AB接口是否已返回结果：$isReady -- isForeground: $isForeground")
        if (isReady && isForeground) fragment.triggerNotificationPermission()
    }
}
