/*
 * Gson model for the revisit entry's appearance, with visibility derived from a flag and a
 * background URL.
 */
package app.user.session

import com.google.gson.annotations.SerializedName

/**
 * isShow and buttonBgColor are private, so outside code sees visibility only through isVisible.
 * Because isNotBlank is used, isShow true with a URL of " " is not visible. displayTextKey can
 * become null from JSON.
 */
data class PvRevisitEntryConfig(
    @SerializedName("is_show")           private val isShow: Boolean         = false,
    @SerializedName("background_image_url") val backgroundImageUrl: String   = "",
    @SerializedName("display_text_key")     val displayTextKey: String?      = "",
    @SerializedName("button_bg_color")   private val buttonBgColor: String   = "",
    @SerializedName("text_color")           val textColor: String            = ""
) {
    /** isShow 为真且背景图地址非空时入口可见 */
    val isVisible: Boolean
        get() = isShow && backgroundImageUrl.isNotBlank()
}
