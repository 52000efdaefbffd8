/*
 * Holds the parameters of one ad request and gives it value semantics: two options are equal only
 * when all six fields are equal, and the hash mixes the same fields in the same order.
 */
package adrequest

import android.os.Bundle

/**
 * exposePosition and ext are var and feed both equals and hashCode, so changing either one changes
 * the option's hash.
 */
class AdRequestOption(
    var exposePosition: String?,
    val enterAdPos: String?,
    val requestKey: String,
    val uid: String,
    val peizhiId: String,
    var ext: Bundle?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRequestOption) return false

        if (exposePosition != other.exposePosition) return false
        if (enterAdPos != other.enterAdPos) return false
        if (requestKey != other.requestKey) return false
        if (uid != other.uid) return false
        if (peizhiId != other.peizhiId) return false
        if (ext != other.ext) return false

        return true
    }

    override fun hashCode(): Int {
        // Calling hashCode on a nullable field uses Kotlin's Any?.hashCode(), which returns 0 for
        // null, so a null position or ext does not throw.
        var result = exposePosition.hashCode()
        result = 31 * result + enterAdPos.hashCode()
        result = 31 * result + requestKey.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + peizhiId.hashCode()
        result = 31 * result + ext.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvAdReqOpt(exposePosition=$exposePosition, enterAdPos=$enterAdPos, requestKey=$requestKey, uid=$uid, peizhiId=$peizhiId, ext=$ext)"
    }


}
