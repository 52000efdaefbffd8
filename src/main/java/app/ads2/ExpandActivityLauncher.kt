/*
 * Keeps a weak handle to the AdView that last opened ExpandActivity, which getReference exposes
 * and clear drops.
 */
package app.ads2

import ad.overlay.IntentFactory
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.ExpandActivity
import java.lang.ref.WeakReference

private var lastAdView: WeakReference<AdView>? = null

private fun clearReference() {
    lastAdView?.clear()
    lastAdView = null
}

fun AdView.openExpandActivity() {
    try {
        // Set before the launch so the handle exists by the time startActivity runs; being weak,
        // it never keeps the view alive.
        lastAdView = WeakReference(this)
        context.startActivity(
            IntentFactory.createIntent(
                context,
                ExpandActivity::class.java
            )
        )
    } catch (e: Throwable) {
        j0()
    }
}

fun clear() {
    clearReference()
}

fun getReference() = lastAdView
