/*
 * Holds two optional ids, both null by default. Two instances are equal when both ids match.
 */
package ad.report

/**
 * 曝光id与展示id
 */
internal class ExposeIds(
    sid: String? = null,
    display_sid: String? = null
) {
    /**
     * 曝光id
     */
    val sid: String? = sid

    /**
     * 展示id
     */
    val displaySid: String? = display_sid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExposeIds) return false

        if (sid != other.sid) return false
        if (displaySid != other.displaySid) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls hash as 0, so two instances with both ids null are equal and both hash to 0.
        var result = sid?.hashCode() ?: 0
        result = 31 * result + (displaySid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvIdOpt(sid=$sid, display_sid=$displaySid)"
    }
}
