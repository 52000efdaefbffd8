/*
 * Loads A/B test variants from the server's /user/open/ab/config endpoint into
 * PvABTestValueProviderObj along three paths. onInit registers fetchFeatureValue as the provider's
 * on-demand fetcher for single feature tests and subscribes this object to login events. A login
 * event with non-empty new data starts a batch fetch of every non-feature test; that fetch
 * replaces the provider's values and emits on observeReady. fetchNotifyAbTest separately fetches
 * the notification-permission tests, stores them with setRemoteValues and emits on observeChanged.
 * Both batch fetches emit their signal whether the request succeeds or fails.
 */
package com.torbedor.read.welriria.app.shortvideo.init.ab

import abtest.AbTestConfigs
import android.app.Application
import app.AppLaunchInfo
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.featureKey
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.common_business.ab.test.impl.PvABTestValueProviderObj
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import app.net.http.getHttp
import http.httpGeneric
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import permission.PermissionManager
import app.alvefen.AlveFenListener

object PvABTestInit : BaseInitializer(), AlveFenListener {

    private const val TAG = "PvABTestInit"

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // Lets the provider pull one feature test at a time through fetchFeatureValue, instead of
        // relying on the batch fetch.
        PvABTestValueProviderObj.setFetcher(::fetchFeatureValue)
        // Passing this object routes login events to onEvent below.
        requireAccount().addLoginListener(this)
    }

    override fun onEvent(event: AlveFenListener.UsrEvent) {
        if (event is AlveFenListener.PvAlveFenEvent) {
            // An event whose new value is empty, or any other event type, starts no fetch.
            if (event.new.isNotEmpty()) {
                fetchABTestValues()
            }
        }
    }

    private fun fetchABTestValues() {
        PvLOG.logDebug(
            TAG,
            "【${requireAccount().name}】fetchABTestValues"
        )
        GlobalScope.launch(Dispatchers.IO) {
            // Feature tests are fetched on demand, so only the plain AB tests are requested here
            val abTestEntries = AbTestConfigs.abTestValues()
                .filter {
                    !it.key.feature
                }
            val request = runCatching {
                httpGeneric<PvABTestList>(
                    "${
                        getHttp().getHostPath()
                    }/user/open/ab/config"
                ) {
                    // joinToString uses its default ", " separator, so values "a" and "b" are sent
                    // as "a, b".
                    setParams(mutableMapOf("ab_keys" to abTestEntries.values.joinToString()))
                }
            }

            if (request.isSuccess) {
                val result = request.getOrThrow()
                // Maps each server-side key string back to its test key; if two tests share a key
                // string, the later one wins.
                val reversedMap = abTestEntries.map { it.value to it.key }.toMap()

                PvLOG.logDebug(
                    TAG,
                    "【${requireAccount().name}】fetchABTestValues PvSuccess，result: ${result}"
                )
                result.items?.forEach {
                    val key = reversedMap[it?.key]
                    // This pass only logs. An unknown server key gives a null key, whose empty
                    // value list always takes the warning branch.
                    if (key?.values.orEmpty().contains(it?.variant)) {
                        PvLOG.logDebug(
                            TAG,
                            "【${requireAccount().name}】PvABTest $key -> $it"
                        )
                    } else {
                        PvLOG.logWarn(
                            TAG,
                            "【${requireAccount().name}】PvABTest warning key value 不匹配： $key（${key?.values?.joinToString()}） -> $it"
                        )
                    }
                }

                val values = result.items?.filterNotNull()
                    ?.mapNotNull {
                        val key = reversedMap[it.key]
                        val variant = it.variant
                        // Drops items with unknown keys or null or empty variants, e.g.
                        // {ab_key:"x", variant:""} is skipped, so only usable pairs reach the
                        // provider.
                        if (key == null || variant.isNullOrEmpty()) {
                            null
                        } else {
                            key to variant
                        }
                    }
                    ?.toMap()
                    ?: emptyMap()

                // The whole map is passed on, so a response with no items passes an empty map.
                PvABTestValueProviderObj.replaceValues(values)
                // Emitted only after the values are stored, so observers of observeReady read the
                // new map.
                PvABTestValueProviderObj.observeReady().emit(true)
            }

            // Exactly one of this block and the isSuccess branch runs. Readiness is still emitted
            // here so waiters are not left hanging when the request fails.
            request.onFailure {
                PvLOG.logErrorWithThrowable(
                    TAG,
                    "【${requireAccount().name}】fetchABTestValues Failure",
                    it
                )
                PvABTestValueProviderObj.observeReady().emit(true)
            }
        }
    }

    /**
     * Requests a single feature key and returns the variant of the first item whose ab_key matches
     * exactly, storing it through setValue. A failed request, no matching item or a null variant
     * falls back to getCurrentValue(). Unlike the batch path, an empty-string variant is returned
     * and stored.
     */
    private suspend fun fetchFeatureValue(abTest: PvABTest): String {
        val abKey = abTest.featureKey()

        val request = runCatching {
            httpGeneric<PvABTestList>(
                "${
                    getHttp().getHostPath()
                }/user/open/ab/config"
            ) {
                setParams(mutableMapOf("ab_keys" to abKey))
            }
        }

        request.onSuccess {
            PvLOG.logDebug(
                TAG,
                "【${requireAccount().name}】fetchFeatureValue PvSuccess，result: $it"
            )
        }

        request.onFailure {
            PvLOG.logErrorWithThrowable(
                TAG,
                "【${requireAccount().name}】fetchFeatureValue Failure",
                it
            )
        }

        return request.getOrNull()?.items?.firstOrNull {
            it?.key == abKey
        }?.variant?.also {
            PvABTestValueProviderObj.setValue(abTest, it)
        } ?: abTest.getCurrentValue()
    }

    /**
     * Fields are nullable because Gson leaves anything missing from the JSON as null.
     */
    private data class PvABTestItem(
        @SerializedName("ab_key") val key: String? = null,
        @SerializedName("variant") val variant: String? = null,
    )

    private data class PvABTestList(
        @SerializedName("items") val items: List<PvABTestItem?>? = null,
    )

    /**
     * 获取通知权限AB测试配置
     */
    fun fetchNotifyAbTest() {
        // 1. 检查是否已有通知权限
        val permissionChecker = PermissionManager.get()
        /**
         * Comparing with true makes a null PermissionManager count as not granted, so the fetch
         * goes ahead.
         */
        if (permissionChecker?.isGranted(AppLaunchInfo.getApplication()) == true) {
            PvLOG.logInfo(TAG + "_notify", "fetchNotifyAbTest: 已有通知权限，不请求通知权限AB测试配置")
            // tryEmit is used because this runs outside a coroutine. It signals a change even
            // though no fetch is made.
            PvABTestValueProviderObj.observeChanged().tryEmit(true)
            return
        }

        // 2. 检查用户名是否为空
        if (requireAccount().name.isEmpty()) {
            // This return emits nothing on observeChanged, so a later call is needed once the
            // account has a name.
            PvLOG.logInfo(TAG + "_notify", "fetchNotifyAbTest: 用户名为空，先不请求通知权限AB测试配置")
            return
        }

        PvLOG.logDebug(TAG + "_notify", "fetchNotifyAbTest: 开始获取通知权限AB测试配置")

        // 3. 执行网络请求
        GlobalScope.launch(Dispatchers.IO) {
            // 获取需要请求的AB测试配置
            val notifyAbTestKeys = AbTestConfigs.notifyAbTestValues()
            if (notifyAbTestKeys.isEmpty()) {
                // An empty key map skips the request and, like the empty-name case, emits no
                // signal.
                PvLOG.logWarn(TAG + "_notify", "fetchNotifyAbTest: Notify AB Key为空，跳过请求")
                return@launch
            }

            val request = runCatching {
                httpGeneric<PvABTestList>("${getHttp().getHostPath()}/user/open/ab/config") {
                    setParams(mutableMapOf("ab_keys" to notifyAbTestKeys.values.joinToString()))
                }
            }

            if (request.isSuccess) {
                val result = request.getOrThrow()
                val reversedMap = notifyAbTestKeys.map { it.value to it.key }.toMap()

                PvLOG.logDebug(
                    TAG + "_notify",
                    "【${requireAccount().name}】获取到通知权限AB PvSuccess，result: $result"
                )

                // 验证返回的AB测试值是否正确
                result.items?.forEach {
                    // Every item is checked against NotifyPermissionDialog's allowed values,
                    // whatever its key.
                    val expectedValue = PvABTest.NotifyPermissionDialog
                    if (expectedValue.values.contains(it?.variant)) {
                        PvLOG.logDebug(
                            TAG + "_notify",
                            "fetchNotifyAbTest: 获取到通知权限AB测试值 -> key: ${it?.key}, variant: ${it?.variant}"
                        )
                    } else {
                        PvLOG.logWarn(
                            TAG + "_notify",
                            "fetchNotifyAbTest: AB测试值不匹配 -> key: ${it?.key}, variant: ${it?.variant}, 期望值: ${expectedValue.values.joinToString()}"
                        )
                    }
                }

                // 保存获取到的AB测试值
                val values = result.items?.filterNotNull()
                    ?.mapNotNull {
                        val key = reversedMap[it.key]
                        val variant = it.variant
                        if (key == null || variant.isNullOrEmpty()) {
                            null
                        } else {
                            key to variant
                        }
                    }
                    ?.toMap()
                    ?: emptyMap()

                // Uses setRemoteValues rather than replaceValues, keeping these results apart from
                // the batch login fetch.
                PvABTestValueProviderObj.setRemoteValues(values)
                PvABTestValueProviderObj.observeChanged().emit(true)
            }

            request.onFailure {
                // Emits before logging so observers are released on failure too, matching the
                // success branch.
                PvABTestValueProviderObj.observeChanged().emit(true)
                PvLOG.logErrorWithThrowable(
                    TAG + "_notify",
                    "fetchNotifyAbTest Failure",
                    it
                )
            }
        }
    }
}
