/*
 * Keeps the welfare tab display configuration and the WelfareTabMode rule derived from it. On
 * first access the object reads cached JSON from MMKV and seeds ruleFlow with the rule parsed from
 * it. requestBenefitButtonConfig fetches fresh data on a background scope and hands it to
 * applyConfig. applyConfig persists the data first, then updates the in-memory copy, and emits to
 * ruleFlow only when the derived rule differs. An atomic flag allows only one fetch at a time.
 */
package com.torbedor.read.welriria.main.impl.config

import app.InstallSourceUtil
import app.cache.MmkvStore
import com.google.gson.Gson
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.impl.repo.PvTabDisplayRepo
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import welfare.WelfareTabMode
import welfare2.PvTabDisplayData

object PvBenefitTabConfigManager : MmkvStore() {

    private val gson = Gson()

    private const val MMKV_NAME = "benefit_button_config"
    private const val KEY_TAB_DISPLAY_DATA = "key_tab_display_data"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later requests.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Set while a config request is running, so duplicate requests are ignored
    private val requestInFlight = AtomicBoolean(false)

    @Volatile
    private var tabDisplayData: PvTabDisplayData? = null
    private val ruleFlow: MutableStateFlow<WelfareTabMode>

    /**
     * Runs once, on first use of the object. Missing or unparsable JSON leaves tabDisplayData
     * null, and the rule then comes from fromRule(null).
     */
    init {
        val mmkv = openPreferences(MMKV_NAME)
        val jsonString = mmkv.getString(KEY_TAB_DISPLAY_DATA, null)
        tabDisplayData = if (jsonString != null) {
            try {
                gson.fromJson(jsonString, PvTabDisplayData::class.java)
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("Tab_benefit_config", "解析 PvTabDisplayData 失败", e)
                null
            }
        } else {
            null
        }

        val ruleString = tabDisplayData?.welfareTabDisplayRule
        val rule = WelfareTabMode.fromRule(ruleString)
        ruleFlow = MutableStateFlow(rule)
        PvLOG.logDebug("Tab_benefit_config", "初始化读取福利Tab配置: data=$tabDisplayData, ruleString=$ruleString, rule=$rule")
    }

    /**
     * Rules are compared after conversion to WelfareTabMode. Two different rule strings that map
     * to the same mode therefore count as unchanged.
     */
    private fun applyConfig(data: PvTabDisplayData) {
        val oldData = tabDisplayData
        val oldRuleString = oldData?.welfareTabDisplayRule
        val newRuleString = data.welfareTabDisplayRule
        val oldRule = WelfareTabMode.fromRule(oldRuleString)
        val newRule = WelfareTabMode.fromRule(newRuleString)
        
        // Detailed logging happens only once the install source is resolved.
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("Tab_benefit_config", "收到新配置: old=$oldData, new=$data")
            PvLOG.logDebug("Tab_benefit_config", "规则字符串变化: $oldRuleString -> $newRuleString")
            PvLOG.logDebug("Tab_benefit_config", "规则对象变化: $oldRule -> $newRule")
        }

        // The data is written to MMKV before memory is updated. If serialization throws, the
        // method returns early, so the in-memory data, the cache and the flow all stay on the old
        // config.
        try {
            val json = gson.toJson(data)
            val mmkv = openEditor(MMKV_NAME)
            mmkv.putString(KEY_TAB_DISPLAY_DATA, json).apply()
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("Tab_benefit_config", "PvTabDisplayData 已缓存到 MMKV")
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("Tab_benefit_config", "序列化 PvTabDisplayData 失败", e)
            return
        }

        tabDisplayData = data
        // Only a changed mode is pushed, so collectors refresh only when the displayed rule really
        // differs.
        if (oldRule != newRule) {
            ruleFlow.value = newRule
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("Tab_benefit_config", "福利Tab规则变化，通知 PvUI 刷新")
            }
        } else {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("Tab_benefit_config", "福利Tab规则未变化: $newRule")
            }
        }
    }


    fun requestBenefitButtonConfig() {
        // Only the caller that flips the flag from false to true starts a fetch. Concurrent
        // callers return at once and are not queued.
        if (!requestInFlight.compareAndSet(false, true)) {
            PvLOG.logDebug("Tab_benefit_config", "福利按钮配置请求中，忽略重复请求")
            return
        }

        scope.launch {
            try {
                val repo = PvTabDisplayRepo()
                val response = repo.requestTabDisplay()
                // A null response leaves the cache, memory and flow untouched.
                if (response != null) {
                    applyConfig(response)
                    PvLOG.logDebug("Tab_benefit_config", "请求福利按钮配置成功: $response")
                } else {
                    PvLOG.logWarn("Tab_benefit_config", "接口返回 null，不更新配置")
                }
            } catch (e: Exception) {
                PvLOG.logError("Tab_benefit_config", "请求福利按钮配置失败: ${e.message}")
            } finally {
                // The flag is cleared after success, a null response or an exception alike, so a
                // later call can retry.
                requestInFlight.set(false)
            }
        }
    }

    /**
     * Exposes a read-only view, so only applyConfig can change the rule.
     */
    fun getRuleFlow(): StateFlow<WelfareTabMode> = ruleFlow.asStateFlow()
}
