/*
 * Holds the notification wording for a welfare task, with one nullable text per display spot,
 * filled from JSON keys by Gson through the serialized names.
 */
package com.torbedor.read.welriria.incentive.api.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property has a default, so Kotlin gives the class a no-argument constructor, and a JSON
 * key that is absent stays null.
 */
data class PvWelfareTaskExtraText(
    @SerializedName("float_banner_task_notification_subtitle")
    val floatBannerSubtitle: String? = null,
    @SerializedName("float_banner_task_notification_title")
    val floatBannerTitle: String? = null,
    @SerializedName("mine_task_notification_subtitle")
    val mineSubtitle: String? = null,
    @SerializedName("mine_task_notification_title")
    val mineTitle: String? = null,
    @SerializedName("player_task_notification_title")
    val playerTitle: String? = null
) : Serializable
