/*
 * Gson model for one content entry read from snake_case JSON keys. It also carries a local visible
 * flag that sits outside the constructor.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so a missing JSON key leaves a blank value such as
 * "", 0, 0L or an empty list. Only requestId is nullable, and it still defaults to "".
 */
data class DataContent(
    @SerializedName("app_id") val appId: String = "",
    @SerializedName("cycle") val cycle: Int = 0,
    @SerializedName("element_type") val elementType: String = "",
    @SerializedName("end_time") val endTime: Long = 0L,
    @SerializedName("id") val id: String = "",
    @SerializedName("interval") val interval: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("op_type") val opType: String = "",
    @SerializedName("pos_type") val posType: Int = 0,
    @SerializedName("priority") val priority: Int = 0,
    @SerializedName("recommend_infos") val recommendInfos: List<String> = listOf(),
    @SerializedName("short_plays") val shortPlays: List<PvIxdaTra> = listOf(),
    @SerializedName("show_count") val showCount: Int = 0,
    @SerializedName("start_time") val startTime: Long = 0L,
    @SerializedName("gear_info_list") val gearInfoList: List<String> = listOf(),
    @SerializedName("request_id") val requestId: String? = ""
) {
    /**
     * The flag is declared in the class body, so the data-class equals, hashCode, toString and
     * copy ignore it. A copy therefore starts again at false.
     */
    var visible: Boolean = false
}
