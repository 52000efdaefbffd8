/*
 * Builds and runs one OkHttp request from the values set through the fluent setters, which only
 * fill this instance's maps and flags. await calls newCall, which resolves the URL, then the
 * method and body, then the headers, and common params go into the query, the body or the headers
 * depending on verbose mode and method. Every builder shares one client held in the companion,
 * with a retry interceptor, the configured app interceptors and an optional SSL factory, plus a
 * process-wide time offset and a cached User-Agent. After execution, a 401 with a skewed Date
 * header syncs the time offset and re-issues the request once, and a 403 on one path is logged as
 * a curl command.
 */
package com.torbedor.read.welriria.net.impl

import android.util.Log
import app.net.http.HttpResponse
import app.net.http.HttpRequestBuilder
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpBuildException
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpRequestException
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import storage.KeyValueStore
import net.syrovel.ByteArrayRequestBody
import net.syrovel.PvOkHttpRequest
import net.syrovel.PvOkHttpResponse
import net.syrovel.createSslSocketFactory
import net.syrovel.TlsVersions
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.Buffer
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * 基于 OkHttp 的请求构建器（[HttpRequestBuilder] 的默认实现）。
 *
 * 通过 `@Route(path = "/main/net/builder")` 注册到路由系统。
 *
 * ## 使用示例
 * ```kotlin
 * val response = PvOkHttpBuilder()
 *     .setUrl("https://api.example.com/data")
 *     .setMethod(Method.GET)
 *     .await(null)
 * ```
 *
 * ## 公共参数与请求头
 * - 未开启 [NetConfig.isVerbose] 时，GET 请求的公共参数注入到查询参数，POST 请求的公共参数注入到请求体
 * - 开启 [NetConfig.isVerbose] 时，form-urlencoded 请求的公共参数注入到请求头
 * - 公共参数由 [NetConfig.reportParams] 提供，可通过 [setIgnoreCode] 跳过
 * - 可通过 [setIgnoreBody] 跳过 [notifyRequest] 回调
 *
 * ## 时间同步
 * 通过 [disableRedirects] 启用服务端时间同步，根据 HTTP 响应的 Date 头
 * 计算客户端与服务端的时间偏移量，并持久化到 KV 存储。
 */
@Module("net")
@Route(path = "/main/net/builder")
class PvOkHttpBuilder : HttpRequestBuilder, PvIProvider {

    /** 请求目标 URL。为空时抛出 [PvHttpBuildException] */
    private var url: String? = null

    /** 请求方法。为空时根据 [postParams]/[bodyFile]/[fileParts] 是否存在自动推断（有 → POST，无 → GET） */
    private var method: Method? = null

    /** GET 查询参数 */
    private var queryParams: MutableMap<String, String?>? = null

    /** 自定义请求头 */
    private var headers: MutableMap<String, String?>? = null

    /** POST 表单参数 */
    private var postParams: MutableMap<String, String?>? = null

    /** 文件上传的文件 */
    private var bodyFile: File? = null

    /** 键值对形式的文件上传 */
    private var fileParts: MutableMap<String, File?>? = null

    /** POST 请求的 Content-Type，默认为 form-urlencoded */
    private var contentType: String = "application/x-www-form-urlencoded"

    /** 是否跳过 form-urlencoded 请求的 [notifyRequest] 回调 */
    private var ignoreDefaultHeaders: Boolean = false

    /** 是否跳过 [applyCommonParams] 注入的公共参数 */
    private var ignoreCommonParams: Boolean = false

    /** 收到响应后是否同步服务端时间（通过 [disableRedirects] 启用） */
    private var timeSyncEnabled: Boolean = false

    /** 是否使用自定义超时时间 */
    private var customTimeouts = false

    /** 自定义连接超时（秒） */
    private var connectTimeoutSec = 0L

    /** 自定义读取超时（秒） */
    private var readTimeoutSec = 0L

    /** 自定义写入超时（秒） */
    private var writeTimeoutSec = 0L

    companion object {
        /**
         * Process-wide sequence, and each newCall takes incrementAndGet, so the first request is
         * tagged 1 and getRequestId reads 0 only when a request carries no tag.
         */
        private val requestCounter = AtomicInteger(0)

        /**
         * 共享连接池。
         * - 最大 15 个空闲连接
         * - 保持连接 5 分钟
         */
        private val connectionPool = ConnectionPool(
            15, 5L, TimeUnit.MINUTES
        )

        /**
         * Built once when the companion initialises, so timeouts are read from NetConfig only at
         * that moment, with 30s write/read and 10s connect when no config exists.
         */
        private val client = OkHttpClient.Builder().writeTimeout(
                NetConfig.getConfig()?.writeTimeout ?: 30L,
                TimeUnit.SECONDS
            ).readTimeout(
                NetConfig.getConfig()?.readTimeout ?: 30L,
                TimeUnit.SECONDS
            ).connectTimeout(
                NetConfig.getConfig()?.connectTimeout ?: 10L,
                TimeUnit.SECONDS
            ).connectionPool(
                connectionPool
            ).retryOnConnectionFailure(false)
            .dns(NetConfig.createDns())
            // 失败重试拦截器：IO 异常时最多重试 3 次，每次间隔 300ms
            .addInterceptor(object : Interceptor {
                // attempt starts at 0 and the call throws once attempt reaches 3, so one call gets
                // up to four proceed attempts: the first plus three retries.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    var attempt = 0
                    while (true) {
                        try {
                            return chain.proceed(request)
                        } catch (e: IOException) {
                            if (NetConfig.isDebugEnable()) {
                                NetConfig.log(
                                    Log.ERROR, NetConfig.getLogTag(), "【${request.getRequestId()}】网络请求失败, 当前重试次数:$attempt 请求为:$request", e
                                )
                            }

                            //SocketException：释放所有连接，避免复用失效连接
                            if (e is SocketException) connectionPool.evictAll()

                            if (attempt >= 3) throw e
                            // A cancelled call stops retrying even when attempts remain,
                            // rethrowing the last IOException.
                            if (chain.call().isCanceled()) throw e

                            // Blocks the OkHttp thread for 300 ms, and runCatching swallows an
                            // interrupt so the loop still retries.
                            attempt++
                            runCatching { Thread.sleep(300L) }
                        }
                    }
                }
            }).addNetworkInterceptor(Interceptor { chain ->
                chain.proceed(chain.request())
            }).also {
                // OkHttp's default SSL setup stays in place when no factory is returned.
                createSslSocketFactory()?.let { factory ->
                    it.sslSocketFactory(factory, TlsVersions.trustManager)
                }
                // These interceptors are added after the retry interceptor, so they sit inside it
                // and run again on every retried attempt, and each one's result must be a
                // PvOkHttpResponse whose wrapped response is handed back.
                NetConfig.getInterceptors().forEach { inter ->
                    it.addInterceptor(Interceptor { chain ->
                        val response = inter.intercept(InterceptorChainWrapper(chain))

                        return@Interceptor (response as? PvOkHttpResponse)?.response!!
                    })
                }
                // The configured client callback, or the no-op configureClient, gets the builder
                // last, so it can override any setting above.
                it.eventListenerFactory(EventTimingListener.Companion)
                (NetConfig.getConfig()?.getClientConfig() ?: ::configureClient).invoke(it)
            }.build()

        /** 缓存的 User-Agent */
        private var userAgent = ""

        /** 客户端与服务端的时间偏移量（服务端时间 = 本地时间 + 此偏移量） */
        private var serverTimeOffset: Long = KeyValueStore.getInstance().getLong("remote_timestamp_offset", 0L)

        /**
         * 获取请求序号（由 [requestCounter] 生成，未设置时为 0）。
         */
        fun Request.getRequestId(): Int {
            // Tags are keyed by class and newCall stores a boxed Integer, so the lookup must use
            // javaObjectType, and the primitive int class would not match.
            return tag(Int::class.javaObjectType) ?: 0
        }

        /**
         * 获取请求关联的协程 [Job]。
         */
        fun Request.getJob(): Job? {
            // Null when await was given a null job.
            return tag(Job::class.java)
        }

        /**
         * 构建 HTTP 请求头。
         * 对 form-urlencoded 内容类型的请求，按配置注入公共参数并通知应用层。
         */
        private fun buildHeaders(builder: PvOkHttpBuilder, search: String): Headers {
            // Only form-urlencoded bodies, matched case-insensitively, get header common params
            // and notifyRequest, and other content types skip both.
            if ("application/x-www-form-urlencoded".equals(builder.contentType, ignoreCase = true)) {
                // 开启 isVerbose 时公共参数放入请求头
                if (NetConfig.isVerboseEnable() && !builder.ignoreCommonParams) {
                    builder.headers = builder.headers ?: mutableMapOf()
                    // With verbose on, this is the only place common params are added, because
                    // buildUrl and buildRequestBody skip them then.
                    builder.applyCommonParams(builder.headers!!, false)
                }

                // 通知应用层请求发生
                if (!builder.ignoreDefaultHeaders) {
                    builder.headers = builder.headers ?: mutableMapOf()
                    // newCall builds the body before the headers, so in non-verbose mode
                    // postParams here already holds the body common params.
                    builder.notifyRequest(search, builder.postParams, builder)
                }
            }

            // User-Agent is added first, and Headers.Builder.add appends, so a User-Agent key in
            // the custom map becomes a second value, not a replacement.
            return Headers.Builder().also { headersBuilder ->
                headersBuilder.add("User-Agent", obtainUserAgent())

                // Null values are skipped, so storing null for a key keeps that header off the
                // request.
                builder.headers?.forEach { (key, value) ->
                    value ?: return@forEach

                    headersBuilder.add(key, value)
                }
            }.build()
        }

        /**
         * 构建最终的 [OkHttpClient] 实例。
         * 如果设置了自定义超时，基于共享客户端创建新实例；
         * 否则直接使用共享客户端。
         */
        private fun buildClient(builder:PvOkHttpBuilder) = if(builder.customTimeouts) {
            // Copies the shared client, with its pool and interceptors, and only positive values
            // override it: connect 5 with read and write 0 changes just the connect timeout.
            client.newBuilder().also {
                if (builder.connectTimeoutSec > 0) it.connectTimeout(builder.connectTimeoutSec, TimeUnit.SECONDS)
                if (builder.readTimeoutSec > 0) it.readTimeout(builder.readTimeoutSec, TimeUnit.SECONDS)
                if (builder.writeTimeoutSec > 0) it.writeTimeout(builder.writeTimeoutSec, TimeUnit.SECONDS)
            }.build()
        } else client

        /**
         * 解析请求方法。
         * - 显式设置了 method → 使用设置的
         * - 有 POST 参数、请求体文件或非空的文件表单 → POST
         * - 否则 → GET
         */
        private fun resolveMethod(builder:PvOkHttpBuilder): Method {
            // A non-null but empty postParams map still selects POST, while an empty fileParts map
            // does not.
            return builder.method ?: if (builder.postParams == null && builder.bodyFile == null && builder.fileParts.isNullOrEmpty()) {
                Method.GET
            } else {
                Method.POST
            }
        }

        /**
         * 根据请求方法配置 OkHttp 请求体。
         */
        private fun applyMethod(requestBuilder: Request.Builder, builder:PvOkHttpBuilder) = when (resolveMethod(builder)) {
            // Methods not listed fall to else and leave the builder unchanged, which OkHttp treats
            // as GET.
            Method.GET -> requestBuilder.get()
            Method.POST -> requestBuilder.post(buildRequestBody(builder))
            Method.HEAD -> requestBuilder.head()
            else -> requestBuilder
        }

        /**
         * 构建 OkHttp 请求体。
         * 支持三种模式：
         * 1. 文件上传（bodyFile） → [asRequestBody]
         * 2. multipart/form-data 类型 → [MultipartBody]（表单参数 + fileParts）
         * 3. 其他 → [ByteArrayRequestBody]
         */
        private fun buildRequestBody(builder: PvOkHttpBuilder): RequestBody {
            val type = builder.contentType.toMediaType()

            // A body file takes precedence: postParams, common params and fileParts are then all
            // left out of the body.
            return builder.bodyFile?.asRequestBody(type)?:let {

                // 未开启 isVerbose 时，POST 请求的公共参数注入到请求体
                if (!NetConfig.isVerboseEnable() && !builder.ignoreCommonParams && resolveMethod(builder) == Method.POST) {
                    builder.postParams = builder.postParams ?: mutableMapOf()
                    // Fills postParams in place, so a re-issued call from await re-applies the
                    // params to the same map.
                    builder.applyCommonParams(builder.postParams!!, true)
                }

                // MediaType equality compares the whole type string, so a content type with extra
                // parameters such as a charset takes the byte-array branch.
                if (type == MultipartBody.FORM) { // multipart 方式
                    // Form params travel as one part holding the encoded query string, followed by
                    // one form-data part per non-null file, and each file part uses the multipart
                    // type as its own type.
                    MultipartBody.Builder().setType(type).also { multipartBuilder ->

                        multipartBuilder.addPart(
                            ByteArrayRequestBody(builder.postParams.buildQueryString().orEmpty().toByteArray(), type)
                        )

                        builder.fileParts?.forEach { (key, file) ->
                            file ?: return@forEach
                            multipartBuilder.addFormDataPart(key, file.name, file.asRequestBody(type))
                        }
                    }.build()
                } else {
                    // A null postParams map becomes a zero-length body through orEmpty.
                    ByteArrayRequestBody(builder.postParams.buildQueryString().orEmpty().toByteArray(), type)
                }
            }
        }

        /**
         * 构建完整的请求 URL。
         * 对 GET 请求附加公共参数和查询参数。
         */
        private fun buildUrl(builder: PvOkHttpBuilder): String {
            // A missing URL aborts before the method, body or headers are built.
            val url = builder.url ?: throw PvHttpBuildException("未设置Url呢")

            // With verbose on, GET common params are not added to the query; for form-urlencoded
            // requests buildHeaders puts them in the headers instead.
            if (!NetConfig.isVerboseEnable() && !builder.ignoreCommonParams && resolveMethod(builder) == Method.GET) {
                builder.queryParams = builder.queryParams ?: mutableMapOf()
                builder.applyCommonParams(builder.queryParams!!, false)
            }

            // queryParams are appended whatever the method, so setParams also affects POST URLs,
            // and this final string is what buildHeaders gets as search.
            return url.appendParams(builder.queryParams.buildQueryString())
        }

        /**
         * 获取校正后的时间（本地时间 + 服务端时间偏移量）。
         */
        fun getCorrectedTime() = System.currentTimeMillis() + serverTimeOffset

        /**
         * 同步服务端时间到本地。
         *
         * 测试环境下只打印日志；否则计算偏移量 = serverTime - currentTimeMillis，并持久化到 KV 存储。
         *
         * @param serverTime 从 HTTP 响应的 Date 头解析出的服务端时间戳
         */
        @Synchronized
        fun syncServerTime(serverTime: Long) {
            when {
                // In debug mode the offset is neither updated nor stored, so getCorrectedTime
                // stays equal to local time there.
                NetConfig.isDebugEnable() -> {
                    NetConfig.log(
                        Log.DEBUG, NetConfig.getLogTag(), "测试环境，服务端时间：$serverTime，当前时间：${System.currentTimeMillis()}"
                    )
                }

                else -> {
                    // Example: server 1,000,060,000 and local 1,000,000,000 give an offset of
                    // 60,000, so corrected time runs 60 s ahead of the local clock.
                    serverTimeOffset = serverTime - System.currentTimeMillis()
                    // Stored under the same key the companion reads at startup, so the offset
                    // outlives the process.
                    KeyValueStore.getInstance().putLong("remote_timestamp_offset", serverTimeOffset)

                    NetConfig.log(Log.ERROR, NetConfig.getLogTag(), "服务端时间：$serverTime")
                }
            }
        }

        /**
         * A null body yields an empty string, and an IOException yields the placeholder text, and
         * the whole body is buffered in memory.
         */
        private fun readBody(body: RequestBody?): String {
            var result = "Unable to extract body"
            try {
                val buffer = Buffer()
                body?.writeTo(buffer)
                result = buffer.readUtf8()
            } catch (e: IOException) {
                // 读取失败时返回默认提示
            }
            return result
        }

        /**
         * 将 OkHttp 请求转换为可复现的 cURL 命令字符串。
         * 用于调试日志。
         */
        private fun Request.curl(): String {
            // Each part ends with a backslash and newline so the output pastes as a multi-line
            // shell command.
            val sb = StringBuilder("curl")

            sb.append("\\\n")
            sb.append(" --compressed ")

            sb.append("\\\n")
            sb.append(" -X ")
            sb.append(method)

            sb.append("\\\n")
            // names() holds each distinct name once and headers[it] returns its last value, so a
            // repeated header shows only that value.
            headers.names().forEach {
                sb.append(" -H \"")
                sb.append(it)
                sb.append(": ")
                sb.append(headers[it])
                sb.append("\"")

                sb.append("\\\n")
            }

            body?.let {
                sb.append(" --data '")
                sb.append(readBody(it))
                sb.append("'")

                sb.append("\\\n")
            }

            sb.append(" \"")
            sb.append(url)
            sb.append("\"")

            return sb.toString()
        }

        /**
         * 获取缓存的 User-Agent 字符串。首次调用时从 [getUserAgent] 延迟初始化。
         */
        fun obtainUserAgent(): String {
            // Not synchronized, so concurrent first calls may each call getUserAgent.
            if (userAgent.isEmpty()) {
                userAgent = getUserAgent()
            }

            return userAgent
        }

        /**
         * 针对 OkHttp 客户端配置的默认回调，[NetConfig.clientConfigurator] 为空时使用。
         * 默认不做额外配置。
         */
        private fun configureClient(builder: OkHttpClient.Builder) = Unit
    }

    /**
     * A null value is stored too, and because buildHeaders skips nulls, it hides an earlier value
     * for that key.
     */
    fun add(key: String, value: String?): PvOkHttpBuilder {
        headers = headers ?: mutableMapOf()
        headers!![key] = value

        return this
    }

    /**
     * Merges into existing headers, and later calls overwrite equal keys.
     */
    override fun setHeaders(headers: Map<String, String>): PvOkHttpBuilder {
        this.headers = this.headers ?: mutableMapOf()
        this.headers!!.putAll(headers)

        return this
    }

    /**
     * 调用 [NetConfig.reportParams] 注入应用层注册的公共参数。
     *
     * @param map 要填充的参数映射（查询参数/表单参数/请求头）
     * @param isBody 是否注入到请求体（否则注入到查询参数和请求头）
     */
    fun applyCommonParams(map: MutableMap<String,String?>, isBody: Boolean) {
        // Mutates the given map in place, and does nothing when no config is set.
        NetConfig.getConfig()?.reportParams(map as MutableMap<String, String>, isBody)
    }

    /**
     * Only sets timeSyncEnabled, which await checks for responses other than 401.
     */
    override fun disableRedirects(): PvOkHttpBuilder {
        this.timeSyncEnabled = true
        return this
    }

    /**
     * True suppresses common params in the query, the body and the headers alike.
     */
    override fun setIgnoreCode(ignore: Boolean): PvOkHttpBuilder {
        this.ignoreCommonParams = ignore

        return this
    }

    /**
     * True suppresses only notifyRequest; User-Agent and custom headers are still sent.
     */
    override fun setIgnoreBody(ignore: Boolean): PvOkHttpBuilder {
        this.ignoreDefaultHeaders = ignore

        return this
    }

    override fun setMethod(method: Method): PvOkHttpBuilder {
        this.method = method

        return this
    }

    override fun setParams(params: Map<String, String>): PvOkHttpBuilder {
        queryParams = queryParams ?: mutableMapOf()
        queryParams!!.putAll(params)

        return this
    }

    /**
     * Params are merged across calls but the content type is replaced each time, and any call,
     * even with an empty map, makes resolveMethod pick POST.
     */
    override fun setPostBody(postBody: Map<String, String>, contentType: String): PvOkHttpBuilder {
        postParams = postParams ?: mutableMapOf()
        postParams!!.putAll(postBody)
        this.contentType = contentType

        return this
    }

    override fun setUrl(url: String): PvOkHttpBuilder {
        this.url = url

        return this
    }

    /**
     * 通知应用层请求发生。
     *
     * @param url 请求 URL
     * @param param POST 参数（可为 null）
     * @param builder 当前请求构建器
     */
    fun notifyRequest(url: String, param: Map<String, String?>?, builder: HttpRequestBuilder) {
        // No callback runs when no config is set.
        NetConfig.getConfig()?.reportRequest(url, param as MutableMap<String, String>?, builder)
    }

    /**
     * 构建 URL、请求体、请求头并创建 [Call]，附带构建器、请求序号和 [job] 标签。
     */
    private fun newCall(job: Job?): Call {
        // The URL is built first, and applyMethod runs before buildHeaders, so query and body
        // common params are in place before notifyRequest sees them.
        val url = buildUrl(this)
        return buildClient(this).newCall(
            applyMethod(Request.Builder().url(url), this).headers(
                buildHeaders(this, url)
            ).tag(HttpRequestBuilder::class.java, this)
                .tag(Int::class.javaObjectType, requestCounter.incrementAndGet())
                .tag(Job::class.java, job).build()
        )
    }

    /**
     * 协程挂起调用，发起 HTTP 请求并返回 [HttpResponse]。
     *
     * 收到 401 且服务端时间偏差过大时，同步时间后重新发起一次请求；
     * 可通过 [disableRedirects] 启用额外的服务端时间同步。
     *
     * @param job 作为标签附加到请求上的协程 Job
     * @return [HttpResponse] 包装的 HTTP 响应
     * @throws PvHttpException 请求构建或执行阶段的异常
     * @throws PvHttpRequestException 网络请求执行失败
     */
    suspend fun await(job: Job?): HttpResponse {
        // Built outside the try, so a PvHttpBuildException from buildUrl reaches the caller
        // directly.
        var call = newCall(job)
        try {
            // execute blocks, so it runs on the IO dispatcher.
            var response = withContext(Dispatchers.IO) { call.execute() }
            // The retry needs a Date header more than 30 s off the corrected time, and the second
            // response is not checked again, so there is at most one retry.
            if (response.code == 401) { // 服务端时间偏差超过 30 秒时，同步时间后重试
                val date = response.headers.getDate("date")
                if (date != null && abs(date.time - getCorrectedTime()) > 30000L) {
                    syncServerTime(date.time)
                    response.close()
                    // Rebuilds from the current builder state, so the new request gets a fresh
                    // sequence number and re-applied common params.
                    call = newCall(job)
                    response = withContext(Dispatchers.IO) { call.execute() }
                }
            } else if (timeSyncEnabled) {
                val date = response.headers.getDate("date")
                if (date != null) syncServerTime(date.time)
            }
            // Diagnostics run only for URLs containing the episode-list path, and runCatching
            // keeps any logging failure from changing the returned response.
            if (response.code == 403) {
                runCatching {
                    response.request.run {
                        if(!url.toString().contains("/shorts/open/short_play/episode_list")) return@run
                        val hosts = NetConfig.resolveDns(url.host)
                        val body = runCatching {
                            // peekBody reads at most 102400 bytes without consuming the body,
                            // which the caller can still read.
                            response.peekBody(102400L).string()
                        }.getOrNull()
                        NetConfig.log(Log.ERROR, "episode_http_403", "请求为：\n${curl()}")
                        NetConfig.log(Log.ERROR, "episode_http_403", "dns解析结果：${hosts.joinToString(";")}\nbody：$body")
                    }
                }
            }
            // Returned unclosed and wrapped in PvOkHttpResponse, so the caller must close it.
            response
        } catch (e: Exception) {
            // Any other exception is wrapped with the builder URL and the current call's request,
            // which is the re-issued one if the 401 retry ran.
            when (e) {
                is PvHttpException -> throw e
                else -> PvHttpRequestException(url, e).let {
                    it.request = PvOkHttpRequest(call.request())
                    throw it
                }
            }
        }.let { return PvOkHttpResponse(it) }
    }
}
