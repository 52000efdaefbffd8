/*
 * Describes where an image comes from, either a remote URL string or a local Uri, as Parcelable
 * variants so the items can travel in a Bundle. Each variant writes its one field and reads it
 * back in a secondary constructor that the CREATOR uses. A null read yields "" or Uri.EMPTY
 * instead of a null field.
 */
package com.torbedor.read.welriria.business.base.media.preview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class MediaSource : Parcelable {
    data class PvUrl(val url: String) : MediaSource() {
        /**
         * A missing string is read back as an empty URL.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PvUrl> {
            override fun createFromParcel(parcel: Parcel): PvUrl = PvUrl(parcel)
            override fun newArray(size: Int): Array<PvUrl?> = arrayOfNulls(size)
        }
    }

    data class PvFilePath(val uri: Uri) : MediaSource() {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(Uri::class.java.classLoader) ?: Uri.EMPTY
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uri, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PvFilePath> {
            override fun createFromParcel(parcel: Parcel): PvFilePath = PvFilePath(parcel)
            override fun newArray(size: Int): Array<PvFilePath?> = arrayOfNulls(size)
        }
    }
}
