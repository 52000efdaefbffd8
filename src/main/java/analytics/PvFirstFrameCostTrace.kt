package analytics

import com.google.gson.annotations.SerializedName

/**
 * 首帧耗时
 **/
data class PvFirstFrameCostTrace(
    @Transient
    private val map: Map<String, Any>,
    @SerializedName("tag")
    private val tag: String = "player",

    @SerializedName("type")
    private val type: String = "slide_first_frame",

    @SerializedName("cost")
    private val cost: Long,

    @SerializedName("status")
    private var status: String
) : VideoInfoTrace(
    "task_rd_tech_first_frame_cost",
    map
)
