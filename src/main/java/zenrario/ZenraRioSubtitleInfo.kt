package zenrario

import com.google.gson.annotations.SerializedName

/**
 * Same keys and types as ZenraRioScreenTextInfo, with native_language read into displayLanguage.
 * Nothing here is required.
 */
data class ZenraRioSubtitleInfo(
    @SerializedName("format")      val format: String?              = null,
    @SerializedName("language")    val language: String?            = null,
    @SerializedName("language_id") val languageId: Int?             = null,
    @SerializedName("sub_id")      val subId: Int?                  = null,
    @SerializedName("url")         val url: String?                 = null,
    @SerializedName("native_language") val displayLanguage: String? = null,
)
