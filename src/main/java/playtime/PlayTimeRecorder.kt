/*
 * Keeps per-account play time in CommonPrefs as a today counter and a total counter, each keyed by
 * a constant prefix plus the account name. addReadTime first resets today's counter when the
 * stored clear stamp is not today, then adds the duration to both. startTiming and stopTiming hold
 * only an in-memory start time, and snapshot adds the time elapsed since then to both counters
 * without saving it.
 */
package playtime

import android.text.format.DateUtils
import app.grade.model.CommonPrefs
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.router.api.PvRouter
import app.request.ReadTimeBean

/**
 * 记录时长的公共工具类
 */
object PlayTimeRecorder {

    private const val TAG = "PlayRecord"

    /**
     * -1 means no live span; snapshot counts live time only while this is positive.
     */
    private var lastResumeTime = -1L

    fun addReadTime(duration: Long) {
        clearIfNotToday()
        // The reset must run first: if 5,000 ms is stored from yesterday, adding 2,000 now zeroes
        // it first and leaves 2,000.
        CommonPrefs.putLongPref(todayKey(), getTodayReadTime() + duration)
        addTotalReadTime(duration)
    }

    private fun clearIfNotToday() {
        // The stamp is kept per account; until an account has its own, the shared stamp stored by
        // earlier versions is read. A stored 0, meaning never cleared, is not today, so it resets.
        val lastClearTime = CommonPrefs.getLongPref(lastClearTimeKey(), CommonPrefs.getLongPref(LAST_CLEAR_TIME, 0))
        if (!DateUtils.isToday(lastClearTime)) {
            //更新时间
            CommonPrefs.putLongPref(lastClearTimeKey(), System.currentTimeMillis())
            //不是同一天了，清空数据
            try {
                val account = PvRouter
                    .getInstance()
                    .getProvider("/main/account/account/") as PvIAccount
                // The new stamp is already written, so if this reset fails it is only logged and
                // is not tried again that day.
                CommonPrefs.putLongPref(TODAY_READ_TIME + account.name, 0)
                PvLOG.logDebug(TAG, "不是同一天了，清空数据")
            } catch (e: Throwable) {
                PvLOG.logThrowable(e)
            }
        }
    }

    /**
     * 日期修改时，清空数据
     */
    private const val LAST_CLEAR_TIME = "player_clear_time"
    private fun lastClearTimeKey(): String {
        return LAST_CLEAR_TIME + requireAccount().name
    }

    /**
     * 今日阅读时长
     */
    private const val TODAY_READ_TIME = "player_today_read_time"
    private fun todayKey(): String {
        return TODAY_READ_TIME + requireAccount().name
    }

    private fun getTodayReadTime(): Long {
        val todayReadTime = CommonPrefs.getLongPref(todayKey(), 0)
        return todayReadTime
    }

    /**
     * 总共阅读时长
     */
    private const val TOTAL_READ_TIME = "player_total_read_time"
    private fun totalKey(): String {
        return TOTAL_READ_TIME + requireAccount().name
    }

    private fun getTotalReadTime(): Long {
        val totalReadTime = CommonPrefs.getLongPref(totalKey(), 0)
        return totalReadTime
    }

    /**
     * The day check never resets the total; it only grows by each added duration.
     */
    private fun addTotalReadTime(duration: Long) {
        CommonPrefs.putLongPref(totalKey(), getTotalReadTime() + duration)
    }

    /**
     * 外部拿到总阅读时长，和今日阅读时长
     */
    fun snapshot(): ReadTimeBean {
        // Example: timing started at 10,000 ms and it is now 13,500 ms, so 3,500 is added to both
        // stored counters in the result.
        var temp = if (lastResumeTime > 0) System.currentTimeMillis() - lastResumeTime else 0L
        clearIfNotToday()
        var res = ReadTimeBean(
            getTotalReadTime() + temp,
            getTodayReadTime() + temp,
            0
        )
        return res
    }

    fun stopTiming() {
        lastResumeTime = -1
    }

    fun startTiming() {
        lastResumeTime = System.currentTimeMillis()
    }
}
