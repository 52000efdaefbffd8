/*
 * Carries a deep link parse result, with an optional link that defaults to null, under a fixed
 * ErrorReporter key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

data class PvOnAFDeepLinkParseResult(
    @SerializedName("result")
    val result: String,
    @SerializedName("link")
    val link: String? = null
) : ErrorReporter(
    "task_rd_tech_af_parse_result"
)
