/*
 * Gson model for remote coin, bonus and VIP data, with two conversions. One merges this data with
 * the current account into UserAccountState. The other builds a VipInfo that keeps a usable update
 * time.
 */
package app.user.session

import app.account.VipInfo
import app.net.http.getHttp
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.account.api.isLogin
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * expireTime, showExpire and timeMillis are private, so they are read only through the two
 * conversion methods.
 */
data class PvRemote(
    @SerializedName("coin_count")   val coinNum: Int   = 0,
    @SerializedName("bonus_count") val bonusNum: Int  = 0,
    @SerializedName("vip_status")  val vipStatus:  Int   = 0,
    @SerializedName("expire_time") private val expireTime: Long  = 0,
    @SerializedName("show_expire") private val showExpire:  Int   = 0,
    @SerializedName("time_millis") private val timeMillis:  Long  = 0
) {

    /**
     * The account's login flag, name, id and nickname come from requireAccount, and the counts and
     * VIP fields come from this object. Arguments are positional, so their order must match
     * UserAccountState's constructor. timeMillis is not passed.
     */
    fun toUserInfo(): UserAccountState {
        val userBean = requireAccount()
        return UserAccountState(
            userBean.isLogin,
            userBean.name,
            userBean.userId,
            userBean.nickname,
            coinNum, bonusNum, vipStatus, expireTime, showExpire
        )
    }

    /** 将远端 VIP 数据转换为 VipInfo，timeMillis 无效时使用网络层时间戳 */
    fun toEntity() = VipInfo(
        expireTime = expireTime,
        vipStatus     = vipStatus,
        updateRemoteTimeMillis = if (timeMillis > 0) timeMillis else getHttp().getTimestamp()
    )

}
