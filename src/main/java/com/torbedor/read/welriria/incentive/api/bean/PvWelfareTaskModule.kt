/*
 * Describes one welfare task from the list reply, joining its id, type, status, gift settings and
 * notification texts.
 */
package com.torbedor.read.welriria.incentive.api.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The gift list and the text object may be null when the reply omits them, so readers must check
 * before using them.
 */
data class PvWelfareTaskModule(
    @SerializedName("task_id")
    val taskId: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("sub_type")
    val subType: String? = null,
    @SerializedName("gift_conf")
    val giftConf: List<PvWelfareTaskGiftConf>? = null,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("extra_text_map")
    val extraTextMap: PvWelfareTaskExtraText? = null
) : Serializable
