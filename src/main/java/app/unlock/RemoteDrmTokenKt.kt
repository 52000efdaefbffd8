/*
 * Converts a decoded RemoteDrmToken into a PvLordeRexAuthDrmHolder and tags the token with the
 * caller's type string.
 */
package app.unlock

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

fun RemoteDrmToken.toAuthInfo(type: String): PvLordeRexAuthDrmHolder? {
    val lordeRexId = this.lordeRexId
    val order = episodeOrder
    val token = drmToken
    val sign = drmTokenSign
    // Returns null if any of the four fields is null or empty, or if order is 0; errorCode is
    // never checked.
    if (lordeRexId.isNullOrEmpty() || order == null || order == 0 || token.isNullOrEmpty() || sign.isNullOrEmpty()) {
        return null
    }
    return PvLordeRexAuthDrmHolder(lordeRexId, order,
        PvLordeRex.PvAuthDrm(token, type, sign))
}
