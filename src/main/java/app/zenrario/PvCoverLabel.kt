/*
 * Holds one cover tag entry that Gson fills from snake_case JSON keys, and turns it into a
 * LabelStyle by parsing its gradient and text color strings with Android's Color.parseColor.
 */
package app.zenrario

import android.graphics.Color
import app.density.ViewUtils
import app.refresh.view.LabelStyle
import com.google.gson.annotations.SerializedName

/**
 * 封面标签（角标）数据模型
 */
data class PvCoverLabel(
    /** 标签名称 */
    @SerializedName("tag_name") val tagName: String? = "",
    /** 标签本地化文本，用作标签显示文字 */
    @SerializedName("tag_local") val tagLocal: String? = "",
    /** 渐变颜色值，多个颜色用逗号分隔 */
    @SerializedName("color") val color: String? = "",
    /** 文字颜色，为空时使用白色 */
    @SerializedName("text_color") val textColor: String? = "",
) {

    /**
     * 将原始标签数据转换为渲染用的[LabelStyle]
     *
     * 解析 [color] 字段为渐变颜色列表，仅支持 1 个或 2 个颜色值：
     * - 1个颜色：起始色和结束色相同（纯色）
     * - 2个颜色：起始色取第一个，结束色取第二个（渐变）
     * 颜色为空或数量不符返回 null。
     *
     * @param topMarginPx 标签距顶部的上边距（像素），默认 2dp
     * @param rightMarginPx 标签距右侧的右边距（像素），默认 2dp
     * @return 构建好的[LabelStyle]，颜色为空或数量不符时返回 null
     */
    @Throws(IllegalAccessException::class)
    fun createLabel(
        topMarginPx: Float = ViewUtils.dpFloatToPx(2),
        rightMarginPx: Float = ViewUtils.dpFloatToPx(2),
    ): LabelStyle? {
        // A null color returns null at once, and empty pieces are dropped, so "" gives zero colors
        // and "#FF0000," gives one.
        val colorList = color?.split(",")?.filter { it.isNotEmpty() } ?: return null
        // The text color is parsed before the color count is checked, so a text_color that
        // parseColor cannot read throws even when the result would have been null.
        val textColorInt = Color.parseColor(textColor?.takeIf { it.isNotEmpty() } ?: "#FFFFFF")
        return when (colorList.size) {
            // With one color, getOrElse(1) reuses index 0, so "#111111" gives the same start and
            // end color; three or more colors fall to the else branch.
            1, 2 -> {
                LabelStyle(
                    tagLocal ?: "",
                    labelTextColor = textColorInt,
                    bgStartColor = Color.parseColor(colorList[0]),
                    bgEndColor = Color.parseColor(colorList.getOrElse(1) { colorList[0] }),
                    topMargin = topMarginPx,
                    rightMargin = rightMarginPx,
                )
            }

            else -> null
        }
    }
}
