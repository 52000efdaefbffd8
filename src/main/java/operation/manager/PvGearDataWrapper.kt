/*
 * A Gson model that reads the gear_info JSON field into a nullable PvGear, which stays null when
 * the field is absent.
 */
package operation.manager

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear

data class PvGearDataWrapper(
    @SerializedName("gear_info")
    val data: PvGear? = null
)
