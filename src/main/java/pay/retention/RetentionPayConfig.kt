/*
 * Persists retention-payment state in the pay_config_kv store: offers serialized as Gson JSON per
 * account and position, countdown start stamps, daily exposure counters, a purchase timestamp and
 * the cashier UI type. Offers are read back through one shared key slot, and records lacking a
 * usable gear are dropped; the Valid readers also require the save time plus the gear countdown to
 * lie in the future. Countdown and exposure records are underscore-joined strings, keyed by
 * position and scene through the two key builders, and are checked against the current config id.
 * canShowRetentionPay combines the purchase countdown, the last purchase stamp and
 * ReturnUserPayConfig to decide whether the offer may show.
 */
package pay.retention

import app.DateUtil
import app.DebugConfig
import app.cache.MmkvStore
import android.content.SharedPreferences
import com.torbedor.read.welriria.billing.impl.third.PvThirdPayBaseManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo

/**
 * 支付配置本地缓存
 */
@Suppress("unused")
internal object RetentionPayConfig : MmkvStore() {
    private val prefs = openPreferences("pay_config_kv")

    /**
     * Runs the given edits on one editor and then applies it, so several puts in one block are
     * committed together.
     */
    private fun editPayConfig(block: SharedPreferences.Editor.() -> Unit) {
        with(openEditor("pay_config_kv")) {
            block()
            applyEditor(this)
        }
    }

    @JvmStatic
    fun clearAllConfig() = editPayConfig { clear() }

    private fun isVideoScene(scene: Int?): Boolean = scene == 5

    private fun isPlayOrderInsertRetain(position: String): Boolean = position == "play_orderinsert_retain"

    /**
     * Scene 5 gets a key carrying the scene number, while any other scene, including null, shares
     * a scene-less key; play_orderinsert_retain uses its own variant either way, e.g. that
     * position with scene 5 gives key_retention_pay_countdown_time_video_scene_5.
     */
    private fun buildCountDownKey(position: String, scene: Int?): String = when {
        isVideoScene(scene) -> if (isPlayOrderInsertRetain(position)) "key_retention_pay_countdown_time_video_scene_$scene" else "key_retention_pay_countdown_time_scene_$scene"
        else -> if (isPlayOrderInsertRetain(position)) "key_retention_pay_countdown_time_video" else "key_retention_pay_countdown_time"
    }

    /**
     * Same four-way choice as buildCountDownKey, applied to the daily exposure counter.
     */
    private fun buildExposeCountKey(position: String, scene: Int?): String = when {
        isVideoScene(scene) -> if (isPlayOrderInsertRetain(position)) "key_retention_pay_expose_count_video_scene_$scene" else "key_retention_pay_expose_count_scene_$scene"
        else -> if (isPlayOrderInsertRetain(position)) "key_retention_pay_expose_count_video" else "key_retention_pay_expose_count"
    }

    /**
     * Example: an offer saved at T with gear.countDown 300 stays valid until T + 300000 ms; a zero
     * save time or countdown always yields null.
     */
    fun getValidRetainPayInfo(position: String): PvNewRetainPayInfo? = getRetainPayInfo(position)?.takeIf { info ->
        val gear = info.gear
        gear != null && gear.countDown > 0 && info.saveSPTime > 0 && (info.saveSPTime + gear.countDown * 1000) > System.currentTimeMillis()
    }

    fun getRetainPayInfo(position: String): PvNewRetainPayInfo? {
        // Keys combine the current account name and the position; a blank value, as written by
        // saveRetainPayInfoAt(null, ...), counts as no record, and malformed JSON becomes null
        // through runCatching.
        return prefs.getString("key_pay_retain_dialog_data${requireAccount().name}${position}", null)?.takeIf { it.isNotBlank() }?.runCatching {
            GsonBuilder().create().fromJson(this, PvNewRetainPayInfo::class.java)?.takeIf { info -> info.gear != null }
        }?.getOrNull()
    }

    /**
     * Stamps saveSPTime only while it is still 0, so re-saving an already stamped offer keeps its
     * countdown running from the first save; the same JSON goes to the PAYPAGE, PLAYER and HOME
     * positions in one apply.
     */
    fun saveRetainPayInfo(data: PvNewRetainPayInfo?) {
        data?.let {
            it.takeIf { data -> data.saveSPTime == 0L }?.let { model -> model.saveSPTime = System.currentTimeMillis() }
            it.event_scene = 4
            editPayConfig {
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_PAYPAGE", Gson().toJson(it))
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_PLAYER", Gson().toJson(it))
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_HOME", Gson().toJson(it))
            }
        }
    }

    /**
     * Writes one position only and leaves event_scene untouched; a null offer stores an empty
     * string, which the readers treat as absent.
     */
    fun saveRetainPayInfoAt(data: PvNewRetainPayInfo?, position: String) = data?.let {
        it.takeIf { data -> data.saveSPTime == 0L }?.let { model -> model.saveSPTime = System.currentTimeMillis() }
        editPayConfig { putString("key_pay_retain_dialog_data${requireAccount().name}${position}", Gson().toJson(it)) }
    } ?: run {
        editPayConfig { putString("key_pay_retain_dialog_data${requireAccount().name}${position}", "") }
    }

    /**
     * Reads the same key slot as getValidRetainPayInfo but as PvRetentionPayData, counting
     * gear.countTime seconds from saveSPTime.
     */
    fun getValidRetentionPayData(position: String): PvRetentionPayData? = getRetentionPayData(position)?.takeIf { data ->
        val gear = data.gear
        gear != null && gear.countTime > 0 && data.saveSPTime > 0 && (data.saveSPTime + gear.countTime * 1000) > System.currentTimeMillis()
    }

    fun getRetentionPayData(position: String): PvRetentionPayData? {
        return prefs.getString("key_pay_retain_dialog_data${requireAccount().name}${position}", null)?.takeIf { it.isNotBlank() }?.runCatching {
            // Records whose gear is null or has rechargeType 0 are treated as absent.
            GsonBuilder().create().fromJson(this, PvRetentionPayData::class.java)?.takeIf { data -> data.gear.let { gear -> gear != null && gear.rechargeType != 0 } }
        }?.getOrNull()
    }

    fun saveRetentionPayData(data: PvRetentionPayData?) {
        data?.let {
            it.takeIf { data -> data.saveSPTime == 0L }?.let { model -> model.saveSPTime = System.currentTimeMillis() }
            it.event_scene = 4
            editPayConfig {
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_PAYPAGE", Gson().toJson(it))
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_PLAYER", Gson().toJson(it))
                putString("key_pay_retain_dialog_data${requireAccount().name}RETAIN_GEAR_POSITION_HOME", Gson().toJson(it))
            }
        }
    }

    fun saveRetentionPayDataAt(data: PvRetentionPayData?, position: String) = data?.let {
        it.takeIf { data -> data.saveSPTime == 0L }?.let { model -> model.saveSPTime = System.currentTimeMillis() }
        editPayConfig { putString("key_pay_retain_dialog_data${requireAccount().name}${position}", Gson().toJson(it)) }
    } ?: run {
        editPayConfig { putString("key_pay_retain_dialog_data${requireAccount().name}${position}", "") }
    }

    /** 剩余倒计时（秒），记录格式为 "保存时间_配置id" */
    fun getRetentionPayCountDownTime(position: String, configId: String, configTotalTime: Long, scene: Int?): Long {
        val key = buildCountDownKey(position, scene)
        val value = prefs.getString(key, "").orEmpty()
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_config", "getRetentionPayCountDownTime：$key,结果：$value")
        }
        // With no record, the full configured time is returned, floored at 0 by coerceAtLeast.
        if (value.isEmpty()) return 0L.coerceAtLeast(configTotalTime)
        return runCatching {
            val split = value.split("_")
            // A record for another config id restarts at the full time; a config id containing an
            // underscore splits into more than two parts and never matches.
            if (split.size == 2 && split[1] == configId) {
                val savedTime = split[0].toLongOrNull()
                if (savedTime != null) {
                    // Example: a total of 600 s saved 130500 ms ago gives 600 - 130 = 470; once
                    // the elapsed time reaches the total, the full time is returned again rather
                    // than 0.
                    val remain = configTotalTime - (System.currentTimeMillis() - savedTime) / 1000L
                    if (remain <= 0L) 0L.coerceAtLeast(configTotalTime) else remain
                } else {
                    0L.coerceAtLeast(configTotalTime)
                }
            } else {
                0L.coerceAtLeast(configTotalTime)
            }
        }.getOrNull() ?: 0L.coerceAtLeast(configTotalTime)
    }

    /**
     * Stamps the current time with the config id, restarting the countdown that
     * getRetentionPayCountDownTime reports for this position and scene.
     */
    fun saveRetentionPayCountDownTime(position: String, configId: String, scene: Int?) {
        val key = buildCountDownKey(position, scene)
        val value = "${System.currentTimeMillis()}_$configId"
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_config", "保存：$key,结果：$value")
        }
        editPayConfig { putString(key, value) }
    }

    /** 剩余倒计时（秒），从 key_retention_purchase 记录的时间算起 */
    fun getRetentionPurchaseCountDownTime(configTotalTime: Long): Long {
        val value = prefs.getString("key_retention_purchase", "").orEmpty()
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_config", "getRetentionPayCountDownTime：key_retention_purchase,结果：$value")
        }
        if (value.isEmpty()) return 0L.coerceAtLeast(configTotalTime)
        // Same arithmetic as the position countdown, but without a config id, so the stored value
        // is only a millisecond timestamp.
        return runCatching {
            val savedTime = value.toLongOrNull()
            if (savedTime != null) {
                val remain = configTotalTime - (System.currentTimeMillis() - savedTime) / 1000L
                if (remain <= 0L) 0L.coerceAtLeast(configTotalTime) else remain
            } else {
                0L.coerceAtLeast(configTotalTime)
            }
        }.getOrNull() ?: 0L.coerceAtLeast(configTotalTime)
    }

    /**
     * Starts the purchase countdown that canShowRetentionPay checks.
     */
    fun saveRetentionPurchaseTime() {
        val value = System.currentTimeMillis().toString()
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_config", "保存：key_retention_purchase,结果：$value")
        }
        editPayConfig { putString("key_retention_purchase", value) }
    }

    fun canShowRetentionPay(configTotalTime: Long?): Boolean {
        if (PvThirdPayBaseManager.isInProcess()) return false
        // A running purchase countdown returns less than the full time and blocks the offer; e.g.
        // a total of 600 saved 100 s ago gives 500.
        if (configTotalTime != null && getRetentionPurchaseCountDownTime(configTotalTime) != configTotalTime) return false
        // 距上次挽留购买不足 24 小时
        if (System.currentTimeMillis() - lastRetentionPurchaseTime < 86400000L) return false
        // The offer is also held back while the returning-user offer has an unexpired end time.
        if (!ReturnUserPayConfig.isReturnUsrPayExpired()) return false
        return true
    }

    fun isOldCashier(): Boolean = getCashierUiType() == "old_cashier"

    fun saveCashierUiType(uiType: String) = editPayConfig { putString("key_cashier_ui_type", uiType) }

    /**
     * With no stored value the old cashier is assumed, so isOldCashier is true by default.
     */
    fun getCashierUiType(): String = prefs.getString("key_cashier_ui_type", "old_cashier").orEmpty()

    /** 当天该配置的曝光次数，记录格式为 "日期_配置id_次数" */
    fun getExposeCount(position: String, configId: String, scene: Int?): Int {
        return prefs.getString(buildExposeCountKey(position, scene), "").orEmpty().runCatching {
            if (isNotEmpty()) {
                val split = split("_")
                // The count only carries over when both the date from DateUtil.today() and the
                // config id match, so a new day or a different config starts again from 0.
                if (split.size == 3 && configId == split[1] && DateUtil.today() == split[0]) split[2].toIntOrNull() ?: 0 else 0
            } else 0
        }.getOrNull() ?: 0
    }

    fun increaseExposeCount(position: String, configId: String, scene: Int?) {
        // Storing count + 1 with today's date replaces any record for an older day or another
        // config id; e.g. a stored count of 2 becomes 3.
        val count = getExposeCount(position, configId, scene)
        val key = buildExposeCountKey(position, scene)
        val value = "${DateUtil.today()}_${configId}_${count + 1}"
        editPayConfig { putString(key, value) }
    }

    fun clearLastRetentionPurchaseTime() = editPayConfig { putLong("key_last_retention_purchase_time${requireAccount().name}", System.currentTimeMillis()) }

    /**
     * Per-account millisecond stamp, 0 when never written, checked against a 24-hour window in
     * canShowRetentionPay.
     */
    val lastRetentionPurchaseTime: Long
        get() = prefs.getLong("key_last_retention_purchase_time${requireAccount().name}", 0)
}
