/*
 * Carries the push id, position number, duanju id and name under the listed JSON keys, and every
 * field may be null.
 */
package push3

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

data class PvFullIntentTrace(
    @SerializedName("push_id") private val pushId: String?,
    @SerializedName("position_number") private val positionNumber: String?,
    @SerializedName("duanju_id") private val duanjuId: String?,
    @SerializedName("duanju_name") private val duanjuName: String?,
): ErrorReporter("task_rd_tech_full_intent_expose")
