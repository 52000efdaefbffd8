/*
 * Builds the analytics payloads for an ad's life cycle (request, expose, click, video play and
 * close, and their failures) and sends them through AnalyticsTracker. Each report function calls
 * buildBaseJson for the fields every event shares, adds its own fields, then calls trackEvent with
 * a fixed event name and flush right after. Every function runs inside runCatching, so a failure
 * while building or sending is swallowed and never reaches the ad flow. putIfNotEmpty leaves a key
 * out when its value is null or empty, rather than sending an empty value.
 */
package ad.report

import analytics.AnalyticsTracker
import ads.AdSdkConfig
import adcore.AdEntity
import org.json.JSONObject

/**
 * Chooses the key for the config id from the exposure position. The three task positions write
 * peizhi_id, and any other position writes source_sid. A null position becomes "" and so also gets
 * source_sid: "task_signin_reward" gives peizhi_id, null gives source_sid. An empty peizhiId
 * writes neither key.
 */
internal fun putSourceOrPeizhiId(json: JSONObject, exposePosition: String?, peizhiId: String) {
    val exposePos = exposePosition ?: ""
    when (exposePos) {
        "task_daily_watchad",
        "task_signin_reward",
        "task_login_reward" -> {
            json.putIfNotEmpty("peizhi_id", peizhiId)
        }
        else -> {
            json.putIfNotEmpty("source_sid", peizhiId)
        }
    }
}

/**
 * Fields are added in order inside runCatching. If one step throws, the later fields are skipped,
 * but the ones already put stay in the returned object.
 */
internal fun AdEntity<*>.buildBaseJson(): JSONObject {
    val json = JSONObject()
    runCatching {
        // ▲"media_id"
        json.putIfNotEmpty("media_id", AdSdkConfig.appName.lowercase())
        // ▲"request_id"
        json.putIfNotEmpty("request_id", requestId)
        // ▲"ad_platform"
        json.putIfNotEmpty("ad_platform", platform)
        // ▲"expose_ad_pos"曝光广告位
        json.putIfNotEmpty("expose_ad_pos", opt.exposePosition)
        // ▲"enter_ad_pos"
        json.putIfNotEmpty("enter_ad_pos", opt.enterAdPos)
        // ▲"unit_id"
        json.putIfNotEmpty("unit_id", opt.requestKey)
        // ▲"source_sid""peizhi_id"
        putSourceOrPeizhiId(json, opt.exposePosition, opt.peizhiId)
        // ▲"adslot_type"
        json.putIfNotEmpty("adslot_type", adType)
        // ▲"duanju_id"&&"juji_id"
        opt.ext?.let {
            // The containsKey check means a key missing from ext is simply not sent, and getString
            // is never called for it.
            if (it.containsKey("duanju_id")) {
                json.putIfNotEmpty("duanju_id", it.getString("duanju_id"))
            }
            if (it.containsKey("juji_id")) {
                json.putIfNotEmpty("juji_id", it.getString("juji_id"))
            }
        }
        // 收益信息
        result?.let {
            // ▲"ecpm"只有price大于等于0时才上报
            if (it.price >= 0) {
                // ecpm is written with put, not putIfNotEmpty, so a price of 0 is still sent. A
                // negative price, such as -1, leaves ecpm out.
                json.put("ecpm", it.price)
            }
            // ▲"ad_source"广告渠道
            it.source?.let { source ->
                json.putIfNotEmpty("ad_source", source)
            }
            // ▲"ad_source_name"渠道名称
            it.adSourceName?.let { sourceName ->
                json.putIfNotEmpty("ad_source_name", sourceName)
            }
        }
    }
    // The object is returned even when runCatching caught an error, so callers always get a
    // JSONObject, possibly partly filled.
    return json
}

internal fun JSONObject.putIfNotEmpty(target: String, content: String?) {
    // Both null and "" are skipped.
    if (!content.isNullOrEmpty()) {
        put(target, content)
    }
}

/**
 * Only null is skipped, so an empty string or 0 is still written.
 */
internal fun JSONObject.putIfNotNull(target: String, content: Any?) {
    if (content != null) {
        put(target, content)
    }
}

/**
 * The error fields are added after the base fields, and each is left out when null or empty.
 */
internal fun AdEntity<*>.reportRequestFail(errorMsg: String?, errorCode: String?) {
    runCatching {
        val json = buildBaseJson()
        // ▲"error_msg"错误信息
        json.putIfNotEmpty("error_msg", errorMsg)
        // ▲"error_code"错误码
        json.putIfNotEmpty("error_code", errorCode)
        AnalyticsTracker.trackEvent("task_ad_req_fail", json)
        // Each report function calls flush straight after trackEvent.
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportRequestSuccess() {
    runCatching {
        val json = buildBaseJson()
        // A requestTime of -1 or less leaves request_time out. Otherwise the elapsed time is now
        // minus requestTime in milliseconds: a requestTime of 1000 and a current time of 1350 give
        // 350.
        if (requestTime > -1) {
            // ▲"request_time"请求耗时
            json.put("request_time", System.currentTimeMillis() - requestTime)
        }
        AnalyticsTracker.trackEvent("task_ad_req_suc", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportRequest() {
    runCatching {
        val json = buildBaseJson()
        // Sends only the base fields.
        AnalyticsTracker.trackEvent("task_ad_request", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportClick() {
    runCatching {
        val json = buildBaseJson()
        AnalyticsTracker.trackEvent("task_click", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportExpose() {
    runCatching {
        val json = buildBaseJson()
        AnalyticsTracker.trackEvent("task_expose", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportExposeFail(errorMsg: String?, errorCode: String?) {
    runCatching {
        val json = buildBaseJson()
        // ▲"error_msg"错误信息
        json.putIfNotEmpty("error_msg", errorMsg)
        // ▲"error_code"错误码
        json.putIfNotEmpty("error_code", errorCode)
        AnalyticsTracker.trackEvent("task_expose_fail", json)
        AnalyticsTracker.flush()
    }
}

/**
 * Sends the same payload as reportExpose under a different event name. The price reaches it
 * through the ecpm field of the base JSON.
 */
internal fun AdEntity<*>.reportExposePrice() {
    runCatching {
        val json = buildBaseJson()
        AnalyticsTracker.trackEvent("task_expose_price", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportExposeSuccess() {
    runCatching {
        val json = buildBaseJson()
        // A null exposeIds adds no id fields, and each id is also skipped on its own when empty.
        exposeIds?.let {
            // ▲"sid"曝光id
            json.putIfNotEmpty("sid", it.sid)
            // ▲展示id
            json.putIfNotEmpty("display_sid", it.displaySid)
        }
        AnalyticsTracker.trackEvent("task_expose_success", json)
        AnalyticsTracker.flush()
    }
}

/**
 * Sends only the base fields, as reportVideoPlay does.
 */
internal fun AdEntity<*>.reportVideoClose() {
    runCatching {
        val json = buildBaseJson()
        AnalyticsTracker.trackEvent("task_video_close", json)
        AnalyticsTracker.flush()
    }
}

internal fun AdEntity<*>.reportVideoPlay() {
    runCatching {
        val json = buildBaseJson()
        AnalyticsTracker.trackEvent("task_video_play", json)
        AnalyticsTracker.flush()
    }
}

/**
 * Same shape as the other failure reports: base fields plus optional error_msg and error_code.
 */
internal fun AdEntity<*>.reportVideoPlayFail(errorMsg: String?, errorCode: String?) {
    runCatching {
        val json = buildBaseJson()
        // ▲"error_msg"错误信息
        json.putIfNotEmpty("error_msg", errorMsg)
        // ▲"error_code"错误码
        json.putIfNotEmpty("error_code", errorCode)
        AnalyticsTracker.trackEvent("task_video_play_fail", json)
        AnalyticsTracker.flush()
    }
}
