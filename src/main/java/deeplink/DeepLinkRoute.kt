/*
 * Holds the parts of a deep-link route plus an optional Bundle; toString labels them PvInnerRoute.
 */
package deeplink

import android.net.Uri
import android.os.Bundle

data class DeepLinkRoute(
    val uri: Uri,
    val scheme: String,
    val host: String,
    val link: String,
    val data: Bundle?
) {
    override fun toString(): String =
        "PvInnerRoute(uri=$uri, scheme=$scheme, host=$host, link=$link, data=$data)"
}
