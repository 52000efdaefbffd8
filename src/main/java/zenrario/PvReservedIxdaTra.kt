/*
 * Gson model pairing a reservation id with the short play it refers to, read from short_play_info.
 */
package zenrario

import com.google.gson.annotations.SerializedName
import app.zenrario.ZenraRioLocalIxdaTra

data class PvReservedIxdaTra(
    @SerializedName("reservation_id")  val reservationId: String? = "",
    @SerializedName("short_play_info") val shortPlayer: ZenraRioLocalIxdaTra? = null,
)
