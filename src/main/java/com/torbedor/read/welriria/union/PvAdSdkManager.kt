/*
 * Starts the ad SDKs: AdMob through MobileAds, consent settings for several mediation networks,
 * and AppLovin MAX, which it initializes on a coroutine with up to four attempts. `initialize`
 * launches a background coroutine that runs `initAllSdks` (AdMob start, then the consent calls)
 * and then `initMax`. The MAX path shares three flags: `maxInitializing` blocks re-entry while a
 * run is active. `maxInitialized` is set only when the MAX callback returns a non-blank country
 * code. On that success the callback runs the actions queued through `addInitAction` and clears
 * the queue. When AdMob finishes, its completion listener stores the adapter status map through
 * `setAdapterStatusMap`.
 */
package com.torbedor.read.welriria.union

import ad.report.AdInitFailTrace
import ad.report.AdInitSucRetryTrace
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings
import com.torbedor.read.welriria.PvLOG
import ads.AdSdkConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import app.cache.MmkvStore
import app.grade.model.CommonPrefs
import reporting.ErrorReporter

object PvAdSdkManager : MmkvStore() {

     /**
      * Set to true only inside the MAX callback when the country code is non-blank. The retry loop
      * in initMax reads it to skip any remaining attempts.
      */
     private var maxInitialized = false

    /**
     * Admob SDK 是否已经初始化
     */
     private var admobInitialized = false

    /**
     * 是否正在初始化 MAX SDK 中（防止并发重复调用）
     */
    @Volatile
    private var maxInitializing = false

    /**
     * Actions run in insertion order inside the MAX success callback, and the list is cleared
     * afterwards.
     */
    val pendingActions = mutableListOf<() -> Unit>()

    /**
     * 暂存回调，等 MAX SDK 初始化成功后再执行
     */
    fun addInitAction(action: () -> Unit) {
        pendingActions.add(action)
    }

    fun isMaxInitialized() = maxInitialized

    fun isAdmobInitialized() = admobInitialized

    private var initialized = false

    fun isInitialized(): Boolean = initialized

    /**
     * MobileAds calls this when adapter initialization completes, which can be after initAdmob has
     * already returned; it stores the status map for later lookup.
     */
    private class AdmobInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
            setAdapterStatusMap(status.adapterStatusMap)
            PvLOG.logDebug(
                "ad_sdk",
                "admob中介初始化状态：" + status.adapterStatusMap
            )
        }
    }
    private fun initAdmob(context: Context) {
        try {
            PvLOG.logDebug("ad_sdk", "admob开始初始化")
            // initialize mobile ads
            MobileAds.initialize(context, AdmobInitListener())
            // Set as soon as MobileAds.initialize returns without throwing, so it does not wait
            // for the listener's completion status.
            admobInitialized = true
            PvLOG.logDebug("ad_sdk", "admob开始初始化成功")
        } catch (e: Throwable) {
            admobInitialized = false
            PvLOG.logDebug("ad_sdk", "admob开始初始化失败")
            val extraParam = e.toString()
            // The failure trace carries the exception's toString text as its extra parameter.
            ErrorReporter.report(AdInitFailTrace("admob", extraParam))

        }
    }

    /**
     * Builds the InMobi consent JSON with consent marked available and "gdpr" set to "1". A
     * JSONException is only printed, and updateGDPRConsent still receives whatever was put before
     * the failure.
     */
    private fun applyGdprConsent() {
        val jb = JSONObject()
        try {
            jb.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
            jb.put("gdpr", "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiConsent.updateGDPRConsent(jb)
    }

    private fun applyVungleConsent() {
        // Passes GDPR status true together with a consent message version string, and sets CCPA
        // status to true.
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0")
        VunglePrivacySettings.setCCPAStatus(true)
    }
    private fun applyPlaceholderConsent(context: Context) {
    }
    private fun applyMintegralConsent(context: Context) {
    MBridgeSDKFactory.getMBridgeSDK()
        .setConsentStatus(context, 1)
    MBridgeSDKFactory.getMBridgeSDK()
        .setDoNotTrackStatus(false)
        // setConsentStatus：0 表示关闭，1 表示开启
        // setDoNotTrackStatus 设置是否同意 ccpa 协议：false 同意授权，SDK 正常请求广告数据；true 不同意授权，SDK 不请求广告数据
    }
    private fun applyPangleConsent(context: Context) {
        PangleMediationAdapter.setPAConsent(1)
    }

    private fun applyUnityConsent(context: Context) {
        // Both Unity consent keys are set to true; commit() is what hands the metadata to the
        // Unity SDK.
        val data = MetaData(context)
        data["gdpr.consent"] = true
        data["privacy.consent"] = true
        data.commit()
    }


    /**
     * Null until the AdMob completion listener calls setAdapterStatusMap; each later call replaces
     * it.
     */
    private var adapterStatusMap: Map<String, AdapterStatus>? = null

    private fun prepareBaseSdk(context: Context) {
    }

    /**
     * AdMob starts before the consent calls. Because initAdmob catches every Throwable, the
     * consent settings are still applied when AdMob fails.
     */
    fun initAllSdks(context: Context) {
        initAdmob(context)
        applyVungleConsent()
        applyPlaceholderConsent(context)
        applyGdprConsent()
        applyMintegralConsent(context)
        applyUnityConsent(context)
        applyPangleConsent(context)
    }


    /**
     * The lock only covers this check-and-set of maxInitializing; the launched coroutine runs
     * outside it. A second call during an active run returns at once. A call after the run ends
     * starts a new run, and that run skips every attempt if maxInitialized is already true.
     */
    @Synchronized
    fun initMax(context: Application) {
        // 防止并发初始化：正在初始化中时直接返回
        if (maxInitializing) {
            PvLOG.logWarn("ad_sdk", "【MAX】初始化正在进行中，跳过本次调用")
            return
        }
        maxInitializing = true

        // GlobalScope uses Dispatchers.Default, so the blocking advertising-ID lookup below does
        // not run on the caller's thread.
        GlobalScope.launch{
            try {
                maxInitializing = true
                // 设置 key
                PvLOG.logWarn("ad_sdk", "【MAX】key ： ***")
                val initConfig = AppLovinSdkInitializationConfiguration.builder(AdSdkConfig.maxSdkKey)
                    .setMediationProvider("max")
                    .apply {
                        // 注册调试设备 ID，确保开关开启且 gaid 可用时才调用
                        if (CommonPrefs.getBooleanPref("key_max_debug_switch", false)) {
                            // Test device IDs are added only when the debug switch pref is on. The
                            // cached GAID from account_config is used first, and
                            // AdvertisingIdClient is queried only when it is blank. Any exception
                            // here is logged, and the config is built without test IDs.
                            try {
                                // 1. 优先从 account_config 读取已缓存的 gaid
                                val accountPrefs = openPreferencesMode("account_config", Context.MODE_PRIVATE)
                                val cachedGaid: String? = accountPrefs.getString("key_cached_gaid", "")
                                if (cachedGaid != null && cachedGaid.isNotBlank()) {
                                    this.setTestDeviceAdvertisingIds(listOf(cachedGaid))
                                    PvLOG.logDebug("ad_sdk", "【MAX】添加测试设备 gaid: $cachedGaid")
                                } else {
                                    // 2. 若缓存为空则动态获取
                                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                                    val gaid = adInfo.id
                                    if (gaid != null && gaid.isNotBlank()) {
                                        this.setTestDeviceAdvertisingIds(listOf(gaid))
                                        PvLOG.logDebug("ad_sdk", "【MAX】动态获取测试设备 gaid: $gaid")
                                    }
                                }
                            } catch (e: Exception) {
                                PvLOG.logError("ad_sdk", "【MAX】获取 gaid 失败: ${e.message}")
                            }
                        }
                    }
                    .build()

                // 初始化 MAX SDK 并添加重试机制，最多 4 次尝试
                for (attempt in 1 .. 4) {

                    // Attempts run back to back with no delay. For example, if attempt 1 gets a
                    // blank country code and attempt 2 succeeds, attempts 3 and 4 do nothing
                    // because maxInitialized is now true.
                    if (!isMaxInitialized()) {
                    PvLOG.logDebug("ad_sdk", "【MAX】开始初始化 (第 $attempt 次尝试)")

                    // 使用 suspendCancellableCoroutine 等待初始化回调，使初始化集成在当前流程中
                    val success = suspendCancellableCoroutine<Boolean> { cont ->
                        try {
                            // The coroutine suspends until the listener resumes it with true or
                            // false. An exception thrown synchronously by initialize resumes it
                            // with false instead.
                            AppLovinSdk.getInstance(context).initialize(
                                initConfig,
                                object : SdkInitializationListener {
                                    override fun onSdkInitialized(sdkConfig: AppLovinSdkConfiguration) {
                                        PvLOG.logDebug("ad_sdk", "【MAX】sdkConfig $sdkConfig")
                                        PvLOG.logDebug("ad_sdk", "【MAX】countryCode ${sdkConfig.countryCode}")

                                            val countryCode = sdkConfig.countryCode
                                            // A blank or null country code counts as a failed
                                            // attempt, so maxInitialized stays false and the next
                                            // loop iteration tries again.
                                            if (!countryCode.isNullOrBlank()) {
                                                maxInitialized = true

                                                // Queued actions run before the continuation
                                                // resumes, so they finish before the loop sees
                                                // success.
                                                if (pendingActions.isNotEmpty()) {
                                                    pendingActions.forEach { it() }
                                                    pendingActions.clear()
                                                }
                                                cont.resume(true)
                                            } else {
                                                // countryCode 为空，认为初始化失败，稍后重试
                                                cont.resume(false)
                                            }
                                    }
                                }
                            )
                        } catch (e: Exception) {
                            PvLOG.logError("ad_sdk", "【MAX】初始化异常 (第 $attempt 次尝试): ${e.message}")
                            e.printStackTrace()
                            ErrorReporter.report(AdInitFailTrace("max", "Init exception: ${e.message}, attempt=$attempt"))
                            cont.resume(false)
                        }
                    }

                    if (success) {
                        PvLOG.logDebug("ad_sdk", "【MAX】初始化流程完成，成功")
                        // 监控：初始化成功（重试成功）
                        if (attempt > 1) {
                            // Reports the number of failed attempts before success; success on
                            // attempt 3 reports 2.
                            ErrorReporter.report(AdInitSucRetryTrace("max", attempt - 1))
                        }
                    } else {
                        PvLOG.logWarn("ad_sdk", "【MAX】第 $attempt 次初始化尝试失败")
                        // The final failure trace is sent only when the fourth attempt fails, not
                        // on earlier failures.
                        if (attempt >= 4) {
                            PvLOG.logError("ad_sdk", "【MAX】初始化失败，已达到最大尝试次数 (4 次)")
                            ErrorReporter.report(AdInitFailTrace("max", "Init failed after 4 attempts"))
                        }
                    }
                }
            }

                // Runs after the loop whatever the outcome of the attempts.
                prepareBaseSdk(context)

            } catch (e: Throwable) {
                PvLOG.logError("ad_sdk", "【MAX】初始化流程异常: ${e.message}")
                ErrorReporter.report(AdInitFailTrace("max", "Init flow exception: ${e.message}"))
            } finally {
                // Clearing the flag here, on success, failure or exception, lets a later initMax
                // call start again.
                maxInitializing = false
            }
        }
    }

    /**
     * 异步初始化所有广告 SDK，不阻塞调用方
     */
    fun initialize(app: Application, userId: String?) {
        // The launch is fire-and-forget on Dispatchers.Default. initAllSdks finishes before
        // initMax is called, and initMax then launches its own coroutine and returns.
        CoroutineScope(Dispatchers.Default).launch {
            initAllSdks(app)
            initMax(app)
            PvLOG.logDebug("ad_sdk", "Tapjoy 已全局屏蔽，跳过初始化")
        }
    }


    fun openAdInspector(context: Context) {
        MobileAds.openAdInspector(context) { adInspectorError ->
            // Error will be non-null if ad inspector closed due to an error.
        }
    }

    /**
     * Opens the AppLovin mediation debugger for the SDK instance tied to this context.
     */
    fun showMediationDebugger2(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    /**
     * Called from AdmobInitListener with the adapter status map that MobileAds reports; null is
     * accepted.
     */
    fun setAdapterStatusMap(adapterStatusMap: Map<String, AdapterStatus>?) {
        PvAdSdkManager.adapterStatusMap = adapterStatusMap
    }
}
