/*
 * Holds a user's login flag, profile fields and account counters as one immutable value.
 */
package app.user.session

data class UserAccountState(
    val isLogin: Boolean,
    val usr: String,
    val nick: String,
    val avatar: String,
    val coinNum: Int,
    val bonusNum: Int,
    val vipStatus: Int,
    val expireTime: Long,
    val showExpire: Int
) {
    /**
     * Prints the name PvUI instead of the class name.
     */
    override fun toString(): String {
        return "PvUI(isLogin=$isLogin, usr=$usr, nick=$nick, avatar=$avatar, coinNum=$coinNum, bonusNum=$bonusNum, vipStatus=$vipStatus, expireTime=$expireTime, showExpire=$showExpire)"
    }
}
