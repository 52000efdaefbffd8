/*
 * When invoked, asks the view model to show the report-ads popup, anchored on the given view.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View

/**
 * 举报广告弹窗显示 Action
 */
class ReportAdsPopupAction(
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        model.showReportAdsPopup(view)
    }
}
