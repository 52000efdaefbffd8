package app.account

import android.os.SystemClock

/**
 * VIP 信息数据类
 *
 * @property expireTime VIP 到期时间戳
 * @property vipStatus VIP 当前状态
 * @property updateRemoteTimeMillis 远程更新时间戳
 * @property updateClock 本地更新时钟
 * @property updateTimeMillis 本地更新时间戳
 */
data class VipInfo(
    val expireTime: Long,
    val vipStatus: Int,
    val updateRemoteTimeMillis: Long,
    val updateClock: Long = SystemClock.elapsedRealtime(),
    val updateTimeMillis: Long = System.currentTimeMillis()
) {
    /**
     * updateClock comes from elapsedRealtime, which ignores wall-clock changes but restarts at
     * boot. updateTimeMillis is wall-clock time. Both default to the moment of construction.
     */
    override fun toString(): String {
        return "PvVipInfo(expireTime=$expireTime, vipStatus=$vipStatus, updateRemoteTimeMillis=$updateRemoteTimeMillis, " +
                "updateClock=$updateClock, updateTimeMillis=$updateTimeMillis)"
    }
}
