/*
 * Gson-mapped recommend_list and recommend_gear; both are nullable, so callers must handle either
 * being absent.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class SubscriptionRecommend(
    @SerializedName("recommend_list") val recommendList: List<RecommendData>?,
    @SerializedName("recommend_gear") val recommendGear: RecommendGear?) {
    override fun toString(): String =
        "PvSubscriptionRecommend(recommendData=$recommendList, recommendGear=$recommendGear)"
}
