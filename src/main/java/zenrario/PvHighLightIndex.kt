/*
 * Gson model for one highlighted span, read from the start and end keys.
 */
package zenrario

import com.google.gson.annotations.SerializedName

data class PvHighLightIndex(
    @SerializedName("start") val start: Int,
    @SerializedName("end")   val end: Int,
)
