/*
 * Gson model for an activity's title, description, time window, flags and optional revisit entry
 * configuration.
 */
package app.user.session

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a missing JSON key keeps its default. The times start at 0, and
 * revisitEntryConfig starts as null.
 */
data class BaseInfo(
    @SerializedName("title")           val title: String           = "",
    @SerializedName("desc")            val desc: String            = "",
    @SerializedName("start_time")      val startTime: Long         = 0L,
    @SerializedName("end_time")        val endTime: Long           = 0L,
    @SerializedName("is_limit")        val isLimit: Boolean        = false,
    @SerializedName("is_immersive")    val isImmersive: Boolean    = false,
    @SerializedName("is_vip")          val isVip: Boolean          = false,
    @SerializedName("revisit_entry_config") val revisitEntryConfig: PvRevisitEntryConfig? = null
)
