/*
 * Holds one recommended series entry, which Gson fills from id, short_play_name and cover_url; all
 * three fields are nullable vars.
 */
package app.log

import com.google.gson.annotations.SerializedName

/**
 * [IpuaData]使用的数据结构类
 */
data class SeriesSimpleData(
    @field:SerializedName("id")
    var playId: String?,
    @field:SerializedName("short_play_name")
    var playName: String?,
    @field:SerializedName("cover_url")
    var coverUrl: String?,
) {
    override fun toString(): String {
        // The printed text uses the PvIpuaSeriesSimpleData label, not the class name.
        return "PvIpuaSeriesSimpleData(playId=$playId, playName=$playName, coverUrl=$coverUrl)"
    }
}
