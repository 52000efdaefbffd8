/*
 * Describes one popup's show flag, title and content as parsed by Gson, and isPopupValid decides
 * whether it may be displayed.
 */
package app.account

import com.google.gson.annotations.SerializedName

/**
 * 配置项数据类
 * 用于配置弹窗或提示信息的展示内容
 *
 * @property show 是否显示：1表示显示
 * @property title 弹窗标题
 * @property content 弹窗内容
 */
data class PopupConfig(
    @SerializedName("show")
    val show: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("content")
    val content: String = ""
) {

    /**
     * 判断当前配置是否有效：需显示且标题与内容均不为空
     */
    fun isPopupValid(): Boolean {
        // Only show == 1 counts. A title of a single space still passes, while show=1 with empty
        // content returns false.
        return show == 1 && title.isNotEmpty() && content.isNotEmpty()
    }

    override fun toString(): String {
        return "PvConfigItem(show=$show, title=$title, content=$content)"
    }
}
