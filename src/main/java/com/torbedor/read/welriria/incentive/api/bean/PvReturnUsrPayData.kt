/*
 * Carries a chosen PvGear together with a scheme id, a payermax token and optional tracking fields
 * between Android components as a Parcelable. Gson maps only the gear from the "gear" key, because
 * the other fields are marked @Transient and Gson skips transient fields by default. Those fields
 * are therefore filled in code and carried only through the Parcel.
 */
package com.torbedor.read.welriria.incentive.api.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear

@StabilityInferred(parameters = 0)
data class PvReturnUsrPayData(
    @SerializedName("gear")
    val gear: PvGear,
    @Transient val schemeId: String = "",
    @Transient val payermaxToken: String = "",
    // 埋点字段
    @Transient var event_position: String? = null,
    @Transient var event_juId: String? = null,
    @Transient var event_juName: String? = null,
    @Transient var event_episodeId: String? = null,
    @Transient var event_episodeName: String? = null,
    @Transient var event_page: String? = null,
    @Transient var event_pageType: String? = null
) : Parcelable {

    /**
     * The gear is written first by delegating to PvGear, then nine strings in declaration order.
     * createFromParcel reads them back in exactly this order, so any added or reordered field must
     * change both methods together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        gear.writeToParcel(dest, flags)
        dest.writeString(schemeId)
        dest.writeString(payermaxToken)
        dest.writeString(event_position)
        dest.writeString(event_juId)
        dest.writeString(event_juName)
        dest.writeString(event_episodeId)
        dest.writeString(event_episodeName)
        dest.writeString(event_page)
        dest.writeString(event_pageType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PvReturnUsrPayData> {
            // The two !! reads match values written from non-null String properties. The tracking
            // fields may legitimately come back null.
            override fun createFromParcel(parcel: Parcel): PvReturnUsrPayData {
                return PvReturnUsrPayData(
                    gear = PvGear.CREATOR.createFromParcel(parcel),
                    schemeId = parcel.readString()!!,
                    payermaxToken = parcel.readString()!!,
                    event_position = parcel.readString(),
                    event_juId = parcel.readString(),
                    event_juName = parcel.readString(),
                    event_episodeId = parcel.readString(),
                    event_episodeName = parcel.readString(),
                    event_page = parcel.readString(),
                    event_pageType = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PvReturnUsrPayData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
