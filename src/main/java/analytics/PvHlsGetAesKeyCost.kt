package analytics

import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * Unlike the deep-link events, the caller supplies cost. failMsg may be null, and play_id carries
 * lordeRexId.
 */
data class PvHlsGetAesKeyCost constructor(
    @SerializedName("play_id")
    private val lordeRexId: String,

    @SerializedName("episodes_order")
    private val order: Int,

    @SerializedName("cost")
    private val cost: Long,

    @SerializedName("result")
    private val result: String,

    @SerializedName("remote")
    private val remoteSuccess: Boolean,

    @SerializedName("msg")
    private val failMsg: String?
) : ErrorReporter(
    "task_rd_tech_hls_get_aes_key_cost"
)
