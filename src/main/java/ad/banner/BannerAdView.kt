/*
 * Wraps a BannerView as the ad view for BaseAdView. All constructor arguments go to the base
 * class, while this class builds the banner and exposes it through view. It maps release, refresh,
 * pause and resume onto the banner and reports clicks to adFormListener. Events raised by the
 * banner reach eventCallback through an inner listener attached when the banner is built.
 */
package ad.banner

import adform.AdFormListener
import adform.BaseAdView
import ad.overlay.DailyRecordEvent
import ad.render.params.AdElementParams
import android.content.Context
import android.view.View
import app.media.resolver.MediaSourceResolver
import adevent.EventCallback
import io.bidmachine.rendering.internal.detector.brokencreative.a_2
import bannerview.BannerView
import timing.FirstFrameCostEvent

class BannerAdView(
    context: Context,
    assetsHolder: Any,
    repository: MediaSourceResolver,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: EventCallback,
    brokenDetector: a_2?
) : BaseAdView(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenDetector
) {

    private val bannerView = BannerView(context).apply {
        setEventListener(ViewEventListener())
    }

    override val view: View
        get() = bannerView

    override fun releaseView() {
        bannerView.release()
    }

    /**
     * Playback starts only when time parses to milliseconds; on null the failure is logged and the
     * banner is left untouched. startPosition is set before play() so playback begins at that
     * offset.
     */
    override fun startRefresh(time: String?) {
        val timeMs = FirstFrameCostEvent.parseTimeMillis(time)
        if (timeMs == null) {
            DailyRecordEvent.log("Can't obtain time to start")
            return
        }
        bannerView.apply {
            startPosition = timeMs
            play()
        }
    }

    override fun onAdClicked() {
        adFormListener.onAdClicked(this)
    }

    override fun onPause() {
        bannerView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        bannerView.resume()
    }

    private inner class ViewEventListener : BannerView.EventListener {
        override fun onEvent() {
            eventCallback.onEvent()
        }
    }

}
