package com.torbedor.read.welriria.ixdatra.feed.api.bean

import android.os.Build
import app.request.InteractionStatus
import java.io.Serializable
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.Locale

/**
 * 短剧模型类
 *
 * onCreatedListener 监听短剧对象创建事件
 *
 * @property id 短剧ID
 * @property name 短剧名称
 * @property cover 封面图
 * @property desc 短剧描述
 * @property tags 标签列表
 * @property curEpisodeCount 当前集数
 * @property targetEpisodeCount 目标集数
 * @property progressOrder 进度序号
 * @property startChargePoint 开始收费点
 * @property onlineStatus 在线状态
 * @property completeStatus 完成状态
 * @property episodes 分集列表
 * @property collectStatus 收藏状态
 * @property from 来源
 * @property koTag KO标签
 * @property viewCount 观看数
 * @property coverThemeColor 封面主题色
 * @property videoOrientation 视频方向
 */
data class PvLordeRex(
    val id: String, // 短剧ID

    val name: String?, // 短剧名称


    val cover: String?, // 封面图

    val desc: String?, // 短剧描述


    val tags: List<PvTag>, // 标签列表

    val curEpisodeCount: Int, // 当前集数

    val targetEpisodeCount: Int, // 目标集数

    val progressOrder: Int, // 进度序号

    val startChargePoint: Int, // 开始收费点

    val onlineStatus: Int, // 在线状态

    val completeStatus: Int, // 完成状态

    val episodes: List<PvEpisode>, // 分集列表

    val collectStatus: InteractionStatus, // 收藏状态

    val vipDesc: String = "", // vip描述

    val mode: String = "", // 模式

    var unlimitedAdUnlock: Int? = 0, // 看广告解锁

    val vipDramaFlag: Int? = 0, // VIP剧标记

    val chainId: String? = "", // 链ID

    val from: String, // 来源

    val koTag: PvKOLabel? = null, // KO标签

    val viewCount: Long = 0,

    val coverThemeColor: String? = null,

    val videoOrientation: Int = 0,
) {
    /**
     * Runs on every construction, including copy(), after all properties are assigned, so the
     * listener sees a complete object.
     */
    init {
        // 触发监听器
        onCreatedListener?.invoke(this)
    }

    val seriesId: String get() = id

    val seriesName: String? get() = name

    companion object {
        /**
         * Null means no callback on creation.
         */
        private var onCreatedListener: ((PvLordeRex) -> Unit)? = null

        /**
         * 格式化数字
         */
        fun formatCount(count: Long): String = when {
            // Uses one decimal place and the default locale, so the separator may be a comma. For
            // example, 1_500_000 gives "1.5M" and 2_300 gives "2.3K".
            count >= 1_000_000 -> "%.1fM".format(count / 1_000_000.0)
            count >= 1_000 -> "%.1fK".format(count / 1_000.0)
            // Counts from 1 to 999 are shown as-is. Zero or negative counts give an empty string,
            // so nothing is displayed.
            count > 0 -> count.toString()
            else -> ""
        }
    }

    data class PvEpisode( // 分集
        val id: String, // 分集ID

        val order: Int, // 分集序号

        val name: String?, // 分集名称


        val playUrl: String, // 播放地址

        val playUrl265: String, // 播放地址265

        val playUrlList: List<PvPlayUrlInfo>?, // 播放地址列表

        val playFormat: String?, // 播放格式

        val subtitleList: List<PvSubtitleInfo>?, // 字幕列表

        val screenTextList: List<PvScreenTextInfo>?, // 屏幕文本列表

        val cover: String?, // 封面图

        val duration: Int, // 播放时长

        val canPlay: Boolean, // 能否播放

        val unlockType: Int, // 解锁类型

        val desc: String?, // 分集描述

        val tags: List<PvTag>, // 标签列表

        val price: Int, // 价格

        val priceRmb: Float, // 人民币价格
        val likeStatus: InteractionStatus, // 点赞状态

        val authDrm: PvAuthDrm?,
        val playType: Int = 0, // 播放类型，1 为整集
    ) {
        val episodeId: String get() = id
    }


    data class PvPlayUrlInfo( // 播放地址信息

        val bitrate: Int, // 码率

        val codec: String, // 编码

        val definition: String, // 清晰度

        val format: String, // 格式

        val height: Int, // 高度

        val isVip: Boolean, // VIP专享

        val playUrl: String, // 播放地址

        val quality: String, // 画质

        val size: Long, // 文件大小

        val width: Int, // 宽度
    )

    data class PvSubtitleInfo( // 字幕信息
        val format: String, // 字幕格式

        val language: String, // 字幕语言

        val languageId: Int, // 字幕语言ID

        val subId: Int, // 字幕ID

        val url: String,
        val displayLanguage: String,
    )

    data class PvScreenTextInfo( // 屏幕文本信息

        val format: String, // 格式

        val language: String, // 语言

        val languageId: Int, // 语言ID

        val subId: Int, // 字幕ID

        val url: String,
        val displayLanguage: String,
    )


    data class PvAuthDrm( // 授权DRM
        val token: String, // 授权令牌

        val type: String, // 类型

        val sign: String, // 签名
    ) : Serializable

    /**
     * KO标签信息
     */
    data class PvKOLabel(
        val ageTag: String?,           // 年龄分级代码
        val ageTagText: String?,       // 年龄分级显示文案
        val contentTags: List<String>?, // 内容标签列表
        val approvalNumber: String?,   // 备案号
        val tvStation: String?,        // 电视台名称
        val approvalDate: Long?        // 备案日期（毫秒时间戳）
    ) {
        /**
         * 格式化的备案日期
         */
        fun formatApprovalDate(): String? {
            // A missing, zero or negative timestamp gives null, so no date is shown.
            val timestamp = approvalDate?.takeIf { it > 0 } ?: return null
            // Any formatting failure gives null instead of throwing.
            return runCatching {
                // java.time needs API 26, so older devices fall back to SimpleDateFormat. Both
                // branches give the same year.month.day text with no zero padding, in the device's
                // time zone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val date = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())
                    "${date.year}.${date.monthValue}.${date.dayOfMonth}"
                } else {
                    // A new formatter is built on each call, so no formatter instance is shared
                    // between threads.
                    val sdf = SimpleDateFormat("yyyy.M.d", Locale.getDefault())
                    sdf.format(Date(timestamp))
                }
            }.getOrNull()
        }

        /**
         * 显示文案：电视台 : 日期
         */
        fun getDisplayText(): String? {
            val dateText = formatApprovalDate()
            return when {
                // Order matters: station and date together, then station alone, then date alone.
                // Null only when both are missing.
                !tvStation.isNullOrEmpty() && dateText != null -> "$tvStation : $dateText"
                !tvStation.isNullOrEmpty() -> tvStation
                dateText != null -> dateText
                else -> null
            }
        }
    }
}
