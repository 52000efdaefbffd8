/*
 * Names a listener for full-screen ad events that carry BidMetadata, adding nothing to
 * AdEventListener.
 */
package app.ads.fullscreen

import ad.listener.AdEventListener

interface FullScreenAdSource : AdEventListener<BidMetadata>
