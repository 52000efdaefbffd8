/*
 * Fetches the app init config on the IO dispatcher, parses it into AppInitConfig, stores it in
 * AppInitConfigStore and then emits true to the upgrade-allowed flow. Any exception on that path
 * is logged and emits false instead. On success the config is returned. On failure the catch
 * branch evaluates to the Unit from emit, which is why the return type is Any? and callers must
 * type-check the result.
 */
package com.torbedor.read.welriria.appsettings.impl.repo

import app.config2.AppInitConfig
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.settings2.AppInitConfigStore
import app.settings2.OpenSettingsRepo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class PvOpenSettingRepo {
    suspend fun requestAppOpenSetting(): Any? {
        return withContext(Dispatchers.IO) {
            try {
                PvLOG.logDebug("AppSettingRepo", "启动app setting获取")
                val fetchURL = getHttp().getHostPath() + "/shorts/open/app_init"

                val responseImpl = getFetcher().fetch({
                    setUrl(fetchURL)
                    // The builder lambda applies configureSwitches, so the request goes out with
                    // redirects disabled and the switch_keys parameter set.
                    configureSwitches(this)
                })

                val body = withContext(Dispatchers.IO) {
                    // Codes below 400 count as success. Because redirects are off, a 3xx response
                    // also reaches parsing. A null body string, or any code of 400 or above,
                    // throws with the response attached, and the catch below handles both.
                    if (responseImpl.code < 400) {
                        responseImpl.body.string
                            ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null")
                                .attachResponse(responseImpl)
                    } else {
                        throw PvHttpResponseException(
                            responseImpl.code, "http code == ${responseImpl.code}"
                        ).attachResponse(responseImpl)
                    }
                }
                val parsed = ParsedResponse<AppInitConfig>(body, AppInitConfig::class.java)
                parsed.response = responseImpl
                PvLOG.logDebug("AppSettingRepo", "app setting接口返回: ${parsed.origin}")
                // If this throws, control also lands in the catch, so the flow receives false and
                // nothing is stored.
                val result: AppInitConfig = parsed.getBodyOrThrow()
                // The config is stored before the flow flips to true, so it is already in place
                // when true is emitted.
                AppInitConfigStore.setOrigin(result)
                PvLOG.logDebug("AppSettingRepo", "app setting: ${result}")

                (OpenSettingsRepo.getUpgradeAllowedFlow() as MutableStateFlow<Boolean>).emit(true)
                result
            } catch (ex: Exception) {
                // 处理异常
                PvLOG.logErrorWithThrowable("AppSettingRepo", "getAppSettingInfo Exception", ex)
                (OpenSettingsRepo.getUpgradeAllowedFlow() as MutableStateFlow<Boolean>).emit(false)
            }
        }
    }

    private fun configureSwitches(builder: HttpRequestBuilder) {
        builder.disableRedirects()
        // Sends switch_keys=sensor_track_report_by_cus as a request parameter.
        builder.setParams(mutableMapOf("switch_keys" to "sensor_track_report_by_cus"))
    }

    companion object
}
