/*
 * Gson maps the JSON field gear_info into gearInfo, which stays null when the field is absent;
 * equality and hashing depend on that one field alone.
 */
package app.discount

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear

class GearDataWrapper(
    @SerializedName("gear_info") val gearInfo: PvGear? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GearDataWrapper) return false

        if (gearInfo != other.gearInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // A null gearInfo hashes to 0, so any two empty wrappers are equal and hash alike.
        return gearInfo?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PvLimitedTimeDiscountGearDataWrapper(data=$gearInfo)"
    }
}
