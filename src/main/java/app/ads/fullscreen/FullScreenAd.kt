/*
 * Shows a bid full screen by parking it in the shared top-level pendingAd slot before starting
 * FullScreenActivity.
 */
package app.ads.fullscreen

import ad.overlay.IntentFactory

import android.content.Context

import io.bidmachine.rendering.ad.fullscreen.FullScreenActivity

import ad.render.params.AdError2

var pendingAd: BidMetadata? = null
fun BidMetadata.showAd(context: Context) {
    try {
        pendingAd = this
        context.startActivity(IntentFactory.createIntent(context, FullScreenActivity::class.java))
    } catch (e: Throwable) {
        // Clearing the slot keeps a failed launch from leaving the bid behind in pendingAd.
        pendingAd = null
        onAdShowFailed(AdError2("Ad is null"))
    }
}
