package com.torbedor.read.welriria.ixdatra.feed.impl.player.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import filter.PvFilterCategory
import app.history.ChannelItemListConverters
import java.io.Serializable

/**
 * Room entity for the home channel table, keyed by key. ChannelItemListConverters stores its list
 * fields, and subNavs is read from the JSON field "sub_navs". contentType drives the category and
 * VIP channel checks.
 */
@Entity(tableName = "table_home_channel")
@TypeConverters(ChannelItemListConverters::class)
data class PvLocalChannelItemModel(
    @PrimaryKey
    var key: String = "",
    var title: String = "",
    var url: String = "",
    var icon: String = "",
    var cateIds: String = "",
    var sourceType: String? = null,
    @SerializedName("sub_navs")
    var subNavs: List<PvSecondChannelItemModel>? = emptyList(),
    var contentType: String? = null,
    val filterOptions: List<PvFilterCategory>? = emptyList(),
) : Serializable {

    @Ignore
    constructor() : this("")

    /**
     * Compares exact strings, so a null or differently cased contentType makes both checks false.
     */
    fun isCategoryChannel(): Boolean = contentType == "category_channel"

    fun isVipChannel(): Boolean = contentType == "vip_channel"

    companion object {

        private const val NORMAL_TYPE = "normal"
        private const val RANKINGS_PREFIX = "rankings_"

        /**
         * Exposes the private constants as plain properties rather than compile-time constants.
         */
        val normalType: String = NORMAL_TYPE
        val rankingsPrefix: String = RANKINGS_PREFIX
        const val TYPE_COMMON = "common"
        const val TYPE_CATEGORY = "category"
        /**
         * Always returns TYPE_CATEGORY, which is "category".
         */
        fun getSkeletonType(): String = TYPE_CATEGORY
    }
}
