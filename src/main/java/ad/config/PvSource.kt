/*
 * Describes one ad source read by Gson and turns part of it into a JSONObject for reporting.
 * toJson writes four fields through putIfNotEmpty, under key names that differ from the Gson ones.
 */
package ad.config

import ad.report.putIfNotEmpty
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class PvSource(
    @SerializedName("id") val id: String = "",
    @SerializedName("system") val system: String = "",
    @SerializedName("platform") val platform: String = "",
    @SerializedName("ad_type") val adType: String = "", // 广告类型
    @SerializedName("ad_unit_id") val adUnitId: String = "",
    @SerializedName("web_url") val webUrl: String = "",
    @SerializedName("website_view_time") val websiteViewTime: Long = 0L,
    @SerializedName("bid_metadata") val bidMetadata: BidMetadata? = null,
) {
    /**
     * id is written as source_sid, adUnitId as unit_id and platform as ad_platform. system,
     * webUrl, websiteViewTime and bidMetadata are not written.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.putIfNotEmpty("ad_type", adType)
        json.putIfNotEmpty("unit_id", adUnitId)
        json.putIfNotEmpty("source_sid", id) // 广告源id
        json.putIfNotEmpty("ad_platform", platform)
        return json
    }

}
