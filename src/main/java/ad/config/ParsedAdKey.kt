/*
 * Holds one parsed ad-key record and writes it back as underscore-joined text.
 * isActiveForCurrentUser is true only when the stored time falls on today and the stored user
 * matches the signed-in account name.
 */
package ad.config

import app.DateUtil
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * 解析后的
 */
data class ParsedAdKey(
    private val time: Long,
    private val seconds: Int,
    private val round: Int,
    private val user: String,
    private val isFinish: Boolean
) {

    fun isActiveForCurrentUser(): Boolean {
        return DateUtil.isSameDay(System.currentTimeMillis(), time) && user == requireAccount().name
    }

    fun getRound(): Int {
        return round
    }

    fun getSeconds(): Int {
        return seconds
    }

    fun isFinished(): Boolean {
        return isFinish
    }

    /**
     * Fields join in declaration order, for example time 5, seconds 30, round 2, user u,
     * unfinished gives 5_30_2_u_false.
     */
    override fun toString(): String {
        return "$time" + "_" +
                "$seconds" + "_" +
                "$round" + "_" +
                user + "_" +
                isFinish.toString()
    }
}
