/*
 * Supplies the HTTP layer with shared request parameters, host addresses, JSON parsing and request
 * signing. Common parameters are gathered from the device, the account and the host app into a
 * scratch map, then swapped into commonParams under the object's lock together with a prebuilt
 * query string, so readers never see a half-filled map. The object's init does the first gather,
 * and reset or reloadParams must be called to pick up later changes. Signing builds an origin
 * string from body, query, path and timestamp, passes it to a native signer and returns headers
 * that always carry the platform app id.
 */
package app.main

import android.util.Base64
import app.host.HostAppProvider
import app.net.http.HttpSignOptions
import app.net.http.HttpSignResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvIHttp
import com.torbedor.read.welriria.net.impl.PvOkHttpBuilder
import com.torbedor.read.welriria.net.impl.appendParams
import com.torbedor.read.welriria.net.impl.buildQueryString
import com.torbedor.security.JNISecurity
import device2.DeviceProvider
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

object NetworkClient : PvIHttp {

    private val gson: Gson = GsonBuilder().create()
    /**
     * Read and written only while holding the object's monitor, together with cachedSign.
     */
    private val commonParams: MutableMap<String, String> = mutableMapOf()
    /**
     * Query string of commonParams at the last update, used by appendUrlParams when no extra
     * params are given.
     */
    private var cachedSign: String? = null

    init {
        reloadParams()
    }

    private fun updateCommonParams(map: MutableMap<String, String>) {
        val device = DeviceProvider.getDevice()
        device.addParams(map)
        val account = requireAccount()
        account.login(map)
        val hostProvider = HostAppProvider.getHost()
        hostProvider.open(map)
    }

    /**
     * Filling runs outside the lock because it calls into device, account and host code; only the
     * clear-and-copy and the query rebuild are locked. If block throws, the previous parameters
     * stay in place.
     */
    private inline fun updateParams(block: (MutableMap<String, String>) -> Unit) {
        val temp = mutableMapOf<String, String>()
        block(temp)
        synchronized(this) {
            commonParams.clear()
            commonParams.putAll(temp)
            cachedSign = buildQueryString(commonParams)
        }
    }

    private fun refreshParams(map: MutableMap<String, String>) {
        val device = DeviceProvider.getDevice()
        device.addParams(map)
        val account = requireAccount()
        account.login(map)
        val hostProvider = HostAppProvider.getHost()
        hostProvider.open(map)
    }

    override fun getHeader(key: String): String? {
        synchronized(this) {
            return commonParams[key]
        }
    }

    override fun <T : Any> toJsonString(t: T): String {
        return gson.toJson(t)
    }

    override fun buildQueryString(params: Map<String, String>?): String? {
        return params.buildQueryString()
    }

    override fun getTimestamp(): Long {
        return PvOkHttpBuilder.getCorrectedTime()
    }


    /**
     * A non-null eva.api.host system property wins for every host. In the test environment only H5
     * maps to the H5 base, so WELFARE falls to the API base there, while production sends both H5
     * and WELFARE to the H5 base.
     */
    override fun getHostPath(host: PvIHttp.PvHost): String {
        // The eva.api.host setting (e.g. the stand-in server in stubs/apiserver) serves every host.
        System.getProperty("eva.api.host")?.let { return it }
        return if (AppInfo.isTestEnv()) {
            when (host) {
                PvIHttp.PvHost.H5 -> {
                    "https://h5-test.ixdatra.example"
                }

                else -> {
                    "https://api-test.ixdatra.example"
                }
            }
        } else {
            when (host) {
                PvIHttp.PvHost.H5,
                PvIHttp.PvHost.WELFARE -> {
                    "https://h5.ixdatra.example"
                }

                else -> {
                    "https://api.ixdatra.example"
                }
            }
        }
    }

    @Throws(PvHttpParseException::class)
    override fun <T> fromJson(response: String?, type: Type): T? {
        return try {
            if (response == null) {
                null
            } else if (type == JSONObject::class.java) {
                JSONObject(response) as T
            } else if (type == JSONArray::class.java) {
                JSONArray(response) as T
            } else if (type == String::class.java) {
                response as T
            } else {
                gson.fromJson<T>(response, type)
            }
        } catch (e: java.lang.Exception) {
            throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "Gson 解析数据异常", e)
        }
    }


    fun buildSignedHeaders(
        path: String,
        queryParams: Map<String, String>?,
        postBody: String?,
        isEva: Boolean
    ): Map<String, String> {
        val timestamp = PvOkHttpBuilder.getCorrectedTime()
        val timestampStr = timestamp.toString()
        val bodyStr = postBody ?: ""
        val url = convertParamsToUrl(queryParams, encode = false) ?: ""
        // Fields are joined by "&" as body, unencoded query, path, timestamp; e.g. no body, query
        // q, path /v1/x and timestamp 1700 give "&q&/v1/x&1700".
        val origin = "$bodyStr&$url&$path&$timestamp"
        val result = signRequest(
            HttpSignOptions(
                alg = "RSA-SHA256",
                origin = origin,
                timestamp = timestampStr
            )
        )
        PvLOG.logInfo("eva_net_sign","原始字符：$origin 签名：$result")
        // On signing failure these headers still go out, with an empty sign.
        return mapOf(
            "X-AppId" to AppInfo.platformAppId,
            "X-SIG-Timestamp" to timestampStr,
            "X-SIG-Alg" to "RSA-SHA256",
            "X-SIG-Sign" to result.sign,
            "X-SIG-Ver" to result.ver,
            "X-SIG-Sec" to result.sec
        )
    }

    fun reloadParams() {
        updateParams { temp ->
            refreshParams(temp)
        }
    }

    override fun appendUrlParams(
        url: String?,
        params: Map<String, String>?
    ): String? {
        synchronized(this) {
            var queryString = cachedSign
            if (params != null) {
                (params as MutableMap<String, String>).putAll(commonParams)
                queryString = params.buildQueryString()
            }
            // A null url yields null even when params were merged.
            return if (url != null) {
                url.appendParams(queryString)
            } else null
        }
    }

    override fun convertParamsToUrl(
        params: Map<String, String>?,
        sort: Boolean,
        encode: Boolean
    ): String? = params.buildQueryString(sort, encode)

    override fun reset() {
        updateCommonParams()
    }

    fun signRequest(options: HttpSignOptions): HttpSignResult {
        PvLOG.logInfo("eva_net_sign", "========== 签名开始 ==========")
        PvLOG.logInfo("eva_net_sign", "待签名字符串: ${options.origin}")
        PvLOG.logInfo("eva_net_sign", "时间戳: ${options.timestamp}")
        val dataBytes = options.origin.toByteArray(Charsets.UTF_8)
        val timestamp = options.timestamp.toLongOrNull() ?: 0L
        // Tab index 4 selects sandbox signing; any other index counts as production.
        val tabIndex = HostAppProvider.getHost().tabIndex
        val isProd = if (tabIndex != 4) true else false
        PvLOG.logInfo("eva_net_sign", "环境: ${if (isProd) "生产环境" else "沙盒环境"}")
        val resultEntries = mutableMapOf<String, String>()
        try {
            PvLOG.logInfo("eva_net_sign", "调用 JNISecurity.sr() 开始...")
            val signatureBytes = JNISecurity.sr(isProd, dataBytes, timestamp, resultEntries)
            PvLOG.logInfo("eva_net_sign", "JNISecurity.sr() 调用成功")
            return if (signatureBytes != null) {
                val signatureBase64 = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
                // A missing entry turns into the text "null" through toString().
                val ver = resultEntries["X-SIG-Ver"]
                val sec = resultEntries["X-SIG-Sec"]
                PvLOG.logInfo("eva_net_sign", "签名结果: ${signatureBase64.take(20)}...")
                PvLOG.logInfo("eva_net_sign", "X-SIG-Ver: $ver")
                PvLOG.logInfo("eva_net_sign", "X-SIG-Sec: $sec")
                PvLOG.logInfo("eva_net_sign", "========== 签名完成 ==========")
                HttpSignResult(signatureBase64, ver.toString(), sec.toString())
            } else {
                PvLOG.logError("eva_net_sign", "❌ 签名失败: JNISecurity.sr() 返回 null")
                HttpSignResult("", "null", "null")
            }
        } catch (e: LinkageError) {
            PvLOG.logErrorWithThrowable("eva_net_sign", "❌ Native 库加载失败: ${e.message}", e)
            return HttpSignResult("", "error", "error")
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("eva_net_sign", "❌ 签名异常: ${e.message}", e)
            e.printStackTrace()
            return HttpSignResult("", "error", "error")
        }
    }


    private fun updateCommonParams() {
        updateParams { temp ->
            updateCommonParams(temp)
        }
    }

}
