/*
 * Gson maps the JSON key feedback_count to feedbackCount, which defaults to 0.
 */
package app.main

import com.google.gson.annotations.SerializedName

data class PvMineInfo(@SerializedName("feedback_count") val feedbackCount: Int = 0)
