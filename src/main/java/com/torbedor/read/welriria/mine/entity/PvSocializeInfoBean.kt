/*
 * Carries a follow flag, like and collect flags, and the like and collect counts for one item, all
 * as Ints. It is parceled by hand: five writeInt calls, then five readInt calls in the same order.
 * The companion holds the creator and string keys that repeat the property names.
 */
package com.torbedor.read.welriria.mine.entity

import android.os.Parcel
import android.os.Parcelable

data class PvSocializeInfoBean(
    var follow_status: Int,
    /**
     * 是否点赞
     */
    var like_status: Int,
    /**
     * 是否收藏
     */
    var collect_status: Int,
    /**
     * 点赞数量
     */
    var like_count: Int,
    /**
     * 收藏数量
     */
    var collect_count: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order here must match the constructor order in createFromParcel, because the parcel
        // stores no field names.
        dest.writeInt(follow_status)
        dest.writeInt(like_status)
        dest.writeInt(collect_status)
        dest.writeInt(like_count)
        dest.writeInt(collect_count)
    }

    class BeanCreator: Parcelable.Creator<PvSocializeInfoBean> {
        override fun createFromParcel(parcel: Parcel): PvSocializeInfoBean {
            // Arguments bind in order: follow, like, collect flags, then like and collect counts.
            return PvSocializeInfoBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<PvSocializeInfoBean?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvSocializeInfoBean> = BeanCreator()

        /**
         * Each key's text is the same as its property name; renaming a property without updating
         * its key makes them differ.
         */
        const val FOLLOW_STATUS = "follow_status"

        const val LIKE_STATUS = "like_status"
        const val COLLECT_STATUS = "collect_status"

        const val LIKE_COUNT = "like_count"

        const val COLLECT_COUNT = "collect_count"
    }
}
