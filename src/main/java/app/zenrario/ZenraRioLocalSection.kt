/*
 * Holds one section of data read from JSON by Gson, with each property bound to its JSON key
 * through SerializedName. Every property is nullable and has a default, and only the property at
 * the end derives a value from the others.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

/**
 * The two lists and the display and countdown settings are var, so they can be replaced after
 * parsing, while the rest stay fixed once built.
 */
data class ZenraRioLocalSection(
    @SerializedName("id") val id: String? = "",
    @SerializedName("type") val type: Int? = 0,
    @SerializedName("name") val name: String? = "",
    @SerializedName("title") val title: String? = "",
    @SerializedName("style") val style: String? = "",
    @SerializedName("resource_type") val resourceType: String? = "",
    @SerializedName("component_type") val componentType: String? = "",
    @SerializedName("show_limit") val showLimit: Int? = 0,
    @SerializedName("category_id") val categoryId: Int? = 0,
    @SerializedName("is_count_down") val isCountDown: Int? = 0,
    @SerializedName("more_url") val moreUrl: String? = "",
    @SerializedName("more_title") val moreTitle: String? = "",
    @SerializedName("popular_count_show") val popularCountShow: Int? = 0,

    @SerializedName("short_plays") var shortPlayerList: List<ZenraRioLocalIxdaTra>? = emptyList(),
    @SerializedName("items") var items: List<BannerItemBean>? = emptyList(),

    @SerializedName("is_display_title") var displayTitle: Int? = 1,
    @SerializedName("countdown_switch") var countdownSwitch: Int? = 0,
    @SerializedName("mode") var mode: String? = "",
    @SerializedName("distance_end_time") var remainTime: Long? = 0L,
    @SerializedName("show_info") var showInfo: String? = ""
) {
    /**
     * This is true only when showInfo matches this exact string, case included; null, empty or any
     * other value gives false.
     */
    val isNameTagVideoTag: Boolean
        get() = showInfo == "img_name_tag_video_tag2"
}
