/*
 * Wraps a MediaSource as a parcelable image item. The source is not parcelled directly.
 * writeToParcel writes a Uri slot and then a URL slot, one of them null, and CREATOR reads them
 * back in that same order. Example: PvUrl("a") writes null and then "a", and is rebuilt as
 * PvUrl("a").
 */
package com.torbedor.read.welriria.business.base.media.preview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class PvMediaItem : Parcelable {
    abstract val source: MediaSource

    data class PvImage(override val source: MediaSource) : PvMediaItem() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order must match the read order in createFromParcel.
            parcel.writeParcelable(uri, flags)
            parcel.writeString(url)
        }

        override fun describeContents(): Int = 0

        /**
         * This is null unless the source is a PvFilePath. The url property mirrors it for PvUrl.
         */
        val uri: Uri?
            get() = (source as? MediaSource.PvFilePath)?.uri

        val url: String?
            get() = (source as? MediaSource.PvUrl)?.url

        companion object CREATOR : Parcelable.Creator<PvImage> {
            /**
             * Reads back the Uri and url written by writeToParcel; a null Uri becomes Uri.EMPTY.
             */
            override fun createFromParcel(parcel: Parcel): PvImage {
                val uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)
                val url = parcel.readString()
                // A non-null URL decides the variant. Otherwise the item is treated as a file
                // path.
                return PvImage(if (url != null) MediaSource.PvUrl(url) else MediaSource.PvFilePath(uri ?: Uri.EMPTY))
            }
            override fun newArray(size: Int): Array<PvImage?> = arrayOfNulls(size)
        }
    }
}
