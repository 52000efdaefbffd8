/*
 * One-time network setup run as an initializer. It registers a host lookup with DnsRegistry, then
 * builds a NetConfig whose callbacks route to the private helpers below and installs it. Those
 * helpers cover query parameters, signed headers, logging, DNS, an interceptor and client
 * instrumentation. DNS lookups try HttpDnsService first.
 */
package app.netconfig

import android.app.Application
import android.net.Uri
import app.httpdns.HttpDnsService
import app.Logger
import app.main.NetworkClient
import app.net.http.HttpRequestBuilder
import app.net.http.getHttp
import app.progress.DnsRegistry
import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.app.shortvideo.init.http.PvHeadersInterceptor
import com.torbedor.read.welriria.net.impl.NetConfig
import com.torbedor.read.welriria.net.impl.buildQueryString
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * 网络库一次性配置初始化
 */
object NetConfigInit : BaseInitializer() {

    /**
     * DnsRegistry is registered before NetConfig is installed, and each NetConfig setter runs
     * inside apply before install receives the object.
     */
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // 注册域名解析回调
        DnsRegistry.register { hostname -> resolveHostForPv(hostname) }

        NetConfig.install(NetConfig().apply {
            setDebugEnable(false)
            setLogTag("eva_net")
            setParamsCallback { queryParams, forPv -> reportPv(queryParams, forPv) }
            setRequestCallback { hostName, urlParams, builder -> applyUrlParams(hostName, urlParams, builder) }
            setLogger { level, tag, msg, throwable -> logError(level, tag, msg, throwable) }
            setDnsResolver { host -> resolveHostForOkHttp(host) }
            addInterceptor(PvHeadersInterceptor)
            setClientConfig { builder -> instrumentClient(this, builder) }
        })
    }

    /**
     * Returns null when HttpDnsService has no service or the lookup yields nothing. This path has
     * no system fallback.
     */
    private fun resolveHostForPv(hostname: String) =
        HttpDnsService.getDnsService()?.lookupAddresses(hostname)

    private fun reportPv(queryParams: Map<String, String>, forPv: Boolean) =
        getHttp().appendUrlParams(params = queryParams)

    private fun applyUrlParams(hostName: String, urlParams: Map<String, String>?, builder: HttpRequestBuilder) {
        val url = Uri.parse(hostName)
        builder.setHeaders(
            NetworkClient.buildSignedHeaders(
                path = url.path.orEmpty(),
                queryParams = url.queryParameterNames.orEmpty().associateWith { url.getQueryParameter(it).orEmpty() },
                postBody = urlParams.buildQueryString(),
                isEva = false
            ).orEmpty()
        )
    }

    private fun logError(level: Int, tag: String, msg: String, throwable: Throwable?) =
        Logger.log(level, tag, msg, throwable)

    /**
     * Falls back to Dns.SYSTEM when HttpDnsService is absent or returns null. The system lookup
     * can throw UnknownHostException for an unknown host.
     */
    private fun resolveHostForOkHttp(host: String) =
        HttpDnsService.getDnsService()?.lookupAddresses(host) ?: Dns.SYSTEM.lookup(host)

    /**
     * Wraps the OkHttp builder with the APM agent's instrumentation and returns the result.
     */
    private fun instrumentClient(config: NetConfig, builder: OkHttpClient.Builder) =
        OkHttp3Instrumentation.build(builder)
}
