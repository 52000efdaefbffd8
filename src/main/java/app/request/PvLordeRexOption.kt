package app.request

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * Only lordeRexId is required. The other fields have defaults: zero for episodeOrder and
 * startPosition, false for clearTop.
 */
data class PvLordeRexOption(
    val lordeRexId: String, val episodeOrder: Int = 0,
    val startPosition: Long = 0,
    val clearTop: Boolean = false,
    val data: PvLordeRex? = null, //剧数据
    val openPlaySourcePos: String = "",
    val openPlayByDeepLinkUriValue: String? = null,
    val openPlayByDeepLinkPosition: String? = null,
    val playSource: String? = null,
    val playSourceValue: String? = null,
    val pushId: String? = null, // 推送id
    val positionNumber: String? = null,
    val mode: String? = null,
    val requestId: String? = null
)

typealias LordeRexOption = PvLordeRexOption
