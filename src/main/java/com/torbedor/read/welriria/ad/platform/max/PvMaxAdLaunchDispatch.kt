/*
 * Loads the cold-launch ad at most once per process, and stops asking on later launches once one
 * load has succeeded, using a flag persisted in KeyValueStore. startLoadLaunchAd fetches the
 * COLD_LAUNCH scene from AdProvider.provider and returns early if that scene is null or isLoaded()
 * reports false. Otherwise it starts an IO coroutine that calls load() and suspends until onReady
 * or onError resumes it. The launchAdReady flag ends the retry loop and can also be read by other
 * code.
 */
package com.torbedor.read.welriria.ad.platform.max

import prireno.AdProvider
import prireno.EmptyAdCallback
import app.cache.MmkvStore
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ad.PvAdScene
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import storage.KeyValueStore

object PvMaxAdLaunchDispatch : MmkvStore() {
    /**
     * This flag is set before the scene check and the coroutine. A second call in the same process
     * therefore returns at once, whether the first call is still loading, has finished, or was
     * skipped.
     */
    private var launchStarted = false
    var launchAdReady = false

    fun startLoadLaunchAd() {
        if (launchStarted) return
        if (KeyValueStore.getInstance().getBoolean("key_max_requested", false)) return
        launchStarted = true
        PvLOG.logDebug("idrama_ad_max", "【max冷启动广告】任务启动")
        val launchAd = AdProvider.provider?.createAdScene(PvAdScene.COLD_LAUNCH)
        if (launchAd == null || !launchAd.isLoaded()) {
            PvLOG.logDebug("idrama_ad_max", "【max冷启动广告】没有冷起策略，跳过")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Up to 6 attempts, waiting 3 minutes before each retry
            repeat(6) { index ->
                if (launchAdReady) return@launch
                if (index > 0) {
                    PvLOG.logWarn(
                        "idrama_ad_max",
                        "【max冷启动广告】第$index 次重试，3分钟后请求"
                    )
                    // The delay is 180000 ms, which is 3 minutes. Attempts start at about 0, 3, 6,
                    // 9, 12 and 15 minutes, so the sixth attempt is the last.
                    delay(180000L)
                }
                val success = suspendCancellableCoroutine<Boolean> { cont ->
                    launchAd.addListener(object : EmptyAdCallback(null) {
                        override fun onReady() {
                            super.onReady()
                            // The isActive check stops a second resume if the listener fires
                            // again. Resuming an already resumed continuation throws.
                            if (cont.isActive) cont.resume(true)
                        }


                        override fun onError(code: Int, msg: String, trackParams: JSONObject) {
                            if (index == 3) {
                                PvLOG.logError("idrama_ad_max", "【max冷启动广告】3次重试都失败，不再请求")
                            } else {
                                PvLOG.logError("idrama_ad_max", "【max冷启动广告】请求失败，继续重试")
                            }
                            if (cont.isActive) cont.resume(false)
                        }
                    })
                    launchAd.load()
                }
                if (success) {
                    // The ready state is kept in memory, and the flag written below makes later
                    // launches skip the whole request.
                    launchAdReady = true
                    PvLOG.logDebug("idrama_ad_max", "【max冷启动广告】请求成功")
                    KeyValueStore.getInstance().putBoolean("key_max_requested", true)
                    return@launch
                }
            }
        }
    }

}
