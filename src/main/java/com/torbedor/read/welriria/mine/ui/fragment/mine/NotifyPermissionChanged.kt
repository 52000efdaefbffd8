package com.torbedor.read.welriria.mine.ui.fragment.mine

import android.view.View
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getNotifyValue

/** 条件满足时读取通知权限弹窗实验值，并交给页面处理。 */
internal fun onNotifyPermissionChanged(fragment: PvMineFragment, view: View, enabled: Boolean) {
    // When disabled, the experiment value is never read and items stay unchanged.
    if (enabled) {
        val value = getNotifyValue(PvABTest.NotifyPermissionDialog)
        PvLOG.logDebug("NotificationGuide", "onViewCreated: 通知权限弹窗实验值：$value")
        PvMineFragment.setLanguageItems(fragment, view, value)
    }
}
