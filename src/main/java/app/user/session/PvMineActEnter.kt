/*
 * Gson model for an activity entry: its id, optional base info and URL.
 */
package app.user.session

import com.google.gson.annotations.SerializedName

data class PvMineActEnter(
    @SerializedName("act_id")   val actId: String = "",
    @SerializedName("base_info") val baseInfo: BaseInfo? = null,
    @SerializedName("act_url")  val actUrl: String = "",
)
