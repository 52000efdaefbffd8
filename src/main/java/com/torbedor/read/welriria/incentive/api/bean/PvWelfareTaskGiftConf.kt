/*
 * Describes one gift of a welfare task, with its kind, counts, day and payment type, as parsed
 * from JSON.
 */
package com.torbedor.read.welriria.incentive.api.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Absent numeric keys stay 0, and absent text keys stay null.
 */
data class PvWelfareTaskGiftConf(
    @SerializedName("gift_type")
    val giftType: String? = null,
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("gift_day")
    val giftDay: Int = 0,
    @SerializedName("other_count")
    val otherCount: Int = 0,
    @SerializedName("payment_type")
    val paymentType: String? = null
) : Serializable
