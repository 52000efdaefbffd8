/*
 * Top-level reply of the welfare task list, wrapping its task modules.
 */
package com.torbedor.read.welriria.incentive.api.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PvWelfareTaskListResponse(
    @SerializedName("new_module")
    val newModule: List<PvWelfareTaskModule>? = null
) : Serializable
