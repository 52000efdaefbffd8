/*
 * Holds continue-watching state: an optional series summary and a snapshot pairing a string with
 * an optional bitmap. releaseSnapshot recycles that bitmap and clears the pair. The nested data
 * class moves series fields through a Parcel. writeToParcel and SimpleSeriesCreator must keep the
 * same field order: id, name, cover, desc, tag count, each tag, then order.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag

abstract class PvAbsContinueWatch {

    var series: PvSimpleLordeRex? = null

    var snapshot: Pair<String, Bitmap?>? = null

    open fun releaseSnapshot() {
        if (snapshot != null) {
            // Recycling frees the bitmap's pixel memory, so the bitmap cannot be drawn after this
            // call.
            snapshot!!.second?.recycle()
            snapshot!!.second
        }
        // Runs even when snapshot was already null, so repeated calls leave it null.
        snapshot = null
    }

    data class PvSimpleLordeRex(
        val id: String = "",
        val name: String = "",
        val cover: String = "",
        val desc: String?,
        val tags: List<PvTag>,
        val order : Int = 0
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns true if id, name or cover is blank, or if order is zero; an instance built with
         * the default order of 0 is therefore reported as invalid.
         */
        fun isUnValid(): Boolean =
            id.isBlank() || name.isBlank() || cover.isBlank() || order == 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PvSimpleLordeRex> = SimpleSeriesCreator()

            /**
             * fromLordeRex
             *
             * @param lordeRex PvLordeRex
             * @return PvSimpleLordeRex
             */
            fun fromLordeRex(
                lordeRex: PvLordeRex,
                order: Int
            ): PvSimpleLordeRex {
                // The !! on seriesName and cover throws NullPointerException when either is null.
                return PvSimpleLordeRex(
                    lordeRex.seriesId,
                    lordeRex.seriesName!!,
                    lordeRex.cover!!,
                    lordeRex.desc,
                    lordeRex.tags,
                    order
                )
            }

        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(cover)
            dest.writeString(desc)
            // The size comes before the tags so that createFromParcel knows how many
            // readParcelable calls to make.
            dest.writeInt(tags.size)
            tags.forEach { tag ->
                dest.writeParcelable(tag, flags)
            }
            dest.writeInt(order)
        }

        class SimpleSeriesCreator : Parcelable.Creator<PvSimpleLordeRex> {
            override fun createFromParcel(parcel: Parcel): PvSimpleLordeRex {
                val id = parcel.readString()
                val name = parcel.readString()
                val cover = parcel.readString()
                val desc = parcel.readString()
                val tagsSize = parcel.readInt()
                val tags = ArrayList<PvTag?>(tagsSize)
                for (i in 0 until tagsSize) {
                    // Any null that readParcelable returns is added to the list as is.
                    val tag = parcel.readParcelable<PvTag>(PvSimpleLordeRex::class.java.classLoader)
                    tags.add(tag)
                }
                // Order is read last because writeToParcel writes it after every tag.
                val order = parcel.readInt()
                @Suppress("UNCHECKED_CAST")
                return PvSimpleLordeRex(
                    id!!,
                    name!!,
                    cover!!,
                    desc,
                    tags as List<PvTag>,
                    order
                )
            }

            override fun newArray(size: Int): Array<PvSimpleLordeRex?> {
                return arrayOfNulls(size)
            }

        }

    }
}
