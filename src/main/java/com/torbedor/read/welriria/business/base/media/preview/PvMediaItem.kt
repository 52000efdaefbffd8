package com.torbedor.read.welriria.business.base.media.preview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class PvMediaItem : Parcelable {
    abstract val source: MediaSource

    data class PvImage(override val source: MediaSource) : PvMediaItem() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(uri, flags)
        }

        override fun describeContents(): Int = 0

        /**
         * Exactly one of uri and url is non-null, depending on which MediaSource subclass backs
         * the item.
         */
        val uri: Uri?
            get() = (source as? MediaSource.PvFilePath)?.uri

        val url: String?
            get() = (source as? MediaSource.PvUrl)?.url

        companion object CREATOR : Parcelable.Creator<PvImage> {
            /**
             * Reads back the single Uri written by writeToParcel; a null becomes Uri.EMPTY.
             */
            override fun createFromParcel(parcel: Parcel): PvImage = PvImage(
                MediaSource.PvFilePath(parcel.readParcelable(Uri::class.java.classLoader) ?: Uri.EMPTY)
            )
            override fun newArray(size: Int): Array<PvImage?> = arrayOfNulls(size)
        }
    }
}
