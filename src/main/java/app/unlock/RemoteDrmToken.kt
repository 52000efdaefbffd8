/*
 * Holds a Gson-decoded token response: an id, episode order, token, signature and error code, all
 * nullable and mutable. equals and hashCode both use all five fields, so tokens with equal
 * contents match in sets and maps. Changing a field after inserting the object into a hashed
 * collection changes its hash.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

class RemoteDrmToken {
    @SerializedName("short_play_id")
    var lordeRexId: String? = null

    @SerializedName("order")
    var episodeOrder: Int? = null

    @SerializedName("token")
    var drmToken: String? = null

    @SerializedName("sign")
    var drmTokenSign: String? = null

    @SerializedName("err_code")
    var errorCode: Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteDrmToken) return false
        return lordeRexId == other.lordeRexId &&
                episodeOrder == other.episodeOrder &&
                drmToken == other.drmToken &&
                drmTokenSign == other.drmTokenSign &&
                errorCode == other.errorCode
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 scheme with null counted as 0, so equal objects get equal
        // hashes.
        var result = lordeRexId?.hashCode() ?: 0
        result = result * 31 + (episodeOrder?.hashCode() ?: 0)
        result = result * 31 + (drmToken?.hashCode() ?: 0)
        result = result * 31 + (drmTokenSign?.hashCode() ?: 0)
        result = result * 31 + (errorCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "PvRemoteDrmToken(lordeRexId=$lordeRexId, episodeOrder=$episodeOrder, drmToken=$drmToken, drmTokenSign=$drmTokenSign, errorCode=$errorCode)"
}
