/*
 * Gson wrapper for the ad_wall_list array. A missing key leaves the list null.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class AdWallListBean(
    @SerializedName("ad_wall_list")
    val adWallList: List<AdWallItem>? = null
) {
    override fun toString(): String {
        return "PvAdWallListBean(adWallList=$adWallList)"
    }
}
