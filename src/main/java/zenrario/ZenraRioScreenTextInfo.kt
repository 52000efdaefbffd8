/*
 * Gson model for one text track: its format, url, language name and id, and sub id.
 */
package zenrario

import com.google.gson.annotations.SerializedName

/**
 * The JSON key native_language is read into displayLanguage, so the Kotlin name differs from the
 * key.
 */
data class ZenraRioScreenTextInfo(
    @SerializedName("format")      val format: String?              = null,
    @SerializedName("language")    val language: String?            = null,
    @SerializedName("language_id") val languageId: Int?             = null,
    @SerializedName("sub_id")      val subId: Int?                  = null,
    @SerializedName("url")         val url: String?                 = null,
    @SerializedName("native_language") val displayLanguage: String? = null,
)
