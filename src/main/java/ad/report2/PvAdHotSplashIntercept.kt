/*
 * Error report for a hot splash interception, holding optional ext and position text that default
 * to empty.
 */
package ad.report2

import com.google.gson.annotations.SerializedName
import event.ErrorReporter

internal data class PvAdHotSplashIntercept(
    @SerializedName("ext") private val ext: String? = "",
    @SerializedName("position") private val position: String? = "",
) : ErrorReporter("task_rd_tech_ad_hot_splash_intercept")
