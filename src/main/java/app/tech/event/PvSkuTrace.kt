package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 查询谷歌SKU信息时的打点
 */
data class PvSkuTrace(
    @SerializedName("tag") private val tag: String = "sku",
    @SerializedName("extra") private val extra: String = ""
) : ErrorReporter("task_rd_tech_sku_info")
