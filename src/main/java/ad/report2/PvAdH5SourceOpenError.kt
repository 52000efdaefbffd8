/*
 * Error report for an H5 ad source that failed to open; its four optional text fields default to
 * empty and are serialized under Gson names.
 */
package ad.report2

import com.google.gson.annotations.SerializedName
import event.ErrorReporter

internal data class PvAdH5SourceOpenError(
    @SerializedName("expose_ad_pos") private val expose_ad_pos: String? = "",
    @SerializedName("sid") private val sid: String? = "",
    @SerializedName("reason") private val reason: String? = "",
    @SerializedName("ext") private val ext: String? = "",
) : ErrorReporter("task_rd_tech_ad_h5_source_open_error")
