/*
 * Holds a watch-task status reply mapped by Gson: whether a task exists, its progress against a
 * target, a reward flag, the current and listed PvSubTaskStatus entries, and the server time. It
 * can be Java-serialized because its nested types are Serializable too.
 */
package com.torbedor.read.welriria.incentive.api.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@StabilityInferred(parameters = 0)
data class PvWatchTaskStatusResp(
    @SerializedName("has_task") val hasTask: Boolean = false,
    @SerializedName("task_id") val taskId: String? = null,
    @SerializedName("progress") val progress: Long = 0,
    @SerializedName("target_progress") val targetProgress: Long = 0,

    @SerializedName("has_reward") val hasReward: Boolean = false,

    @SerializedName("current_sub_task") val currentSubTask: PvSubTaskStatus? = null,
    @SerializedName("sub_tasks") val subTasks: List<PvSubTaskStatus>? = null,

    @SerializedName("server_time") val serverTime: Long = 0
) : Serializable
