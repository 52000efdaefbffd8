package app.unlock

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a non-null declared type does not guarantee a value when the
 * JSON omits a key. lordeRexEpisodeVodUI and isTrack have no SerializedName, so Gson matches
 * them by their field names.
 */
data class PvIxdaTra(
    @SerializedName("base_price")
    var basePrice: Int,
    @SerializedName("category_tag")
    var categoryTag: List<CategoryTag>,
    @SerializedName("collect_count")
    var collectCount: Int,
    @SerializedName("collected")
    var collected: Boolean,
    @SerializedName("compress_cover_url")
    var compressCoverUrl: String,
    @SerializedName("content_tag")
    var contentTag: List<ContentTag>,
    @SerializedName("cover_url")
    var coverUrl: String,
    @SerializedName("current_count")
    var currentCount: Int,
    @SerializedName("favor_count")
    var favorCount: Int,
    @SerializedName("id")
    var id: Long,
    @SerializedName("introduction")
    var introduction: String,
    @SerializedName("lang")
    var lang: String,
    @SerializedName("online_status")
    var onlineStatus: Int,
    @SerializedName("production_type")
    var productionType: Int,
    @SerializedName("project_id")
    var projectId: Any,
    @SerializedName("short_play_name")
    var ixdaTraName: String,
    @SerializedName("start_charge_point")
    var startChargePoint: Int,
    @SerializedName("total_duration_s")
    var totalDurationS: Int,
    @SerializedName("view_count")
    var viewCount: Int,
    @SerializedName("request_id")
    var requestId: String?,

    var lordeRexEpisodeVodUI: LordeRexEpisodeVodUI?,
    var isTrack: Boolean,
) {
    // Falls back to the original cover when no compressed cover is set.
    val displayCoverUrl: String
        get() = if (compressCoverUrl.isEmpty()) coverUrl else compressCoverUrl
}
