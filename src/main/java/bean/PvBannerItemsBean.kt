package bean

import com.google.gson.annotations.SerializedName
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * banner链接
 */
data class PvBannerItemsBean(
    @SerializedName("id")
    val id: String? = "",

    @SerializedName("title")
    val title: String? = "",

    @SerializedName("route_path")
    val routePath: String? = "",

    @SerializedName("image")
    val image: String? = "",

    @SerializedName("target_id")
    val targetId: String? = "",

    @SerializedName("start_time")
    val startTime: Long? = 0,

    @SerializedName("end_time")
    val endTime: Long? = 0,

    @SerializedName("click_desc")
    val clickTxt: String? = "",

    @SerializedName("short_play_info")
    val ixdaTra: ZenraRioLocalIxdaTra? = null,

    )
