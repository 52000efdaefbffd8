/*
 * Holds app-wide network settings in one installed NetConfig instance. The networking code reads
 * its hooks from it: a logger, a monitor callback, a DNS resolver, interceptors, params and
 * request callbacks, and an OkHttpClient.Builder tweak. Static companion helpers delegate to the
 * installed instance and fall back when there is none: logging and reporting do nothing, DNS uses
 * Dns.SYSTEM, interceptors are empty, the tag is "eva_net" and debug is off. The companion keeps a
 * reference to the instance, so setter calls made after install still take effect on later
 * lookups.
 */
package com.torbedor.read.welriria.net.impl

import android.util.Log
import app.net.http.HttpRequestBuilder
import net.syrovel.PvLinkMonitor
import java.net.InetAddress
import kotlin.jvm.JvmStatic
import okhttp3.Dns
import okhttp3.OkHttpClient

class NetConfig {

    companion object {
        /**
         * install and setConfig replace the previous instance, and setting null sends every helper
         * back to its fallback.
         */
        private var config: NetConfig? = null

        fun getConfig(): NetConfig? {
            return config
        }

        fun setConfig(config: NetConfig?) {
            this.config = config
        }

        @JvmStatic
        fun install(config: NetConfig) {
            setConfig(config)
        }

        fun reportMonitor(pvLinkMonitor: PvLinkMonitor) {
            getConfig()?.monitorCallback?.invoke(pvLinkMonitor)
        }

        fun log(priority: Int = Log.INFO, tag: String = getLogTag(), msg: String, e: Throwable? = null) {
            getConfig()?.log(priority, tag, msg, e)
        }

        fun resolveDns(host: String): List<InetAddress> {
            // The configured resolver is used whenever one is set, and its result is returned as
            // is, even when empty. Dns.SYSTEM is used only when no config or no resolver exists.
            return getConfig()?.dnsResolver?.invoke(host) ?: Dns.SYSTEM.lookup(host)
        }

        fun getInterceptors(): List<HttpInterceptor> {
            return getConfig()?.interceptors ?: emptyList()
        }

        fun getLogTag():String{
            // Falls back to "eva_net" when there is no config or its tag is null.
            return getConfig()?.getLogTag() ?: "eva_net"
        }

        fun isDebugEnable(): Boolean {
            return getConfig()?.getDebugEnable() ?: false
        }

        fun isVerboseEnable(): Boolean {
            return getConfig()?.isVerbose ?: false
        }

        fun createDns(): Dns {
            return ConfigDnsResolver()
        }


        /**
         * This Dns reads the installed config at each lookup, so a resolver set after the client
         * is built still applies.
         */
        class ConfigDnsResolver : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                return resolveDns(hostname)
            }

        }
    }

    private var dnsResolver: ((host: String) -> List<InetAddress>)? = null
    private var monitorCallback: ((pvLinkMonitor: PvLinkMonitor) -> Unit)? = null
    private var paramsCallback: ((params: MutableMap<String, String>, isPost: Boolean) -> Unit)? = null
    private var requestCallback: ((url: String, postBody: MutableMap<String, String>?, builder: HttpRequestBuilder) -> Unit)? = null
    private var clientConfig: ((builder: OkHttpClient.Builder) -> Unit)? = null
    private val interceptors: MutableList<HttpInterceptor> = mutableListOf()
    private var logger: ((priority: Int, tag: String, msg: String, e: Throwable?) -> Unit)? = null
    private var debugEnable = false
    private var logTag:String? = null

    /**
     * Defaults are 10 for connect and 30 for read and write; only this class can change them.
     */
    var connectTimeout: Long = 10
        private set
    var readTimeout: Long = 30
        private set
    var writeTimeout: Long = 30
        private set
    var isVerbose: Boolean = false
        private set


    fun setParamsCallback(callback: (params: MutableMap<String, String>, isPost: Boolean) -> Unit) {
        this.paramsCallback = callback
    }

    fun setRequestCallback(requestCallback: (url: String, postBody: MutableMap<String, String>?, builder: HttpRequestBuilder) -> Unit) {
        this.requestCallback = requestCallback
    }

    fun setClientConfig(clientConfig: (builder: OkHttpClient.Builder) -> Unit) {
        this.clientConfig = clientConfig
    }

    fun setDnsResolver(dnsResolver: (host: String) -> List<InetAddress>) {
        this.dnsResolver = dnsResolver
    }


    fun addInterceptor(interceptor: HttpInterceptor) {
        this.interceptors.add(interceptor)
    }


    /**
     * The callback receives the mutable map and may change the parameters in place. Nothing
     * happens when no callback is set.
     */
    fun reportParams(params: MutableMap<String, String>, isPost: Boolean) {
        this.paramsCallback?.invoke(params, isPost)
    }

    fun reportRequest(url: String, postBody: MutableMap<String, String>?, builder: HttpRequestBuilder) {
        this.requestCallback?.invoke(url, postBody, builder)
    }

    fun getClientConfig():((builder: OkHttpClient.Builder) -> Unit)?{
        return clientConfig
    }


    fun setLogger(logger: (priority: Int, tag: String, msg: String, e: Throwable?) -> Unit) {
        this.logger = logger
    }

    /**
     * Without a logger, messages are dropped, including the debug output from the listener and the
     * body wrapper.
     */
    fun log(priority: Int, tag: String, msg: String, e: Throwable?) {
        this.logger?.invoke(priority, tag, msg, e)
    }

    fun setDebugEnable(enable: Boolean) {
        this.debugEnable = enable
    }

    fun getDebugEnable(): Boolean {
        return debugEnable
    }

    fun setLogTag(tag:String?){
        this.logTag = tag
    }

    fun getLogTag(): String? {
        return logTag
    }
}
