/*
 * Resolves host names to IPv4 addresses through an HTTPS DNS JSON endpoint and keeps the answers
 * in a shared in-memory cache. resolve is the only public entry: it checks ListenerAdapter, then
 * the cache, and on a miss calls loadDnsResult. loadDnsResult tries requestGoogleDns on the
 * primary host, then on the secondary, turns the answers into InetAddress values and stores them
 * through updateCache with an expiry derived from their TTLs. The cache is a ConcurrentHashMap, so
 * callers on any thread share it.
 */
package com.torbedor.read.welriria.dns.impl

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torbedor.read.welriria.PvLOG
import dns.PvDnsResultCache
import dns.PvDnsResultList
import dns.ListenerAdapter
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Google HTTP DNS 管理器
 *
 * 使用 Google DNS over HTTPS 服务进行域名解析。
 * 主服务器 8.8.8.8，备用服务器 8.8.4.4。
 */
object PvHttpDnsManager {

    /** DNS 解析结果缓存映射 */
    private val cache = ConcurrentHashMap<String, PvDnsResultCache>()

    /** HTTP 客户端，禁用缓存和自动重试 */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .cache(null)
        .build()

    private val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
    /**
     * The TypeToken records the full PvDnsResultList type so that gson.fromJson in
     * requestGoogleDns returns that class.
     */
    private val responseType: Type = object : TypeToken<PvDnsResultList>() {}.type

    /** Google DNS 主服务器地址 */
    private var primaryDnsServer = System.getProperty("eva.dns.host") ?: "8.8.8.8"
    /** Google DNS 备用服务器地址 */
    private var secondaryDnsServer = System.getProperty("eva.dns.host") ?: "8.8.4.4"

    /**
     * 从缓存中获取指定域名的 DNS 解析结果
     * @param hostName 域名
     * @return 缓存的 DNS 解析结果，未命中时返回 null
     */
    private fun getCachedEntry(hostName: String): PvDnsResultCache? {
        return cache[hostName]
    }

    /**
     * 从 Google DNS 服务加载域名解析结果
     * 依次尝试主服务器和备用服务器，解析成功后写入缓存
     * @param hostName 待解析的域名
     */
    private suspend fun loadDnsResult(hostName: String) {
        // The secondary server is asked only when the primary yields null, and the method returns
        // without touching the cache if both do.
        val dnsResultList = requestGoogleDns(hostName, primaryDnsServer)
            ?: requestGoogleDns(hostName, secondaryDnsServer)
            ?: return
        PvLOG.logDebug("Http_DnsManager", dnsResultList.toString())
        try {
            val cacheList = mutableListOf<InetAddress>()
            var minTtl = Int.MAX_VALUE
            for (dns in dnsResultList.resultList) {
                // Null entries and blank results are skipped. An entry with a TTL of zero or less
                // is still added, but it cannot lower minTtl.
                if (dns != null && dns.result.isNotBlank()) {
                    // An exception thrown here ends the whole loop, so nothing is cached for this
                    // host.
                    val inetAddress = InetAddress.getByName(dns.result)
                    cacheList.add(inetAddress)
                    if (dns.ttl in 1..<minTtl) {
                        minTtl = dns.ttl
                    }
                }
            }
            // If every usable entry had a TTL of zero or less, minTtl stays at Int.MAX_VALUE and
            // no cache entry is written.
            if (cacheList.size > 0 && minTtl != Int.MAX_VALUE) {
                // 缓存有效期取最小 TTL 的 75%
                val expiry = System.currentTimeMillis() + (minTtl * 1000L * 0.75f).toLong()
                updateCache(hostName, cacheList, expiry)
                PvLOG.logDebug("Http_DnsManager", "当前缓存状态 $cache")
            } else {
                PvLOG.logDebug("Http_DnsManager", "$hostName 获取解析数据失败，没有可用的数据")
            }
        } catch (e: Exception) {
            PvLOG.logDebug("Http_DnsManager", "$hostName 获取解析数据失败 ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 请求 Google DNS 服务进行域名解析
     * @param hostName 待解析的域名
     * @param googleHost Google DNS 服务地址
     * @return 解析结果，请求失败时返回 null
     */
    private fun requestGoogleDns(hostName: String, googleHost: String): PvDnsResultList? {
        var result: PvDnsResultList? = null
        try {
            val url = "https://$googleHost/resolve?name=$hostName&type=A"
            val httpRequest = Request.Builder().url(url).build()
            PvLOG.logDebug("Http_DnsManager", "请求Google服务" + httpRequest.url)
            // use closes the response on every path, including the early returns inside the block.
            httpClient.newCall(httpRequest).execute().use { execute ->
            if (execute.isSuccessful) {
                val bodyStr = execute.body?.string()
                if (!bodyStr.isNullOrBlank()) {
                    // result stays null if any step throws, because the catch block only logs the
                    // error before return result.
                    result = gson.fromJson(bodyStr, responseType)
                    if (result == null) {
                        PvLOG.logDebug("Http_DnsManager", "$hostName 请求Google服务json解析失败")
                        return null
                    }
                    // An answer that parses but has no entries counts as a failure, so
                    // loadDnsResult falls through to the secondary server.
                    if (result.resultList.isEmpty()) {
                        PvLOG.logDebug("Http_DnsManager", "$hostName 请求Google服务解析结果为空")
                        return null
                    }
                } else {
                    PvLOG.logDebug("Http_DnsManager", "$hostName 请求Google服务未返回可用数据")
                    return null
                }
            } else {
                PvLOG.logDebug("Http_DnsManager", "$hostName 请求Google服务失败")
                return null
            }
            }
        } catch (e: Exception) {
            PvLOG.logDebug("Http_DnsManager", "$hostName 请求Google服务失败 $googleHost ${e.message}")
            e.printStackTrace()
        }
        return result
    }

    /**
     * 更新域名的 DNS 解析缓存
     * @param hostName 域名
     * @param address IP 地址列表
     * @param expiry 缓存过期时间（毫秒时间戳）
     */
    private suspend fun updateCache(hostName: String, address: List<InetAddress>, expiry: Long) {
        // A new entry overwrites any older one for the same host. toList stores a separate copy,
        // so later changes to the caller's list do not reach the cache.
        cache[hostName] = PvDnsResultCache(hostName, address.toList(), expiry)
        PvLOG.logDebug("Http_DnsManager", "$hostName 更新缓存")
    }

    /**
     * 解析域名，返回对应的 IP 地址列表
     * 优先返回缓存结果，缓存未命中时发起网络请求
     * 在主线程中异步加载，在子线程中同步等待
     *
     * @param hostName 待解析的域名
     * @return IP 地址列表，跳过解析或解析失败时返回 null
     */
    fun resolve(hostName: String): MutableList<InetAddress>? {
        PvLOG.logDebug("Http_DnsManager", "开始对$hostName resolve")
        // For excluded or bypassed hosts, null is returned before any cache read or network
        // request.
        if (ListenerAdapter.isExcluded(hostName) || ListenerAdapter.isBypassed(hostName)) {
            return null
        }
        PvLOG.logDebug("Http_DnsManager", "开始对$hostName 进行dns解析")
        var list: MutableList<InetAddress>? = null
        getCachedEntry(hostName)?.let {
            val currentTimeMillis = System.currentTimeMillis()
            // The check is inclusive, so an entry is still valid at exactly its expiry
            // millisecond.
            if (currentTimeMillis <= it.expiry) {
                PvLOG.logDebug("Http_DnsManager", "$hostName 命中未过期缓存，解析成功")
                // toMutableList hands the caller its own copy, so changes to it do not alter the
                // cached list.
                list = it.cacheList.toMutableList()
            }
        }
        if (list == null) {
            PvLOG.logDebug("Http_DnsManager", "$hostName 未命中缓存或缓存过期，解析失败，请求Google服务更新缓存")
            // On the main thread, the lookup is launched on Dispatchers.IO and this call returns
            // null right away. A later call can then hit the cache that the coroutine fills.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                CoroutineScope(Dispatchers.IO).launch {
                    loadDnsResult(hostName)
                }
            } else {
                // Off the main thread, the caller blocks until the lookup finishes and then reads
                // the cache again below.
                runBlocking {
                    loadDnsResult(hostName)
                }
                getCachedEntry(hostName)?.let {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis <= it.expiry) {
                        PvLOG.logDebug("Http_DnsManager", "$hostName 命中未过期缓存，解析成功")
                        list = it.cacheList.toMutableList()
                    }
                }
            }
        }
        // An empty list is returned as is, and only a warning is logged.
        if (list.isNullOrEmpty()) {
            PvLOG.logWarn("Http_DnsManager", "$hostName 未获取到有效的dns解析结果，继续使用系统解析")
        }
        return list
    }
}
