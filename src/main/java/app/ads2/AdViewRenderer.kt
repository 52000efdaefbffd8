/*
 * Declares the listener type for AdView ad events as one named interface.
 */
package app.ads2

import ad.listener.AdEventListener
import io.bidmachine.rendering.ad.view.AdView

interface AdViewRenderer : AdEventListener<AdView>
