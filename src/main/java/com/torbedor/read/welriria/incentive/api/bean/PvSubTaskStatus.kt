/*
 * Holds one sub-task's id, status code and target progress as mapped by Gson. Every parameter has
 * a default, so missing JSON keys leave null, 0 or 0L.
 */
package com.torbedor.read.welriria.incentive.api.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@StabilityInferred(parameters = 1)
data class PvSubTaskStatus(
    @SerializedName("sub_task_id") val subTaskId: String? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("target_progress") val targetProgress: Long = 0
) : Serializable
