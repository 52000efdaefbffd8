/*
 * Report pairing the previous advertising ID with the new one when it changes.
 */
package app.account2

import com.google.gson.annotations.SerializedName
import app.report.ErrorReporter

data class PvGoogleAdIdChange(
    @SerializedName("link_old")
    private val oldGaid: String,
    @SerializedName("link")
    private val gaid: String//对应到的gaid
) : ErrorReporter("task_rd_tech_gaid_change")
