package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 预拉取谷歌商品信息结果事件
 */
data class PvPreProductDetailTechEvent(
    @SerializedName("type") val type: String,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("result") val result: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int?
) : ErrorReporter("task_rd_tech_pre_product_detail_result")
