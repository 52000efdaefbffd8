/*
 * Holds one tag that Gson parses from the JSON keys tag_local, id and highlight. It has value
 * equality over all three fields, so tags can be compared or stored in hashed collections.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

class ContentTag(
    @SerializedName("tag_local")
    val tagLocal: String? = "",    //标签类型
    @SerializedName("id")
    val tagId: String? = "",    //标签ID
    @SerializedName("highlight")
    val highLight: List<HighlightIndex>? = emptyList()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentTag) return false

        if (tagLocal != other.tagLocal) return false
        if (tagId != other.tagId) return false
        if (highLight != other.highLight) return false

        return true
    }

    /**
     * Null fields add 0. A default tag, with two empty strings and an empty list, hashes to 1,
     * because an empty list hashes to 1.
     */
    override fun hashCode(): Int {
        var result = tagLocal?.hashCode() ?: 0
        result = 31 * result + (tagId?.hashCode() ?: 0)
        result = 31 * result + (highLight?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ZenraRioLocalTag(tagLocal=$tagLocal, tagId=$tagId, highLight=$highLight)"
    }


}
