/*
 * Error report for home cache parse failures that sends msg under that JSON key.
 */
package app.history

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

data class PvHomeLocalCacheTrace(
    @SerializedName("msg") private val msg: String
) : ErrorReporter("task_rd_tech_home_cache_parser_error")
