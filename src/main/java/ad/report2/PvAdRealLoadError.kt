/*
 * Error report for a failed real ad load, with sid, position, reason and a show-when-loaded flag,
 * none of which have defaults.
 */
package ad.report2

import com.google.gson.annotations.SerializedName
import event.ErrorReporter

internal data class PvAdRealLoadError(
    @SerializedName("sid") private val sid: String?,
    @SerializedName("expose_ad_pos") private val expose_ad_pos: String?,
    @SerializedName("is_show_when_loaded") private val isShowLoaded: Boolean,
    @SerializedName("reason") private val reason: String?,
) : ErrorReporter("task_rd_tech_ad_real_load_error")
