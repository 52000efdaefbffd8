/*
 * Judges cached VipInfo timing: ensureClock checks that uptime and wall clock moved together since
 * the last update, estimateNowMillis applies the stored server skew only when that check passes,
 * and isStalled compares expireTime with the result.
 */
package app.account

import android.os.SystemClock
import kotlin.math.abs

/**
 * VIP 时钟一致性检测。
 */
fun VipInfo.ensureClock(): Boolean {
    // 检测 updateClock 是否未来时间（不可能值）
    if (updateClock > SystemClock.elapsedRealtime()) return false
    val elapsedDelta = SystemClock.elapsedRealtime() - updateClock
    val wallDelta = System.currentTimeMillis() - updateTimeMillis
    return abs(elapsedDelta - wallDelta) <= 60_000L
}

fun VipInfo.isStalled(): Boolean {
    if (vipStatus != 1 || expireTime <= 0L) return false
    val estimated = estimateNowMillis()
    return expireTime > estimated  // status 为 1 且过期时间晚于估算的当前时间
}

fun VipInfo.estimateNowMillis(): Long {
    // 同一 VipInfo 实例里同时包含远端时间（updateRemoteTimeMillis）和本机时间（updateTimeMillis），
    // 用两者的差值校正当前时间
    return if (ensureClock() && updateRemoteTimeMillis > 0L) {
        // E.g. local 1000 and remote 400 give skew 600, so the estimate is the wall clock minus
        // 600 ms.
        val skew = updateTimeMillis - updateRemoteTimeMillis
        System.currentTimeMillis() - skew
    } else {
        System.currentTimeMillis()
    }
}
