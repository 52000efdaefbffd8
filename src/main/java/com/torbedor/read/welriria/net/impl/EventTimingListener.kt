/*
 * Times each stage of one OkHttp call: DNS, TCP connect, TLS, request headers and body, and
 * response headers and body. It stamps an uptime clock at each start and end event. When the call
 * ends or fails, it turns those stamps into costs on a PvLinkMonitor. The companion factory makes
 * a new listener for each Call, so the timestamp fields and metrics belong to that call alone.
 * Most events first cancel the call if the job on its request has been cancelled. Reports go
 * through NetConfig, which logs them when debug is on and hands the monitor to the installed
 * callback.
 */
package com.torbedor.read.welriria.net.impl

import android.os.SystemClock
import android.util.Log
import net.syrovel.PvLinkMonitor
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Records the timing of each OkHttp call event and reports it as a [PvLinkMonitor].
 */
class EventTimingListener(private val call: Call) : EventListener() {
    /**
     * Installing the companion as the client's event listener factory gives each Call a fresh
     * instance, so timestamps from concurrent calls stay apart.
     */
    companion object : EventListener.Factory {
        override fun create(call: Call): EventListener {
            return EventTimingListener(call)
        }
    }

    /**
     * 度量信息
     */
    private val metrics: PvLinkMonitor = PvLinkMonitor()

    /**
     * Uptime milliseconds of each event, where 0 means the event has not fired; cost() reads 0 as
     * a missing start or end.
     */
    private var callStartTime: Long = 0
    private var dnsStartTime: Long = 0
    private var dnsEndTime: Long = 0
    private var connectStartTime: Long = 0
    private var secureConnectStartTime: Long = 0
    private var secureConnectEndTime: Long = 0
    private var connectEndTime: Long = 0
    private var requestHeadersStartTime: Long = 0
    private var requestHeadersEndTime: Long = 0
    private var requestBodyStartTime: Long = 0
    private var requestBodyEndTime: Long = 0
    private var responseHeadersStartTime: Long = 0
    private var responseHeadersEndTime: Long = 0
    private var responseBodyStartTime: Long = 0
    private var responseBodyEndTime: Long = 0
    private var callEndTime: Long = 0

    /**
     * Reached from callEnd, callFailed and connectFailed, after callEndTime is stamped. Costs are
     * computed first, so both the debug log and the callback see final values.
     */
    private fun reportMetrics() {
        setMetrics()
        if (NetConfig.isDebugEnable()) {
            logEvent(metrics.toString())
        }
        NetConfig.reportMonitor(metrics)
    }


    private fun setMetrics() {
        metrics.dnsCost = cost(dnsStartTime, dnsEndTime)
        // When TLS ran, TCP time ends where the handshake begins, otherwise at connectEnd. For
        // example, connectStart 100, secureConnectStart 140 and connectEnd 220 give tcpCost 40.
        metrics.tcpCost = cost(connectStartTime, if (secureConnectStartTime != 0L) secureConnectStartTime else connectEndTime)
        metrics.tlsCost = cost(secureConnectStartTime, secureConnectEndTime)
        // This span covers both TCP and TLS, so the example above gives 120.
        metrics.connectTotalCost = cost(connectStartTime, connectEndTime)
        metrics.requestHeaderCost = cost(requestHeadersStartTime, requestHeadersEndTime)
        metrics.requestBodyCost = cost(requestBodyStartTime, requestBodyEndTime)
        // The total is the sum of the header and body phases, not the span from first to last
        // event, so any gap between them is left out.
        metrics.requestTotalCost =
            (metrics.requestHeaderCost + metrics.requestBodyCost)
        metrics.responseHeaderCost =
            cost(responseHeadersStartTime, responseHeadersEndTime)
        metrics.responseBodyCost = cost(responseBodyStartTime, responseBodyEndTime)
        metrics.responseTotalCost =
            (metrics.responseHeaderCost + metrics.responseBodyCost)
        metrics.callCost = cost(callStartTime, callEndTime)
    }

    /**
     * Elapsed time between two events; 0 if the start never happened,
     * and the call end is used when the end never happened.
     */
    private fun cost(start: Long, end: Long): Long {
        // A start of 0 gives 0. A start of 500 with no end and callEndTime 900 gives 400, which is
        // the case when the call fails after dnsStart but before dnsEnd.
        return if (start != 0L) (if (end == 0L) callEndTime else end) - start else 0L
    }

    /**
     * The job comes from a Request extension scoped in PvOkHttpBuilder. If the job is cancelled
     * and the call is not yet, the OkHttp call is cancelled, so a cancellation is noticed at the
     * next event this listener gets.
     */
    private fun cancelIfCancelledJob() {
        val job = with(PvOkHttpBuilder) { request().getJob() }
        if (job != null && job.isCancelled && !call.isCanceled()) {
            call.cancel()
        }
    }

    public override fun callStart(call: Call) {
        cancelIfCancelledJob()
        val nowTime = now()
        callStartTime = nowTime
        // The index is the same request id that prefixes every log line of this listener.
        metrics.index = getCallId()
        metrics.url = request().url.toString()
        metrics.requestMethod = (request().method)
        metrics.ua = ("okhttp/4.10.0")
        metrics.isHttps = (request().isHttps)
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "callStart : " + request().describeRequest()
            )
        }
    }


    public override fun callEnd(call: Call) {
        // Besides closing callCost, this stamp is the fallback end for any phase that started but
        // never logged its end event.
        callEndTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("callEnd")
        }
        reportMetrics()
    }

    public override fun callFailed(call: Call, ioe: IOException) {
        callEndTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "callFailed : "
                        + "error=" + Log.getStackTraceString(ioe)
            )
        }
        reportMetrics()
    }

    /**
     * Connection acquire and release record no time; they only check for cancellation and log.
     */
    public override fun connectionAcquired(call: Call, connection: Connection) {
        cancelIfCancelledJob()
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "connectionAcquired : "
                        + "connection=" + connection
            )
        }
    }

    public override fun connectionReleased(call: Call, connection: Connection) {
        cancelIfCancelledJob()
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "connectionReleased : "
                        + "connection=" + connection
            )
        }
    }

    public override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?
    ) {
        cancelIfCancelledJob()
        val nowTime = now()
        connectEndTime = nowTime
        // A null protocol is stored as an empty string.
        metrics.protocol = (protocol?.toString() ?: "")
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "connectEnd : "
                        + "inetSocketAddress=" + inetSocketAddress + " ; "
                        + "proxy=" + proxy + " ; "
                        + "protocol=" + protocol
            )
        }
    }

    public override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException
    ) {
        cancelIfCancelledJob()
        // A connect failure stamps callEndTime and reports at once. connectEndTime is still 0
        // here, so connectTotalCost runs from connectStart up to this moment.
        callEndTime = now()
        metrics.protocol = (protocol?.toString() ?: "")
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "connectFailed : "
                        + "inetSocketAddress=" + inetSocketAddress + " ; "
                        + "proxy=" + proxy + " ; "
                        + "protocol=" + protocol + " ; "
                        + "error=" + Log.getStackTraceString(ioe)
            )
        }
        reportMetrics()

    }

    public override fun connectStart(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy
    ) {
        cancelIfCancelledJob()
        val nowTime = now()
        connectStartTime = nowTime
        // Records the address actually dialed. isProxy is true for any proxy type other than
        // DIRECT.
        metrics.ip = (inetSocketAddress.address.hostAddress)
        metrics.port = inetSocketAddress.port.toString()
        metrics.isProxy = (proxy.type() != Proxy.Type.DIRECT)
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "connectStart : "
                        + "inetSocketAddress=" + inetSocketAddress + " ; "
                        + "proxy=" + proxy
            )
        }
    }

    public override fun dnsEnd(
        call: Call, domainName: String, inetAddressList: List<InetAddress>
    ) {
        cancelIfCancelledJob()
        dnsEndTime = now()
        // Keeps the list's toString form, with all addresses resolved for the domain.
        metrics.dnsResult = inetAddressList.toString()//反馈服务器的域名解析结果
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "dnsEnd : "
                        + "domainName = " + domainName + " ; "
                        + "inetAddressList = " + inetAddressList
            )
        }
    }

    public override fun dnsStart(call: Call, domainName: String) {
        cancelIfCancelledJob()
        dnsStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "dnsStart : "
                        + "domainName = " + domainName
            )
        }
    }

    public override fun requestBodyEnd(call: Call, byteCount: Long) {
        cancelIfCancelledJob()
        requestBodyEndTime = now()
        // The byte count OkHttp passes with the end event.
        metrics.requestBodyByteCount = (byteCount)
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "requestBodyEnd : "
                        + "byteCount=" + byteCount
            )
        }
    }

    public override fun requestBodyStart(call: Call) {
        cancelIfCancelledJob()
        requestBodyStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("requestBodyStart")
        }
    }


    public override fun requestHeadersEnd(call: Call, request: Request) {
        cancelIfCancelledJob()
        requestHeadersEndTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "requestHeadersEnd" +
                        "\nRequest.Header：" + request.headers
            )
        }
    }

    public override fun requestHeadersStart(call: Call) {
        cancelIfCancelledJob()
        requestHeadersStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("requestHeadersStart")
        }
    }

    public override fun responseBodyEnd(call: Call, byteCount: Long) {
        cancelIfCancelledJob()
        responseBodyEndTime = now()
        // Same as the request side: the byte count comes from OkHttp at the end event.
        metrics.responseBodyByteCount = byteCount
        if (NetConfig.isDebugEnable()) {
            logEvent("responseBodyEnd : $byteCount")
        }
    }


    public override fun responseBodyStart(call: Call) {
        cancelIfCancelledJob()
        responseBodyStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("responseBodyStart")
        }
    }

    public override fun responseHeadersEnd(call: Call, response: Response) {
        cancelIfCancelledJob()
        responseHeadersEndTime = now()
        // The code is stored before logging, and the log line reads it back from metrics.
        metrics.responseCode = response.code
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "responseHeadersEnd" +
                        "\nResponseCode：" + metrics.responseCode +
                        "\nResponseHeader：" + response.headers
            )
        }
    }

    public override fun responseHeadersStart(call: Call) {
        cancelIfCancelledJob()
        responseHeadersStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("responseHeadersStart")
        }
    }

    public override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        cancelIfCancelledJob()
        secureConnectEndTime = now()
        // A null handshake gives an empty string; otherwise the text has the form
        // cipherSuite=...;tlsVersion=....
        metrics.tlsHandshakeInfo = (
            if (handshake == null) "" else "cipherSuite=" + handshake.cipherSuite + ";" + ("tlsVersion=" + handshake.tlsVersion)
        )
        if (NetConfig.isDebugEnable()) {
            logEvent(
                "secureConnectEnd : "
                        + "handshake=" + handshake
            )
        }
    }

    public override fun secureConnectStart(call: Call) {
        cancelIfCancelledJob()
        secureConnectStartTime = now()
        if (NetConfig.isDebugEnable()) {
            logEvent("secureConnectStart")
        }
    }


    private fun now(): Long {
        // Only differences between stamps are used, so an uptime clock that starts at boot is
        // enough.
        return SystemClock.uptimeMillis()
    }

    /**
     * Always the request of the Call this listener was created for.
     */
    private fun request(): Request {
        return call.request()
    }

    /**
     * 请求ID
     */
    private fun getCallId(): Int {
        // getRequestId is an extension scoped inside PvOkHttpBuilder, hence the with block.
        return with(PvOkHttpBuilder) { request().getRequestId() }
    }

    private fun logEvent(msg: String) {
        // Each line is prefixed with the request id in 【】, so lines from concurrent calls can be
        // told apart.
        NetConfig.log(Log.INFO, NetConfig.getLogTag(), String.format("【%s】%s", getCallId(), msg))
    }


}
