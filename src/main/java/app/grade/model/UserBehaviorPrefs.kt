/*
 * Tracks per-account daily counts of collects and top-ups, plus the times of the last
 * review-prompt click and show, in the "usr_behavior_kv" store. Counts are keyed by account name
 * and reset on their own when the stored date is no longer today. With a null or empty name,
 * increments do nothing and reads return 0.
 */
package app.grade.model

import android.content.SharedPreferences
import app.DateUtil
import app.cache.MmkvStore
import com.torbedor.read.welriria.account.api.requireAccount

object UserBehaviorPrefs : MmkvStore() {

    /**
     * Opened once when the object initializes and reused for all reads; every write opens a new
     * editor through editPrefs.
     */
    private val prefs = openPreferences("usr_behavior_kv")


    private fun editPrefs(
        func: (SharedPreferences.Editor) -> Unit
    ) {
        val editor = openEditor("usr_behavior_kv")
        func(editor)
        applyEditor(editor)
    }

    // 存储格式为 "日期_次数"，日期不是今天时按 0 计
    private fun getDailyCount(key: String): Int {
        // runCatching turns a bad count into 0 instead of throwing. For example, "<today>_x" fails
        // toInt and gives 0, and a value with an extra underscore splits into three parts and also
        // gives 0.
        return kotlin.runCatching {
            val value = prefs.getString(key, "")
            val parts = value?.split("_") ?: emptyList()
            if (!value.isNullOrEmpty() && parts.size == 2 && parts[0] == DateUtil.today()) {
                parts[1].toInt()
            } else {
                0
            }
        }.getOrNull() ?: 0
    }

    private fun putClickReviewTime(editor: SharedPreferences.Editor) {
        editor.putLong("key_latest_click_review_time", System.currentTimeMillis())
    }

    private fun putShowReviewTime(editor: SharedPreferences.Editor) {
        editor.putLong("key_latest_show_review_time", System.currentTimeMillis())
    }

    private fun incrementDailyCount(key: String) {
        editPrefs {
            putIncrementedCount(key, it)
        }
    }

    private fun putIncrementedCount(key: String, editor: SharedPreferences.Editor) {
        // Reads the current count before writing. The first increment of a day stores today's date
        // with 1, and a value with an old date restarts at 1 rather than adding to its old count.
        editor.putString(key, "${DateUtil.today()}_${getDailyCount(key) + 1}")
    }

    fun incrementCollectCount() {
        val name = requireAccount().name
        if (name.isNullOrEmpty()) {
            return
        }
        incrementDailyCount("key_today_collect_count_$name")
    }

    fun incrementTopUpCount() {
        val name = requireAccount().name
        if (name.isNullOrEmpty()) {
            return
        }
        incrementDailyCount("key_today_top_up_count_$name")
    }

    fun getLatestClickReviewTime(): Long {
        return prefs.getLong("key_latest_click_review_time", 0L)
    }

    fun getLatestShowReviewTime(): Long {
        return prefs.getLong("key_latest_show_review_time", 0L)
    }

    fun getCollectCount(): Int {
        val name = requireAccount().name
        if (name.isNullOrEmpty()) {
            return 0
        }
        return getDailyCount("key_today_collect_count_$name")
    }

    fun getTopUpCount(): Int {
        val name = requireAccount().name
        if (name.isNullOrEmpty()) {
            return 0
        }
        return getDailyCount("key_today_top_up_count_$name")
    }

    fun recordReviewClick() {
        editPrefs {
            putClickReviewTime(it)
        }
    }

    fun recordReviewShow() {
        editPrefs {
            putShowReviewTime(it)
        }
    }

}
