/*
 * Holds the IPUA payload that Gson maps from the JSON keys named on each field, including a raw
 * JsonObject and a list of SeriesSimpleData. It is the type taken by
 * DeepLinkHandler.reportIpuaData and submitIpuaData, and every field is nullable.
 */
package app.log

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * IPUA 数据
 */
data class IpuaData(
    @field:SerializedName("clipboard")
    val clipboard: String?,
    @field:SerializedName("startup_type")
    val startupType: String?,
    @field:SerializedName("attribution_enabled")
    val attributionEnabled: Int?,
    @field:SerializedName("client_time")
    val clientTime: Long?,

    @field:SerializedName("recommend_play")
    val ixdaTra: JsonObject?,

    @field:SerializedName("recommend_title")
    val recommendTitle: String?,

    @field:SerializedName("recommend_short_plays")
    val recommendPlayList: List<SeriesSimpleData>?
) {

    /**
     * A null clientTime is treated as Long.MAX_VALUE and never expires; otherwise the data expires
     * once the value is below System.currentTimeMillis(), so 1000 gives true.
     */
    fun isClientTimeExpired(): Boolean {
        return (clientTime ?: Long.MAX_VALUE) < System.currentTimeMillis()
    }

    /**
     * clientTime is left out of the printed text.
     */
    override fun toString(): String {
        // Only the "id" member of ixdaTra is printed, and it is null when absent.
        val playId = ixdaTra?.get("id")
        return "PvIpuaData(clipboard=$clipboard, startupType=$startupType, attributionEnabled=$attributionEnabled, ixdaTra=${playId},recommendTitle=$recommendTitle, recommendPlayList=$recommendPlayList)"
    }
}
