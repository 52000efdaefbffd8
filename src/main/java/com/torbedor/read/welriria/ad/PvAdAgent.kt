/*
 * Keeps the per-account ad strategy config and hands out ad scene proxies. loadStrategy either
 * reads the cached JSON into strategyConfig, or, on a background coroutine, waits for a real
 * foreground page, fetches the remote strategy through PvAdRepo, replaces strategyConfig and the
 * cache, and after the first successful non-empty fetch of the process releases the AdProvider two
 * seconds later. onAccountChanged starts a remote reload whenever the account id changes to a
 * non-blank value. getOrCreateScene reuses globally registered scenes or picks a proxy subclass by
 * scene group. register hooks PvAdLifeCycleManager to foreground and process lifecycle events, and
 * the other methods are typed reads and writes on the same store.
 */
package com.torbedor.read.welriria.ad

import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import app.ActivityStack
import app.ForegroundMonitor
import app.ad.splash.CountdownAdProxy
import app.ad.splash.H5FallbackAdProxy
import app.ad.splash.HomeInterstitialAdProxy
import app.ad.splash.SplashSceneProxy
import app.cache.MmkvStore
import app.host.HostAppProvider
import ad.config.AdConfigList
import ad.tapjoy.TapjoyAd
import prireno.AdCallback
import prireno.AdProvider
import prireno.AdScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every read and write here goes to the "ad_strategy_cfg" store. Strategy JSON is kept per account
 * under the account name plus the "_com.torbedor.read.welriria.drama.adstrategy.v2" suffix.
 */
object PvAdAgent : MmkvStore() {
    private val lifecycleManager: PvAdLifeCycleManager by lazy { PvAdLifeCycleManager }
    val tapjoyAd: TapjoyAd by lazy { TapjoyAd() }
    /**
     * Holds only scenes created with needGlobal true; since getOrCreateScene looks for a match
     * before adding, it adds at most one proxy per PvAdScene value.
     */
    private val globalScenes = mutableListOf<AdScene>()

    @Volatile
    var requesting = false
        private set

    //标识已经执行过一次延迟释放
    private var refreshScheduled = false

    //全局的策略配置
    var strategyConfig: AdConfigList? = null
        private set

    /**
     * 加载本次进程的缓存配置
     */
    private fun loadLocalStrategy() {
        // A blank account name returns early, leaving strategyConfig as it was.
        val userId = requireAccount().name
        if(userId.isBlank())return

        // loadCachedConfig yields null both when nothing is cached and when the JSON does not
        // parse, so either case clears the in-memory config.
        strategyConfig = loadCachedConfig(userId)
        PvLOG.logDebug("idrama_ad_cfg","加载本地缓存策略  i号:$userId")
        // The strategy list is only logged when the host reports a logged-in user.
        if (HostAppProvider.getHost().isLoggedIn) {
            //把本次进程的记录名单打印出来
            strategyConfig?.configList?.forEachIndexed { index, adConfig ->
                val i = index + 1
                PvLOG.logDebug("idrama_ad_cfg", "└── strategy $i")
                PvLOG.logDebug("idrama_ad_cfg", "  ├── scene:${adConfig.sceneName}")
                PvLOG.logDebug("idrama_ad_cfg", "  ├── placement:${adConfig.placement}")
                PvLOG.logDebug("idrama_ad_cfg", "  └── strategy:${adConfig.strategy}")
            }
        }
    }

    fun saveLong(key: String, value: Long) {
        openEditor("ad_strategy_cfg").putLong(key, value).apply()
    }

    /**
     * The lock covers only the local load or the coroutine launch; the launched body runs on
     * Dispatchers.Default after this method has returned.
     */
    @Synchronized
    fun loadStrategy(isLoadLocal: Boolean) {
        if (isLoadLocal) {
            loadLocalStrategy()
            return
        }
        /**
         * 加载最新策略
         */
        CoroutineScope(Dispatchers.Default).launch {
            val userId = requireAccount().name
            if(userId.isBlank())return@launch

            var canStartRefresh = false
            // Checks up to 10 times, 500 ms apart, so after about 5 seconds with no real page (or
            // only a notification-only activity) the coroutine quits without requesting.
            for (attempt in 0 until 10) {
                val activity = ActivityStack.getInstance().topActivity
                if (activity != null && !ActivityStack.getInstance().isNotificationOnlyActivity) {
                    PvLOG.logDebug("idrama_ad_cfg", "进程内有真实页面创建，请求策略接口")
                    canStartRefresh = true
                    break
                } else {
                    PvLOG.logDebug(
                        "idrama_ad_cfg",
                        "进程内没有页面，或者只有全屏意图，不请求广告策略接口，0.5秒后再检查一下"
                    )
                    delay(500) // 等 0.5 秒再检查
                }
            }
            if(!canStartRefresh) return@launch

            requesting = true
            // On failure the error is logged and both strategyConfig and the cache keep their
            // previous values.
            val result = PvAdRepo().getAdStrategyV2()
            val remoteConfig = result.getOrElse {
                Log.e("idrama_ad_cfg", "请求策略失败", it)
                // return@launch表示从协程中返回，而不是从方法中返回
                return@launch
            }
            PvLOG.logDebug("idrama_ad_cfg","网络请求成功，替换本地策略  i号:${requireAccount().name}")
            //连接成功但数据为空
            if (remoteConfig.configList.isNullOrEmpty()) {
                // A null or empty list clears memory and, through saveConfigJson(""), removes the
                // cached key, so the next local load also yields null.
                Log.e("idrama_ad_cfg", "请求策略接口成功但无数据,策略赋值为null")
                //本次内存清空
                strategyConfig = null
                //mmkv对应的存储清空
                saveConfigJson("")
                return@launch
            }
            strategyConfig = remoteConfig

            strategyConfig?.configList?.forEachIndexed { index, adConfig ->
                val i = index + 1
                Log.i("idrama_ad_cfg", "└── strategy $i")
                Log.i("idrama_ad_cfg", "  ├── scene:${adConfig.sceneName}")
                Log.i("idrama_ad_cfg", "  ├── placement:${adConfig.placement}")
                Log.i("idrama_ad_cfg", "  └── strategy:${adConfig.strategy}")
            }
            // Serialized with default Gson settings, matching the plain GsonBuilder().create()
            // used by loadCachedConfig to read it back.
            val gsonjson = Gson().toJson(strategyConfig)
            saveConfigJson(gsonjson)
            // The flag is set before the 2-second delay, so a second fetch that finishes during
            // the wait does not schedule another release.
            if (refreshScheduled) return@launch
            refreshScheduled = true

            delay(2000)
            AdProvider.provider?.release()
        }
    }

    //直接设置广告策略的json串
    fun saveConfigJson(json: String) {
        // Removing the key instead of storing "" makes loadCachedConfig return null without trying
        // to parse.
        if (json.isEmpty()) {
            openEditor("ad_strategy_cfg")
                .remove(requireAccount().name + "_com.torbedor.read.welriria.drama.adstrategy.v2").apply()
        } else {
            openEditor("ad_strategy_cfg")
                .putString(requireAccount().name + "_com.torbedor.read.welriria.drama.adstrategy.v2", json).apply()
        }
    }

    fun saveString(key: String, content: String) {
        openEditor("ad_strategy_cfg").putString(key, content).apply()
    }

     /**
      * Without this call PvAdLifeCycleManager receives neither foreground changes nor process
      * lifecycle events.
      */
     fun register() {
        ForegroundMonitor.getInstance().addListener(lifecycleManager)
         ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleManager)
    }


    // 获取或创建场景
    // true：设置为全局变量，会创建全路径唯一对象
    // falese:不会创建全路径唯一对象
    fun getOrCreateScene(scene: PvAdScene, needGlobal: Boolean, callback: AdCallback?): AdScene {
        // 尝试重用已存在的场景
        globalScenes.find { it.getScene() == scene }?.let {
            // A reused scene gets the new callback added as a further listener; callbacks from
            // earlier calls stay attached.
            callback?.let { l -> it.addListener(l) }
            return it
        }
        // 创建新的场景
        val newScene = when (scene) {
            // 只有这里针对特定场景创建特定子类
            // 福利兜底类场景
            PvAdScene.WELFARE_REWARD, PvAdScene.WELFARE_RELATED, PvAdScene.WELFARE_H5 ->
                H5FallbackAdProxy(scene, callback)

            PvAdScene.SPLASH_COLD, PvAdScene.SPLASH_HOT -> SplashSceneProxy(scene, callback)
            // 首页插屏类场景
            PvAdScene.HOME_INTERSTITIAL_COLD, PvAdScene.HOME_INTERSTITIAL_HOT ->
                HomeInterstitialAdProxy(scene, callback)

            PvAdScene.PLAYER_UNLOCK, PvAdScene.PLAYER_FREE_LIMIT ->
                CountdownAdProxy(scene, callback)

            // 其他场景使用基类
            else -> BaseAdSceneProxy(scene, callback)
        }

        // Without needGlobal the proxy is not recorded, so each such call builds a fresh instance
        // and later lookups never find it.
        if (needGlobal) {
            globalScenes.add(newScene)
        }

        return newScene
    }

    /**
     * Like the other read helpers, returns the given default when the key is absent in
     * "ad_strategy_cfg".
     */
    fun readBoolean(key: String, defaultBoolean: Boolean) : Boolean{
        return openPreferences("ad_strategy_cfg").getBoolean(key, defaultBoolean)
    }

    fun saveInt(key: String, value: Int) {
        openEditor("ad_strategy_cfg").putInt(key, value).apply()
    }

    fun readInt(key: String, defaultValue: Int) :Int{
        return openPreferences("ad_strategy_cfg").getInt(key, defaultValue)
    }

    fun saveBoolean(key: String, value: Boolean) {
        openEditor("ad_strategy_cfg").putBoolean(key,value).apply()
    }

    fun readLong(key: String, defaultValue: Long):Long {
        return openPreferences("ad_strategy_cfg").getLong(key, defaultValue)
    }

    fun loadCachedConfig(id: String) : AdConfigList?{
        // The key is the account id plus the fixed suffix, matching what saveConfigJson writes for
        // the current account.
        val json = openPreferences("ad_strategy_cfg").getString(id + "_com.torbedor.read.welriria.drama.adstrategy.v2", null) ?: return null
        // Any parse error is turned into null rather than thrown.
        return runCatching {
            GsonBuilder().create().fromJson(json, AdConfigList::class.java)
        }.getOrNull()
    }

    fun readString(key: String): String? {
        return openPreferences("ad_strategy_cfg").getString(key, null)
    }

    /**
     * Example: old "a", new "b" reloads the strategy and resets the countdown; old null, new "b"
     * only reloads; a null or blank new id does nothing.
     */
    fun onAccountChanged(old: String?, newId: String?) {
        //账号变化且新id不为空时重新请求策略
        if (old != newId && !newId.isNullOrBlank()) {
            loadStrategy(false)
        }

        //在用户之间切换,新用户id不为空
        if (!old.isNullOrBlank() && !newId.isNullOrBlank() && old != newId) {
            PvAdLifeCycleManager.resetCountdown()
        }
    }

    fun removeKey(key: String) {
        openEditor("ad_strategy_cfg").remove(key).apply()
    }

}
