/*
 * Parcelable form of a product SKU from JSON, with defaults for fields the JSON leaves out.
 * writeToParcel and the nested creator share one fixed order: two ints, a long, four strings, then
 * a presence flag for cycle. Any change on one side must be mirrored on the other.
 */
package com.torbedor.read.welriria.operation.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 商品sku信息
 */
data class PvSkuInfoBean(
    /**
     * 往期领取天数
     */
    @SerializedName(value = "source_day")
    val sourceDay: Int = 0,
    /**
     * 今日领取天数
     */
    @SerializedName(value = "gift_day")
    val giftDay: Int = 0,
    /**
     * 过期时间
     */
    @SerializedName(value = "expire_time")
    val expireTime: Long = 0,
    /**
     * 商品sku的编号
     */
    @SerializedName(value = "product_id")
    val productId: String = "",
    /**
     * 商品sku的分组
     */
    @SerializedName(value = "group_id")
    val groupId: String? = "",
    /**
     * 订阅计划标识
     */
    @SerializedName(value = "plan_id")
    val planId: String = "",
    /**
     * 档位标识
     */
    @SerializedName(value = "gear_id")
    val gearId: String = "",

    /**
     * 周期
     */
    @SerializedName(value = "cycle")
    val cycle: Int? = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(sourceDay)
            writeInt(giftDay)
            writeLong(expireTime)
            writeString(productId)
            // groupId is the only nullable string here, so the creator reads it without an
            // assertion while the other three strings use !!.
            writeString(groupId)
            writeString(planId)
            writeString(gearId)
            // 先写入是否存在的标记，再写入值
            if (cycle == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(cycle)
            }
        }
    }

    class PvSkuInfoBeanCreator : Parcelable.Creator<PvSkuInfoBean> {
        override fun createFromParcel(parcel: Parcel): PvSkuInfoBean {
            return with(parcel) {
                // A cycle of 3 was written as 1 then 3, so the flag read returns 1 and the second
                // readInt yields 3. A null cycle wrote only 0, so no value is read and cycle stays
                // null.
                PvSkuInfoBean(
                    sourceDay = readInt(),
                    giftDay = readInt(),
                    expireTime = readLong(),
                    productId = readString()!!,
                    groupId = readString(),
                    planId = readString()!!,
                    gearId = readString()!!,
                    cycle = if (readInt() == 0) null else readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<PvSkuInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PvSkuInfoBean> = PvSkuInfoBeanCreator()
    }
}
