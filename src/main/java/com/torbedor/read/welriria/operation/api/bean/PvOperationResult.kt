/*
 * Parcelable wrapper for the position_list of task beans. writeToParcel stores the count and then
 * each bean's own fields, and the creator reads the count back and rebuilds that many beans with
 * the bean type's parcelize creator.
 */
package com.torbedor.read.welriria.operation.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class PvOperationResult(
    @SerializedName("position_list")
    val list: List<PvOperationTaskBean>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(list.size)
            list.forEach {
                // Beans are written inline with no class name, so the reader must know the type
                // and read exactly size entries. For example, two beans write 2 and then both
                // payloads.
                it.writeToParcel(this, flags)
            }
        }
    }

    class PvOperationResultCreator : Parcelable.Creator<PvOperationResult> {
        override fun createFromParcel(parcel: Parcel): PvOperationResult {
            return with(parcel) {
                val size = readInt()
                val list = ArrayList<PvOperationTaskBean>(size)
                (0 until size).forEach {
                    list.add(parcelableCreator<PvOperationTaskBean>().createFromParcel(this))
                }
                PvOperationResult(list)
            }
        }

        override fun newArray(size: Int): Array<PvOperationResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PvOperationResult> = PvOperationResultCreator()
    }
}
