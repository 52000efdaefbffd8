/*
 * Carries a push notification's ids, redirect target and optional position and content id, and
 * flattens them into a Parcel so they can be passed between components. writeToParcel and
 * PvPushBeanCreator must keep the same six-field order, or every later field would be read wrong.
 */
package com.torbedor.read.welriria.push.api

import android.os.Parcel
import android.os.Parcelable

data class PvPushBean(
    var push_id: String?,
    var push_batch_id: String?,
    var redirect: String?,
    var url: String?,
    val position_number: Int?,
    val content_id: String?
) : Parcelable {


    /**
     * Only push_id, push_batch_id and redirect must be non-null and non-empty; url,
     * position_number and content_id may be missing.
     */
    fun isValid(): Boolean {
        return !push_id.isNullOrEmpty() && !push_batch_id.isNullOrEmpty() && !redirect.isNullOrEmpty()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(push_id)
            writeString(push_batch_id)
            writeString(redirect)
            writeString(url)
            // presence flag (0 = null, 1 = value follows) precedes the number
            if (position_number == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(position_number)
            }
            writeString(content_id)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvPushBean> = PvPushBeanCreator()
    }

    class PvPushBeanCreator : Parcelable.Creator<PvPushBean> {
        override fun createFromParcel(parcel: Parcel): PvPushBean {
            // A flag of 0 gives a null position; any other flag reads the next int, so 1 followed
            // by 7 yields 7.
            return PvPushBean(
                push_id = parcel.readString(),
                push_batch_id = parcel.readString(),
                redirect = parcel.readString(),
                url = parcel.readString(),
                position_number = if (parcel.readInt() == 0) null else parcel.readInt(),
                content_id = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PvPushBean?> {
            return arrayOfNulls(size)
        }
    }
}
