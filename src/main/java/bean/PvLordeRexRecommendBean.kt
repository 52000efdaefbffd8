package bean

import com.google.gson.annotations.SerializedName
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * 推荐短剧内容
 */
data class PvLordeRexRecommendBean(
    @SerializedName("short_plays")
    val shortPlays: List<ZenraRioLocalIxdaTra> = emptyList(),

    /**
     * 请求id(后台给)
     */
    @SerializedName("request_id")
    val requestId: String = "",
)
