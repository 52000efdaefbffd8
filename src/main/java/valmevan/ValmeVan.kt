/*
 * Writable ValmeVan adds a vastAd reference, settable click and landing URIs, and a deep-link
 * setter.
 */
package valmevan

import android.net.Uri
import io.bidmachine.iab.vast.a_2

interface ValmeVan: ReadableValmeVan {
    var vastAd : a_2?
    override var clickUri : Uri?
    override var landingUri : Uri?
    fun setDeepLinkUri(uri: Uri?)
}
