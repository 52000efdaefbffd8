/*
 * Wraps one nullable string read from the JSON key sensor_track_report_by_cus. Equality and hash
 * depend only on that string, and a null string hashes to 0.
 */
package app.config2

import com.google.gson.annotations.SerializedName

class SwitchConfig {
    @SerializedName("sensor_track_report_by_cus")
    var sensorTrackReportByCus:String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SwitchConfig) return false

        if (sensorTrackReportByCus != other.sensorTrackReportByCus) return false

        return true
    }

    override fun hashCode(): Int {
        return sensorTrackReportByCus?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PvSwitchConfig(sensorTrackReportByCus=$sensorTrackReportByCus)"
    }


}
