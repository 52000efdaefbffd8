/*
 * Tells the view model that the report-ads button was clicked, using the tag "btn" and the given
 * view.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View

/**
 * 举报广告按钮点击 Action
 */
class ReportAdsButtonAction(
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        model.reportAdsClick(view, "btn")
    }
}
