/*
 * Carries an attribution result string, reported through ErrorReporter under a fixed key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

data class PvAFAttributionResult(
    @SerializedName("result")
    val result: String?,
) : ErrorReporter("task_rd_tech_af_attribution_result")
