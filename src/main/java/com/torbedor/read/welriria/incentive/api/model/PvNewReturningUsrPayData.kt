/*
 * Carries one checkout gear, an optional list of payment methods, a scheme id and seven nullable
 * event strings, and copies them through an Android Parcel. writeToParcel writes the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order, so any change to
 * one must be made to the other. The nested gear and payment methods write their own fields
 * inline, with no length prefix, so their layouts must also stay in step. The event fields are
 * marked @Transient but are still written to and read from the parcel.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

data class PvNewReturningUsrPayData(
    val gear: PvCheckoutGear,
    val payMethods: List<PvPayMethodInfo>? = null,
    val schemeId: String = "",
    @Transient val event_position: String? = null,
    @Transient val event_juId: String? = null,
    @Transient val event_juName: String? = null,
    @Transient val event_episodeId: String? = null,
    @Transient val event_episodeName: String? = null,
    @Transient val event_page: String? = null,
    @Transient val event_pageType: String? = null,
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The gear goes first because createFromParcel reads it first through
        // PvCheckoutGear.CREATOR.
        gear.writeToParcel(parcel, flags)
        // The list is stored as a presence flag (0 for null, 1 otherwise), then the count, then
        // each item. For example, an empty list writes 1 then 0 and reads back as an empty list,
        // not null.
        if (payMethods == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(payMethods.size)
            payMethods.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // schemeId is never null, so the forced read of this slot in createFromParcel always
        // succeeds on parcels written here.
        parcel.writeString(schemeId)
        parcel.writeString(event_position)
        parcel.writeString(event_juId)
        parcel.writeString(event_juName)
        parcel.writeString(event_episodeId)
        parcel.writeString(event_episodeName)
        parcel.writeString(event_page)
        parcel.writeString(event_pageType)
    }

    companion object CREATOR : Parcelable.Creator<PvNewReturningUsrPayData> {
        override fun createFromParcel(parcel: Parcel): PvNewReturningUsrPayData {
            val gear = PvCheckoutGear.CREATOR.createFromParcel(parcel)
            val payMethodsNotNull = parcel.readInt()
            // Any flag other than 0 counts as a present list, and the count is read next.
            val payMethods: ArrayList<PvPayMethodInfo>? = if (payMethodsNotNull == 0) null else {
                val size = parcel.readInt()
                ArrayList<PvPayMethodInfo>(size).apply {
                    repeat(size) {
                        add(PvPayMethodInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            // The strings are read in the same order as they were written. If the schemeId slot
            // holds null, the !! throws a NullPointerException.
            return PvNewReturningUsrPayData(
                gear = gear,
                payMethods = payMethods,
                schemeId = parcel.readString()!!,
                event_position = parcel.readString(),
                event_juId = parcel.readString(),
                event_juName = parcel.readString(),
                event_episodeId = parcel.readString(),
                event_episodeName = parcel.readString(),
                event_page = parcel.readString(),
                event_pageType = parcel.readString(),
            )
        }

        @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
        override fun newArray(size: Int): Array<PvNewReturningUsrPayData?> {
            return arrayOfNulls(size)
        }
    }
}
