/*
 * Persists operation data in one named key-value store: the operation config as Gson JSON, the
 * last exposure for each resource type and position, and daily exposure counts keyed by task, date
 * and account. recordExpose is the write path: it stores a timestamp string, then bumps today's
 * counter. getExposeCount and getTimestampInfo read these back, and they return 0 or (-1, "", "")
 * when the account, the date or the stored value is missing or unreadable. Counters are scoped to
 * the current account and today's date, so each new day starts at zero, and clearStaleExposes
 * deletes keys left from earlier days.
 */
package operation.manager

import android.content.SharedPreferences
import app.DateUtil
import app.DebugConfig
import app.cache.MmkvStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.operation.api.bean.PvOperationResult

object OperationTaskStore : MmkvStore() {

    private const val STORE_NAME = "operation_task_store"
    private const val TAG = "operation_manager_KVStorage"

    // 用于缓存操作配置，会持久化存储
    private const val KEY_OPERATION_CONFIG = "key_operation_config"


    // 基于taskId、account_name 和 日期存储对应的曝光次数
    private const val KEY_EXPOSE_COUNT = "expose_count_"
    private const val TIMESTAMP_PREFIX = "key_ts_"

    /**
     * This is opened once when the object loads, while writes go through edit, which opens a fresh
     * editor on the same store name.
     */
    private val prefs: SharedPreferences = openPreferences(STORE_NAME)

    // ---------------- 私有函数 ----------------

    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = openEditor(STORE_NAME)
        editor.block()
        applyEditor(editor)
    }

    /**
     * Any failure from requireAccount yields an empty name, and the counter methods treat that as
     * no account and return 0.
     */
    private fun getAccountName(): String = try {
        requireAccount().name
    } catch (e: Throwable) {
        if (DebugConfig.isDebug) {
            PvLOG.logError(TAG, "获取账号名称失败")
        }
        ""
    }

    private fun getDisplayPrefix(resType: Int, pos: String): String = when (resType) {
        1 -> "dialog_$pos ："
        2 -> "开屏曝光:"
        3 -> "floating_$pos ："
        else -> ""
    }

    /**
     * The key has the form expose_count_<taskId>_<date>_<account>, using the date string from
     * DateUtil.today().
     */
    private fun buildExposeKey(taskId: String, date: String, account: String) =
        "${KEY_EXPOSE_COUNT}${taskId}_${date}_$account"

    private fun buildTaskKey(resType: Int, pos: String) =
        "$TIMESTAMP_PREFIX${resType}_${pos}"

    /**
     * This reads the current count, adds one and writes it back, so a stored 2 becomes 3. It
     * returns the new count, or 0 when the account is empty or the read or write throws.
     */
    private fun incrementExposeCount(taskId: String): Int {
        val account = getAccountName().takeIf(String::isNotEmpty) ?: run {
            if (DebugConfig.isDebug) {
                PvLOG.logWarn(TAG, "增加${taskId}曝光次数失败，账号名为空")
            }
            return 0
        }
        return try {
            // The !! turns a null date into an exception, which the catch maps to 0.
            val todayStr = DateUtil.today()!!
            val key = buildExposeKey(taskId, todayStr, account)
            val count = prefs.getInt(key, 0) + 1
            edit { putInt(key, count) }
            count
        } catch (e: Throwable) {
            0
        }.also {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(TAG, "[账号:${account}] 增加taskId = $taskId 在${DateUtil.today()}曝光次数：-> ${it}")
            }
        }
    }

    private fun readExposeCount(key: String, defaultValue: Int): Int =
        openPreferences(STORE_NAME).getInt(key, defaultValue)

    // ---------------- 公共 API ----------------

    /** 清理不是今天的曝光记录 */
    fun clearStaleExposes() {
        val keys = getKeys(STORE_NAME)
        val map = mutableMapOf<String, Int>()
        keys?.forEach { k ->
            map[k!!] = readExposeCount(k, 0)
        }

        val today = DateUtil.today()
        // A key survives only if it contains today's date string, so counts from every other day,
        // for every account, are removed in one edit.
        val expredKeys = map.keys.filter { it.startsWith("expose_count") && !it.contains(today!!) }
        edit {
            expredKeys.forEach { remove(it) }
        }
    }

    /** 获取 taskId 的曝光次数 */
    fun getExposeCount(taskId: String): Int {
        val account = getAccountName().takeIf(String::isNotEmpty) ?: run {
            if (DebugConfig.isDebug) {
                PvLOG.logWarn(TAG, "获取 $taskId 曝光次数失败，账号名为空")
            }
            return 0
        }
        return try {
            val todayStr = DateUtil.today()!!
            prefs.getInt(buildExposeKey(taskId, todayStr, account), 0)
        } catch (e: Throwable) {
            0
        }.also {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(TAG, "[账号:${account}]获取 $taskId 在${DateUtil.today()}曝光次数： -> ${it}")
            }
        }
    }

    /**
     * The stored value has the form time_taskId_playId, and splitting on "_" gives the time as a
     * Long, the taskId and an optional playId, so "1700_t1_p9" becomes (1700, "t1", "p9"). Fewer
     * than two parts, a non-numeric time or any thrown error gives (-1, "", "").
     */
    fun getTimestampInfo(resType: Int, pos: String): Triple<Long, String, String> = try {
        val raw = prefs.getString(buildTaskKey(resType, pos), "")
        if (raw.isNullOrEmpty()) Triple(-1L, "", "")
        else raw.split("_").let { parts ->
            if (parts.size >= 2) Triple(parts[0].toLong(), parts[1], parts.getOrElse(2) { "" })
            else Triple(-1L, "", "")
        }
    } catch (_: Throwable) {
        Triple(-1L, "", "")
    }

    fun setOperationConfig(value: PvOperationResult?) {
        edit {
            putString(KEY_OPERATION_CONFIG, Gson().toJson(value))
        }
    }

    fun getOperationConfig(): PvOperationResult? {
        val type = object : TypeToken<PvOperationResult>() {}.type
        // An absent key reads as an empty string, and Gson returns null for empty input, so the
        // result is null when no config was saved.
        return Gson().fromJson(prefs.getString(KEY_OPERATION_CONFIG, "") ?: "", type)
    }

    /** 记录一次曝光（包含时间更新 + 曝光次数 +1） */
    fun recordExpose(resType: Int, pos: String, taskId: String, playId: String) {
        edit {
            val formattedTime =
                "${System.currentTimeMillis()}_${taskId}_$playId"
            // The timestamp is applied in its own edit before incrementExposeCount applies a
            // second one, so the time and the count are two separate writes.
            putString(buildTaskKey(resType, pos), formattedTime)
            if (DebugConfig.isDebug) {
                PvLOG.logWarn(
                    TAG,
                    "更新时间戳：${getDisplayPrefix(resType, pos)}: $formattedTime ,具体的时间：${DateUtil.formatDateTime(System.currentTimeMillis())}"
                )
            }
        }
        incrementExposeCount(taskId)
    }
}
