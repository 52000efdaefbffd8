/*
 * Tells the view model that the report-ads control was closed, using the tag "close" and the given
 * view.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View

/**
 * 举报广告关闭 Action
 */
class ReportAdsCloseAction(
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        model.reportAdsClick(view, "close")
    }
}
