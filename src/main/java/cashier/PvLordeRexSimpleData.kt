package cashier

import com.google.gson.annotations.SerializedName

/** 短剧简要数据 */
data class PvLordeRexSimpleData(
    @SerializedName("id") val playId: String?,
    @SerializedName("short_play_name") val playName: String?,
    @SerializedName("cover_url") val coverUrl: String?,
    var uiPos: Int = -1,
)
