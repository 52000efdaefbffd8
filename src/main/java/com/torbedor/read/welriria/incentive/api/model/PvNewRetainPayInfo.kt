/*
 * Carries a popup's gear, scheme id and pay-method list, plus tracking fields and a save
 * timestamp, and moves them between Android components as a Parcelable. Gson fills the serialized
 * fields, while the event_ and countdown fields are marked transient so Gson skips them, yet they
 * still travel through the Parcel. writeToParcel and PayInfoParcelCreator must read and write the
 * same fields in the same order. getRemainderTime combines saveSPTime with the gear's countDown to
 * give seconds left.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
 * 配置化挽留弹窗
 */
data class PvNewRetainPayInfo(
    @SerializedName("gear") val gear: PvCheckoutGear,
    // 标识
    @SerializedName("schemeId") val schemeId: String? = null,
    // 支付配置的内容
    @SerializedName("pay_methods") val payMethodInfoList: List<PvPayMethodInfo>? = null,

    /* 埋点参数，不参与序列化 */
    @Transient
    var event_position: String? = null,
    @Transient
    var event_scene: Int? = null,
    @Transient
    var event_juId: String? = null,
    @Transient
    var event_juName: String? = null,
    @Transient
    var event_episodeId: String? = null,
    @Transient
    var event_episodeName: String? = null,
    @Transient
    var event_page: String? = null, //当前页
    @Transient
    var event_pageType: String? = null, //当前页类型
    @Transient
    var remaining_countdown_time: Long? = null,

    // 保存时间（毫秒）
    @SerializedName("save_time") var saveSPTime: Long = 0,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvNewRetainPayInfo> =
            PayInfoParcelCreator()
    }

    class PayInfoParcelCreator : Parcelable.Creator<PvNewRetainPayInfo> {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
         * reordering a field in one method without the other shifts every later read.
         */
        override fun createFromParcel(source: Parcel): PvNewRetainPayInfo {
            val gear = PvCheckoutGear.CREATOR.createFromParcel(source)
            val schemeId = source.readString()

            val payMethodInfos: ArrayList<PvPayMethodInfo>?
            val hasPayMethodInfo = source.readInt()
            // A leading 0 means the list was null, which stays distinct from an empty list,
            // written as flag 1 followed by size 0.
            if (hasPayMethodInfo == 0) {
                payMethodInfos = null
            } else {
                val size = source.readInt()
                val list = ArrayList<PvPayMethodInfo>(size)
                for (i in 0 until size) {
                    list.add(PvPayMethodInfo.CREATOR.createFromParcel(source))
                }
                payMethodInfos = list
            }

            val event_position = source.readString()
            // Nullable numbers use a presence flag before the value, so a scene of 3 is read as
            // the ints 1 then 3, and null is a single 0.
            val event_scene = if (source.readInt() == 0) null else source.readInt()
            val event_juId = source.readString()
            val event_juName = source.readString()
            val event_episodeId = source.readString()
            val event_episodeName = source.readString()
            val event_page = source.readString() //当前页
            val event_pageType = source.readString() //当前页类型
            val remaining_countdown_time =
                if (source.readInt() == 0) null else source.readLong()
            // saveSPTime has no flag because it is non-null and defaults to 0.
            val saveTimes = source.readLong()

            return PvNewRetainPayInfo(
                gear, schemeId, payMethodInfos,
                event_position, event_scene,
                event_juId, event_juName,
                event_episodeId, event_episodeName,
                event_page, event_pageType,
                remaining_countdown_time,
                saveTimes
            )
        }

        override fun newArray(size: Int): Array<PvNewRetainPayInfo?> {
            return arrayOfNulls(size)
        }
    }

    /** 剩余倒计时（秒） */
    fun getRemainderTime(): Long {
        // Expiry is saveSPTime plus countDown seconds. With saveSPTime 1,000,000 ms, countDown 60
        // and now 1,030,000 ms, this gives (1,060,000 − 1,030,000) / 1000 = 30. Once the deadline
        // passes the result goes negative, and integer division truncates any partial second.
        return gear?.let {
            (saveSPTime + it.countDown * 1000 - System.currentTimeMillis()) / 1000
        } ?: 0L
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        gear.writeToParcel(dest, flags)
        dest.writeString(schemeId)
        // The flag-then-size layout here is what createFromParcel expects when it rebuilds the
        // list.
        if (payMethodInfoList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(payMethodInfoList.size)
            payMethodInfoList.forEach { it.writeToParcel(dest, flags) }
        }
        dest.writeString(event_position)
        if (event_scene == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(event_scene!!)
        }
        dest.writeString(event_juId)
        dest.writeString(event_juName)
        dest.writeString(event_episodeId)
        dest.writeString(event_episodeName)
        dest.writeString(event_page) //当前页
        dest.writeString(event_pageType) //当前页类型
        // Uses the same 0/1 presence flag as event_scene, this time followed by a long.
        if (remaining_countdown_time == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(remaining_countdown_time!!)
        }
        dest.writeLong(saveSPTime)
    }

}
