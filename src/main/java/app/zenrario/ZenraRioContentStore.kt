/*
 * Gson model for one page of content: its sections, paging info, a feed string, a section cursor
 * and the cover tag settings.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

data class ZenraRioContentStore(
    @SerializedName("data") val data: List<ZenraRioLocalSection>? = null,
    @SerializedName("page") val page: PageInfo? = null,
    @SerializedName("feed") val feed: String? = "",
    @SerializedName("section_cursor") val sectionCursor: String? = "", //分区索引记录
    @SerializedName("cover_tag_conf") val coverTagConf: List<PvCoverLabel> = listOf(),
) {
}
