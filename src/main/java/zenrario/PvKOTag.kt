/*
 * Gson model for a play's age, content and approval tags, convertible into PvLordeRex.PvKOLabel.
 */
package zenrario

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

data class PvKOTag(
    @SerializedName("age_tag")         var ageTag: String?          = null,
    @SerializedName("age_tag_text")    var ageTagText: String?      = null,
    @SerializedName("content_tags")    var contentTags: List<String>? = null,
    @SerializedName("approval_number") var approvalNumber: String?  = null,
    @SerializedName("tv_station")      var tvStation: String?       = null,
    @SerializedName("approval_date")   var approvalDate: Long?      = null,
) {
    /**
     * The six fields are passed by position in declaration order, so reordering parameters of the
     * same type in either class would swap values without a compile error. Nulls pass through
     * unchanged.
     */
    fun toTag() = PvLordeRex.PvKOLabel(
        ageTag,
        ageTagText,
        contentTags,
        approvalNumber,
        tvStation,
        approvalDate,
    )
}
