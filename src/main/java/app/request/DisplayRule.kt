/*
 * Gson-mapped display rule that is compared by value, so lists of rules can be checked for
 * equality. Both lateinit strings must be set before equals, hashCode or toString runs. If parsing
 * left either one unset, reading it throws UninitializedPropertyAccessException.
 */
package app.request

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear

class DisplayRule{

    @SerializedName("element_type")
    lateinit var elementType: String

    @SerializedName("element_content")
    lateinit var elementContent: String

    @SerializedName("subscribe_pay_type")
    var subscribePayType: Int = 0

    @SerializedName("simple_gear_info")
    var simpleGear: PvSimpleGear? = null

    /**
     * All four fields must match. simpleGear compares through its own equals, and two null gears
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayRule) return false

        if (elementType != other.elementType) return false
        if (elementContent != other.elementContent) return false
        if (subscribePayType != other.subscribePayType) return false
        if (simpleGear != other.simpleGear) return false

        return true
    }

    /**
     * Mixes the same four fields as equals with a multiplier of 31, so equal rules hash alike. A
     * null gear adds 0.
     */
    override fun hashCode(): Int {
        var result = elementType.hashCode()
        result = 31 * result + elementContent.hashCode()
        result = 31 * result + subscribePayType.hashCode()
        result = 31 * result + (simpleGear?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvDisplayRule(elementType=$elementType, elementContent=$elementContent, subscribePayType=$subscribePayType, simpleGear=$simpleGear)"
    }

}
