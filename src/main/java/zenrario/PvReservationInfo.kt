package zenrario

import com.google.gson.annotations.SerializedName

// ── 预约 ─────────────────────────────────────────────────

data class PvReservationInfo(
    @SerializedName("is_reserved")       val isReserved: Boolean?  = false,
    @SerializedName("reservation_count") val reservationCount: Long? = 0L,
)
