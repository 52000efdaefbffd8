/*
 * Parcelable holder for a play's id, name and cover URL, filled from JSON through the Gson field
 * names. writeToParcel and the nested creator must keep the same three-string order, and CREATOR
 * exposes that creator as the static field Android looks up.
 */
package com.torbedor.read.welriria.operation.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 任务配置的短剧信息
 */
data class PvOperationIxdaTraInfo(
    /**
     * 短剧id
     */
    @SerializedName(value = "id")
    val playId: String,

    /**
     * 短剧名称
     */
    @SerializedName(value = "short_play_name")
    val playName: String,

    /**
     * 短剧封面
     */
    @SerializedName(value = "cover_url")
    val coverUrl: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(playId)
            writeString(playName)
            writeString(coverUrl)
        }
    }

    class PvOperationIxdaTraInfoCreator : Parcelable.Creator<PvOperationIxdaTraInfo> {
        /**
         * Reads the strings in the order writeToParcel wrote them, and the !! assertions throw if
         * any of the three comes back null.
         */
        override fun createFromParcel(parcel: Parcel): PvOperationIxdaTraInfo {
            return with(parcel) {
                PvOperationIxdaTraInfo(
                    playId = readString()!!,
                    playName = readString()!!,
                    coverUrl = readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<PvOperationIxdaTraInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PvOperationIxdaTraInfo> = PvOperationIxdaTraInfoCreator()
    }
}
