/*
 * Defines a Room row in table home_content that holds one home-screen content block for a channel,
 * with its display settings and two embedded lists. Room fills uid on insert when it is left at 0,
 * so new rows get distinct keys. The list columns are stored through the converters named in
 * @TypeConverters. Most nullable fields default to empty strings, zero or empty lists.
 */
package app.data.mapping

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.history.JsonListConverters
import app.zenrario.BannerItemBean
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * channel is the only property without a default, so every construction must supply it; nullable
 * columns can still hold null when it is passed explicitly.
 */
@Entity(tableName = "home_content")

@TypeConverters(JsonListConverters::class)
data class HomeContentEntity(
    @PrimaryKey(autoGenerate = true) var uid: Int = 0,
    val channel: String,
    val id: String? = "",
    val type: Int? = 0,
    val name: String? = "",
    val title: String? = "",
    val style: String? = "",
    val resourceType: String? = "",
    val componentType: String? = "",
    val showLimit: String? = "",
    val showLimitCount: Int = 0,
    val categoryId: Int? = 0,
    val isCountDown: Int? = 0,
    val moreUrl: String? = "",
    val moreTitle: String? = "",
    val popularCountShow: Int? = 0,
    /** 短剧列表        */
    val shortPlayerList: List<ZenraRioLocalIxdaTra>? = emptyList(),
    /** Banner列表        */
    val items: List<BannerItemBean>? = emptyList(),
    /** 频道标题        */
    val displayTitle: Int = 1,
    /** 倒计时开关        */
    val countdownSwitch: Int = 0,
    /** 模式        */
    val mode: String = "",

    val remainTime: Long = 0L,

    val showInfo: String = "",


    ) {
    /**
     * Replaces the generated data-class text, but still lists all 23 constructor properties in
     * declaration order.
     */
    override fun toString(): String {
        return "PvHomeContentEntity(uid=$uid, channel=$channel, id=$id, type=$type, name=$name, title=$title, style=$style, resourceType=$resourceType, componentType=$componentType, showLimit=$showLimit, showLimitCount=$showLimitCount, categoryId=$categoryId, isCountDown=$isCountDown, moreUrl=$moreUrl, moreTitle=$moreTitle, popularCountShow=$popularCountShow, shortPlayerList=$shortPlayerList, items=$items, displayTitle=$displayTitle, countdownSwitch=$countdownSwitch, mode=$mode, remainTime=$remainTime, showInfo=$showInfo)"
    }
}
