/*
 * Implements AdProvider mostly by delegation: scene creation, load strategy, account changes and
 * the gift-task launcher go to PvAdAgent, and the load result comes from PvAdLifeCycleManager. The
 * task-report and reward calls run on new IO coroutines through PvAdRepo. Two JSON parsers turn
 * each response into a callback result, and any failure maps to a fixed failure result. release()
 * waits until the main thread is idle, initializes the MAX SDK, and then starts the cold-launch ad
 * through PvMaxAdLaunchDispatch once the SDK reports it is ready.
 */
package com.torbedor.read.welriria.ad.provider

import prireno.AdCallback
import prireno.AdProvider
import prireno.AdScene
import prireno.GiftTaskLauncher
import android.os.Looper
import app.AppLaunchInfo
import app.cache.MmkvStore
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ad.PvAdLifeCycleManager
import com.torbedor.read.welriria.ad.PvAdRepo
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.platform.max.PvMaxAdLaunchDispatch
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.union.PvAdSdkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 广告组件实现
 */
@Route(path = "/main/common_ad/AdProvider")
@Module("common_ad")
class PvAdProviderImpl : MmkvStore(), AdProvider {

    // 解析服务端返回的状态码是否成功（0 代表成功）
    private fun isStatusOk(res: String?): Boolean {
        // Null or blank responses count as failure without parsing; other malformed text also
        // counts as failure.
        if (res.isNullOrBlank()) return false
        // For example, {"status":0} gives true. Both {"status":1} and a missing status (which
        // defaults to -1) give false. Text that is not a JSON object makes the constructor throw,
        // and runCatching turns that into false.
        return runCatching { JSONObject(res).optInt("status", -1) == 0 }.getOrDefault(false)
    }

    // 解析奖励接口返回，提取 success 与 reward_amount
    private fun parseRewardPair(res: String?): Pair<Boolean, Int>? {
        if (res.isNullOrBlank()) return null
        // Text that cannot be parsed yields null, and requestReward reports null as (false, 0).
        val json = runCatching { JSONObject(res) }.getOrNull() ?: return null
        val success = json.optBoolean("success", false)
        // For example, {"success":true} with no reward_amount gives (true, 0).
        val rewardAmount = json.optInt("reward_amount", 0)
        return success to rewardAmount
    }

    // 执行任务上报关键动作并转发结果
    override fun executeAction(
        actionType: String,
        taskId: String,
        subTaskId: String,
        callback: AdProvider.LoadCallback
    ) {
        // The outer runCatching only covers a failure to launch the coroutine. A throw from
        // taskReport is caught by the inner runCatching, becomes a null response, and is reported
        // as -1.
        runCatching {
            CoroutineScope(Dispatchers.IO).launch {
                val res = runCatching { PvAdRepo().taskReport(actionType, taskId, subTaskId) }.getOrNull()
                if (isStatusOk(res)) {
                    // The callback is invoked on the IO dispatcher thread, not on the main thread.
                    callback.onResult(0, "")
                } else {
                    callback.onResult(-1, "report fail")
                }
            }
        }.onFailure {
            callback.onResult(-1, "report fail")
        }
    }

    // 广告位标识变化后通知
    override fun onTagChanged(old: String?, newTag: String?) {
        // When both tags are equal, including when both are null, no account-change notification
        // is sent.
        if (old != newTag) PvAdAgent.onAccountChanged(old, newTag)
    }

    /**
     * Returns the current countdownRound value each time it is called; nothing is cached here.
     */
    override fun getLoadResult() = PvAdLifeCycleManager.countdownRound

    override fun getGiftTaskLauncher(): GiftTaskLauncher = PvAdAgent.tapjoyAd

    // 初始化触发冷启动广告
    override fun release() {
        GlobalScope.launch(Dispatchers.Main) {
            // The idle handler postpones SDK initialization until the main queue has no pending
            // work. Returning false removes the handler, so it runs only once.
            Looper.myQueue().addIdleHandler {
                PvAdSdkManager.initMax(AppLaunchInfo.getApplication())
                val launchTask = {
                    PvMaxAdLaunchDispatch.startLoadLaunchAd()
                }
                if (PvAdSdkManager.isMaxInitialized()) {
                    launchTask()
                } else {
                    // If the SDK is not ready yet, the launch task is queued to run after
                    // initialization. The guard inside startLoadLaunchAd still limits it to one
                    // start per process.
                    PvAdSdkManager.addInitAction(launchTask)
                }
                false
            }
        }
    }

    // 上报奖励回调
    override fun requestReward(id: String, callback: AdProvider.RewardCallback) {
        runCatching {
            CoroutineScope(Dispatchers.IO).launch {
                // A throw from adReward is caught here and becomes a null response.
                // parseRewardPair maps null to no pair, which is reported as (false, 0).
                val res = runCatching { PvAdRepo().adReward(id) }.getOrNull()
                val parsed = parseRewardPair(res)
                if (parsed != null) {
                    callback.onRewardResult(parsed.first, parsed.second)
                } else {
                    callback.onRewardResult(false, 0)
                }
            }
        }.onFailure {
            callback.onRewardResult(false, 0)
        }
    }

    // 设置广告是否加载本地资源
    override fun loadStrategy(isLoadLocal: Boolean) = PvAdAgent.loadStrategy(isLoadLocal)

    // 根据场景和参数创建具体广告对象
    override fun createAdScene(scene: PvAdScene, needGlobal: Boolean, callback: AdCallback?): AdScene = PvAdAgent.getOrCreateScene(scene, needGlobal, callback)
}
