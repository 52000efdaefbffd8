package adcore

import ad.report.putIfNotEmpty
import adrequest.AdRequestOption
import android.content.Context
import org.json.JSONObject

/**
 * An ad request for one ad unit on one platform: loadAd suspends until the platform reports the
 * load, show shows the loaded ad and reports through AdCallback.
 */
abstract class AdEntity<R : AdPriceInfo>(opt: AdRequestOption) : BaseAdEntity<R>(opt) {

    abstract suspend fun loadAd(context: Context): R?

    /** This request and its outcome as report fields; unknown prices and empty values are left out. */
    fun toTrackJson(): JSONObject = JSONObject().apply {
        putIfNotEmpty("ad_type", getAdType())
        putIfNotEmpty("ad_platform", getPlatform())
        putIfNotEmpty("unit_id", opt.requestKey)
        putIfNotEmpty("source_sid", opt.peizhiId)
        putIfNotEmpty("request_id", requestId)
        put("bid_times", bidTimes + 1)
        put("is_cached", isCached())
        result?.let {
            if (it.price >= 0) put("bid_ecpm", it.price)
            if (it.revenue >= 0) put("final_ecpm", it.revenue)
            putIfNotEmpty("ad_source", it.source)
            putIfNotEmpty("ad_source_name", it.adSourceName)
            putIfNotEmpty("error_msg", it.errorMsg)
            putIfNotEmpty("error_code", it.errorCode?.toString())
        }
    }

    /** Names of the ad value precision types; an unknown code keeps its number, e.g. "OTHER 7". */
    object precisionTypes {
        fun describe(type: Int): String = when (type) {
            0 -> "UNKNOWN"
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "OTHER $type"
        }
    }
}
