/*
 * Describes one channel entry that Gson fills from snake_case JSON keys, carrying its own list of
 * second-level navigation items and its filter categories.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvSecondChannelItemModel
import filter.PvFilterCategory

/**
 * Every field is a nullable var that defaults to null, so callers can change it after parsing and
 * must null-check each one.
 */
data class ZenraRioChannelItemModel(
    @SerializedName("key") var key: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("icon") var icon: String? = null,
    @SerializedName("cate_ids") var cateIds: String? = null,//分类ID
    @SerializedName("arithmetic_id") var arithmeticId: String? = null,//推荐算法ID
    @SerializedName("source") var source: Int? = null,
    @SerializedName("sub_navs") var sub_navs: List<PvSecondChannelItemModel>? = null,
    @SerializedName("content_type") var contentType: String? = null,
    @SerializedName("filter_options") var filterOptions: List<PvFilterCategory>? = null,
) {
}
