/*
 * Sends mediation lifecycle events to AnalyticsTracker from a BaseAdSceneProxy: request and
 * pre-request, their failures, bid responses, winner selection, completion, and the show, click
 * and close of an ad. Every reporter starts from buildBaseReport, which layers app name, request
 * id, entry position and bundle extras over the proxy's track params. Each reporter then adds its
 * own fields as strings, tracks the event and flushes at once. Every reporter wraps its work in a
 * catch-all, so a failure never reaches the caller and that event may be lost.
 */
package ad.report2

import ad.config.PvSource
import ad.report.putIfNotEmpty
import ad.report.putIfNotNull
import analytics.AnalyticsTracker
import ads.AdSdkConfig
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import adcore.AdEntity
import org.json.JSONObject

// Common report params; failures while adding the extra fields are ignored
internal fun BaseAdSceneProxy.buildBaseReport(entity: AdEntity<*>? = null): JSONObject {
    // The entity feeds the track params: per-ad reporters pass the winning or shown entity, while
    // request-level reporters pass none.
    val json = buildTrackParams(entity)
    // Fields added before a failure stay in the returned object, so callers still get a partial
    // report instead of an exception.
    try {
        json.putIfNotEmpty("media_id", AdSdkConfig.appName.lowercase())
        json.putIfNotEmpty("mediation_request_id", getRequestId())
        json.putIfNotEmpty("enter_ad_pos", getEnterPosition())
        // Each bundle key becomes a top-level field read with getString, so a value stored as
        // another type reads back as null.
        getExtBundle()?.also { bundle ->
            bundle.keySet().forEach { key ->
                json.putIfNotEmpty(key, bundle.getString(key))
            }
        }
    } catch (e: Throwable) {
    }
    return json
}

// 上报广告请求
internal fun BaseAdSceneProxy.reportRequest(sources: List<PvSource>, maxWaitTime: Long) {
    try {
        val params = buildBaseReport()
        // Sources are converted in order, and list toString joins their JSON into one bracketed
        // text, so sources is sent as a string rather than a nested array.
        val sourceList = ArrayList<Any?>(sources.size).apply {
            sources.forEach {
                add(it.toJson())
            }
        }
        // For example, three sources and a 2000 ms wait give ad_sources_count 3 and timeout_ms
        // 2000.
        params.putIfNotEmpty("ad_sources_count", sourceList.size.toString())
        params.putIfNotEmpty("timeout_ms", maxWaitTime.toString())
        params.putIfNotEmpty("sources", sourceList.toString())
        AnalyticsTracker.track("task_mediation_request", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportRequestFailed(
    completedCount: Int,
    totalCount: Int,
    failSources: List<JSONObject>,
) {
    try {
        val params = buildBaseReport()
        // Fewer completed than total means some sources never answered, so 2 of 3 gives timeout;
        // with 3 of 3, all answered but none filled, giving no_fill.
        if (completedCount < totalCount) {
            params.putIfNotEmpty("fail_reason", "timeout")
        } else {
            params.putIfNotEmpty("fail_reason", "no_fill")
        }
        params.putIfNotEmpty("ad_sources_attempted", totalCount.toString())
        params.putIfNotEmpty("ad_sources_failed", completedCount.toString())
        // The sources field is left out entirely when no failure details were collected.
        if (failSources.isNotEmpty()) {
            params.putIfNotEmpty("sources", failSources.toString())
        }
        AnalyticsTracker.track("task_mediation_request_failed", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Sends the same payload as reportRequest, under the pre-request event name.
 */
internal fun BaseAdSceneProxy.reportPreRequest(sources: List<PvSource>, maxWaitTime: Long) {
    try {
        val params = buildBaseReport()
        val sourceList = ArrayList<Any?>(sources.size).apply {
            sources.forEach {
                add(it.toJson())
            }
        }
        params.putIfNotEmpty("ad_sources_count", sourceList.size.toString())
        params.putIfNotEmpty("timeout_ms", maxWaitTime.toString())
        params.putIfNotEmpty("sources", sourceList.toString())
        AnalyticsTracker.track("task_mediation_pre_request", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Follows the same timeout versus no_fill rule as reportRequestFailed, under the pre-request
 * failure event.
 */
internal fun BaseAdSceneProxy.reportPreRequestFailed(
    completedCount: Int,
    totalCount: Int,
    failSources: List<JSONObject>,
) {
    try {
        val params = buildBaseReport()
        if (completedCount < totalCount) {
            params.putIfNotEmpty("fail_reason", "timeout")
        } else {
            params.putIfNotEmpty("fail_reason", "no_fill")
        }
        params.putIfNotEmpty("ad_sources_attempted", totalCount.toString())
        params.putIfNotEmpty("ad_sources_failed", completedCount.toString())
        if (failSources.isNotEmpty()) {
            params.putIfNotEmpty("sources", failSources.toString())
        }
        AnalyticsTracker.track("task_mediation_pre_request_failed", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportPreBidResponse(entitys: List<AdEntity<*>>) {
    try {
        val params = buildBaseReport()
        // Each entity contributes its own track JSON plus its current bid count, so an entity that
        // bid twice adds bid_times 2.
        val sources = ArrayList<JSONObject>(entitys.size).apply {
            entitys.forEach {
                val sourceJson = it.toTrackJson()
                sourceJson.putIfNotEmpty("bid_times", it.getBidTimes().toString())
                add(sourceJson)
            }
        }
        params.putIfNotEmpty("sources", sources.toString())
        AnalyticsTracker.track("task_mediation_pre_bid_response", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Sends the same per-entity payload as reportPreBidResponse, under the main bid response event.
 */
internal fun BaseAdSceneProxy.reportBidResponse(entitys: List<AdEntity<*>>) {
    try {
        val params = buildBaseReport()
        val sources = ArrayList<JSONObject>(entitys.size).apply {
            entitys.forEach {
                val sourceJson = it.toTrackJson()
                sourceJson.putIfNotEmpty("bid_times", it.getBidTimes().toString())
                add(sourceJson)
            }
        }
        params.putIfNotEmpty("sources", sources.toString())
        AnalyticsTracker.track("task_mediation_bid_response", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportBidSelected(
    size: Int,
    win: AdEntity<*>,
    next: AdEntity<*>?,
) {
    try {
        // Base params are built from the winner entity, so the report carries its track fields.
        val params = buildBaseReport(win)
        params.putIfNotEmpty("winning_ad_source", win.getResult()?.getAdSourceName())
        // A missing result or runner-up becomes the text null, because toString on a null Kotlin
        // value yields that string.
        params.putIfNotEmpty("winning_ecpm", win.getResult()?.getPrice().toString())
        params.putIfNotEmpty("second_ecpm", next?.getResult()?.getPrice().toString())
        params.putIfNotEmpty("participants_count", size.toString())
        // Counts this selection as one more bid, so a winner that bid twice before reports 3.
        params.putIfNotEmpty("bid_times", (win.getBidTimes() + 1).toString())
        params.putIfNotNull("is_forced", win.isWinner())
        AnalyticsTracker.track("task_mediation_bid_selected", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportMediationComplete(win: AdEntity<*>, totalTimeMs: Long) {
    try {
        // buildBaseReport never returns null, so the apply block always runs.
        val params: JSONObject? = buildBaseReport(win)?.apply {
            putIfNotEmpty("winning_ad_source", win.getResult()?.getAdSourceName())
            putIfNotEmpty("winning_ecpm", win.getResult()?.getPrice().toString())
            // Revenue is divided by 1000 and defaults to 0.0 when there is no result, so 2.5 is
            // sent as 0.0025.
            putIfNotEmpty("revenue", ((win.getResult()?.getRevenue() ?: 0.0) / 1000).toString())
            putIfNotEmpty("total_time_ms", totalTimeMs.toString())
        }
        AnalyticsTracker.track("task_mediation_complete", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Click and close events carry only the base params for the entity.
 */
internal fun BaseAdSceneProxy.reportAdClick(entity: AdEntity<*>) {
    try {
        val params = buildBaseReport(entity)
        AnalyticsTracker.track("task_mediation_ad_click", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportAdShow(entity: AdEntity<*>, showTimeMs: Long) {
    try {
        val params: JSONObject? = buildBaseReport(entity)?.apply {
            putIfNotEmpty("show_time_ms", showTimeMs.toString())
        }
        AnalyticsTracker.track("task_mediation_ad_show", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Uses the same revenue rule as reportMediationComplete and adds no other event fields.
 */
internal fun BaseAdSceneProxy.reportAdShowPrice(entity: AdEntity<*>) {
    try {
        val params: JSONObject? = buildBaseReport(entity)?.apply {
            putIfNotEmpty("revenue", ((entity.getResult()?.getRevenue() ?: 0.0) / 1000).toString())
        }
        AnalyticsTracker.track("task_mediation_ad_show_price", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportAdShowSuccess(entity: AdEntity<*>, showDurationMs: Long) {
    try {
        val params: JSONObject? = buildBaseReport(entity)?.apply {
            putIfNotEmpty("show_duration_ms", showDurationMs.toString())
        }
        AnalyticsTracker.track("task_mediation_ad_show_success", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

/**
 * Show failures record the error code as a string alongside the raw message.
 */
internal fun BaseAdSceneProxy.reportAdShowFail(entity: AdEntity<*>, errorCode: Int, errorMsg: String) {
    try {
        val params: JSONObject? = buildBaseReport(entity)?.apply {
            putIfNotEmpty("error_code", errorCode.toString())
            putIfNotEmpty("error_msg", errorMsg)
        }
        AnalyticsTracker.track("task_mediation_ad_show_fail", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}

internal fun BaseAdSceneProxy.reportAdClosed(entity: AdEntity<*>) {
    try {
        val params = buildBaseReport(entity)
        AnalyticsTracker.track("task_mediation_ad_closed", params)
        AnalyticsTracker.flush()
    } catch (e: Throwable) {
    }
}
