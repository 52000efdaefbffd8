package bean

import com.google.gson.annotations.SerializedName
import app.zenrario.ZenraRioLocalIxdaTra

/***
 * 分类响应参数
 */
data class PvCategoryListBody(
    @SerializedName("short_plays")
    val shortPlays: List<ZenraRioLocalIxdaTra> = emptyList(),


    @SerializedName("title")
    val title: String? = "",

    /**
     * 用来分页获取更多短剧带反回去
     */
    @SerializedName("next_cursor")
    val nextCursor: String? = "",

    @SerializedName("has_more")
    val hasMore: Boolean? = false,

    )
