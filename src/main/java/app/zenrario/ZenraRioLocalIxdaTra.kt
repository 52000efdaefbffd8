/*
 * Holds one drama record as Gson fills it from JSON keys, and turns its nullable fields into
 * display values: a tag line, shortened view and reservation counts, a launch date label, a cover
 * URL and a theme color. The helpers treat null as empty, zero or false, so callers get plain
 * strings and booleans. Fields such as collected, collectCount, requestId, reservationInfo,
 * innerIndex and updateTime are vars, so the record can be updated after parsing.
 */
package app.zenrario

import android.os.Build
import app.theme.StringRes2
import app.unlock.stat.StringResources
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import zenrario.PvReservationInfo

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. As a data
 * class, equals, hashCode and copy cover every constructor field, including the mutable ones like
 * innerIndex and updateTime.
 */
data class ZenraRioLocalIxdaTra(
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("short_play_name")
    val ixdaTraName: String? = "",
    @SerializedName("current_count")
    val currentCount: Int? = 0,
    @SerializedName("lang")
    val lang: String? = "",
    @SerializedName("base_price")
    val basePrice: Int? = 0,
    @SerializedName("start_charge_point")
    val startChargePoint: Int? = 0,
    @SerializedName("cover_url")
    val coverUrl: String? = "",
    @SerializedName("compress_cover_url")
    val compressCoverUrl: String? = "",
    @SerializedName("vip_desc")
    val vipDesc: String = "",
    @SerializedName("online_status")
    val onlineStatus: Int? = 0,
    @SerializedName("complete_status")
    val completeStatus: Int? = 0,
    @SerializedName("total_duration_s")
    val totalDurationS: Int? = 0,
    @SerializedName("introduction")
    val introduction: String? = "",
    @SerializedName("content_tag")
    val contentTag: List<ContentTag>? = emptyList(),
    @SerializedName("production_type")
    val productionType: Int? = 0,
    @SerializedName("project_id")
    val projectId: String? = "",
    @SerializedName("collect_count")
    var collectCount: Int? = 0,
    @SerializedName("favor_count")
    val favorCount: Int? = 0,
    @SerializedName("read_progress_episode")
    val readProgressEpisode: IxdaTraEpisode? = null,
    @SerializedName("episode_list")
    val episodeList: List<IxdaTraEpisode>? = null,
    @SerializedName("show_speed")
    val showSpeed: Boolean? = false,
    @SerializedName("target_count")
    val targetCount: Int? = 0,
    @SerializedName("first_chapter_url")
    val firstChapterUrl: String? = "",
    @SerializedName("favored")
    val favored: Boolean? = false,
    @SerializedName("collected")
    var collected: Boolean? = false,
    @SerializedName("introduce")
    val introduce: String? = "",
    @SerializedName("max_unlocked")
    val endLockedOrder: Int? = 0,
    @SerializedName("view_count")
    val viewCount: Long? = 0L,
    @SerializedName("hot_score")
    val hotCore: Long? = 0L,
    @SerializedName("vip_status")
    val vipStatus: Int? = 0,
    @SerializedName("expire_time")
    val vipExpiredTime: Long? = null,
    @SerializedName("time_millis")
    val timeMillis: Long? = null,
    @SerializedName("last_view_episode_id")
    val latestWatchEpisodeId: String? = "",
    @SerializedName("show_ad")
    val showAd: Int? = 0,
    @SerializedName("ad_reward_limit")
    val adRewardLimit: Int = 0,
    @SerializedName("cover_tag")
    val coverTag: String? = "",
    @SerializedName("short_play_name_highlight")
    val ixdaTraNameHighlight: List<HighlightIndex>? = emptyList(),
    @SerializedName("collect_type")
    val collectType: String = "",
    var innerIndex: Int = 0,

    @SerializedName("unlimited_ad_unlock")
    var unlimitedAdUnlock: Int? = 0,
    @SerializedName("vip_drama_flag")
    var vipDramaFlag: Int? = 0,
    @SerializedName("ad_short_play_reward_limit")
    var adIxdaTraRewardLimit: Int = 0,

    @SerializedName("data_type")
    val dataType: String? = "",

    @SerializedName("billboard_card")
    val billboardCard: ZenraRioLocalSection? = null,

    @SerializedName("preferred_drama")
    val isPreferredDrama: Boolean? = false,

    @SerializedName("alias_name")
    val aliasName: String? = "",

    @SerializedName("alias_name_highlight")
    val aliasNameHighlight: List<HighlightIndex>? = emptyList(),

    @SerializedName("request_id")
    var requestId: String? = "",

    /** 上线时间（时间戳，毫秒） */
    @SerializedName("launch_start_time")
    val launchStartTime: Long? = null,

    /** 剩余解锁时间 */
    @SerializedName("remaining_time_to_auth")
    val remainingTimeToAuth: Long? = 0L,

    @SerializedName("reservation_info")
    var reservationInfo: PvReservationInfo? = null,

    @SerializedName("movie_clips")
    val movieClips: List<IxdaTraEpisode>? = null,
    //封面主题色，格式 #AARRGGBB，为空时用默认值
    @SerializedName("cover_theme_color")
    val coverThemeColor: String? = null,

    var updateTime: Long = 0,

    @SerializedName("ko_tag")
    val koTag: KoTag? = null,

    @SerializedName("video_orientation")
    val videoOrientation: Int = 0,
) {
    // Reads id on each access, so it is null exactly when id is.
    val ixdaTraId: String? get() = id

    // Empty tags are filtered out before take(3), so they do not use up a slot; for example
    // "Romance", "", "CEO", "Revenge", "Family" gives "Romance | CEO | Revenge". A null list gives
    // "".
    fun getContentTagText(): String {
        return contentTag
            ?.mapNotNull { it.tagLocal }
            ?.filter { it.isNotEmpty() }
            ?.take(3)
            ?.joinToString(" | ") ?: ""
    }

    // Zero and negative counts fall to the else branch and give "". String.format uses the default
    // locale, so the decimal separator can vary.
    private fun formatCount(count: Long): String {
        return when {
            count in 1..999 -> count.toString()
            // For example, 12345 gives "12.3K".
            count in 1000..999999 -> String.format("%.1fK", count / 1000.0)
            // For example, 2500000 gives "2.5M".
            count >= 1_000_000 -> String.format("%.1fM", count / 1_000_000.0)
            else -> ""
        }
    }

    val viewCountText: String
        get() {
        // The elvis return exits the getter with "" when viewCount is null, so formatCount never
        // sees null.
        return formatCount(viewCount ?: return "")
    }

    fun isBillboard(): Boolean {
        // This is an exact, case-sensitive match; a null dataType gives false.
        return dataType == "billboard"
    }

    // A missing value counts as 0, so null is treated as time already up.
    fun isRemainingTimeUp(): Boolean = (remainingTimeToAuth ?: 0) <= 0

    /** 是否已预约（reservationInfo.reserved == true） */
    fun isReserved(): Boolean = reservationInfo?.isReserved == true

    /** 是否有片段（movieClips 非空） */
    fun hasMovieClips(): Boolean = !movieClips.isNullOrEmpty()

    fun isPreferred(): Boolean {
        return isPreferredDrama == true
    }

    fun formatUpdateTime(isHome:Boolean): String {
        // Without a launch time there is nothing to format, so the result is "".
        val ts = launchStartTime ?: return ""
//        首页上线时间超过 30 天后时显示固定文案，否则显示 MM/dd
        if (isHome && ts > System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000) {
            // Only a home-page call whose launch time is more than 30 days after now reaches this
            // label. Past launches and nearer future ones fall through to the MM/dd format below.
            return StringResources.getStringFromRes(StringRes2.farLaunchLabel)
        }
        return try {
            // java.time needs API 26 (O); older devices use SimpleDateFormat with the same
            // pattern. Both use the device's default zone. Any exception from either path makes
            // the result "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Instant.ofEpochMilli(ts)
                    .atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("MM/dd"))
            } else {
                SimpleDateFormat("MM/dd", Locale.getDefault()).format(Date(ts))
            }
        } catch (e: Throwable) {
            ""
        }
    }

    //返回压缩图地址
    val preferredCoverUrl: String
        get() {
        // The compressed URL wins only when it is non-null and non-empty. Otherwise coverUrl is
        // used, and "" only when coverUrl is null.
        return compressCoverUrl.takeIf { !it.isNullOrEmpty() } ?: coverUrl ?: ""
    }

    /** 便捷访问：预约人数文本（null 时返回空字符串） */
    val reservationCountText: String get() = reservationInfo?.reservationCount?.let { formatCount(it.toLong()) } ?: ""

    // The fallback applies only when the value is null; an empty string is returned unchanged.
    val coverThemeColorOrDefault: String get() = coverThemeColor ?: "#FF605943"
}
