/*
 * Holds one episode of a short drama as Gson parses it from JSON: play addresses, subtitles, like
 * and collect state, unlock and price values, watch progress and the auth values used to fetch
 * playback. Most fields are private and are read through hand-written get and is functions, while
 * authToken and authType are public properties. Every constructor parameter has a default, so
 * Kotlin also emits a no-argument constructor, and keys missing from the JSON keep those defaults.
 * equals, hashCode and toString all cover the same 25 fields.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

//第三方短剧分集实体
class IxdaTraEpisode(
    @SerializedName("episode_id")//分集剧id
    private val episodeId: String? = "",
    @SerializedName("episode_order")//剧集排序id
    private val episodeOrder: Int? = 1,
    @SerializedName("episode_name")//剧集名称
    private val episodeName: String? = "",
    @SerializedName("episode_cover")//剧集封面url
    private val episodeCover: String? = "",
    @SerializedName("play_url")//播放Url
    private val playUrl: String? = "",
    @SerializedName("play_url_265")
    private val playUrl265: String? = "",
    @SerializedName("play_info_list")//播放Url列表
    private val playUrlList: List<PlayUrlInfo>? = emptyList(),
    @SerializedName("play_format")//播放格式
    private val playFormat: String? = null,
    @SerializedName("subtitle_list")//字幕列表
    private val subtitleList: List<SubtitleInfo>? = emptyList(),
    @SerializedName("screentext_list")
    private val screenTextList: List<ScreenTextInfo>? = emptyList(),
    @SerializedName("introduce")
    private val introduce: String? = "",
    @SerializedName("favor_count")//点赞数
    private val favorCount: Int? = 0,
    @SerializedName("favored")//当前用户是否点赞
    private val favored: Boolean = false,
    @SerializedName("collect_count")//收藏
    private val collectCount: Int? = 0,
    @SerializedName("collected")//当前用户是否收藏
    private val collected: Boolean? = false,
    @SerializedName("content_tag")//标签
    private val contentTag: List<ContentTag>? = emptyList(),
    @SerializedName("duration")//时长
    private val duration: Int? = 0,
    @SerializedName("can_play")//试看可播放
    private val canPlay: Int? = 1,
    @SerializedName("episode_status")//解锁类型
    private val unlockType: Int? = 1,
    @SerializedName("price")//单集价格
    private val price: Int? = 1,
    @SerializedName("view_time")//观看进度
    private val viewTime: Long? = 0L,
    @SerializedName("played")//是否看完
    private val played: Boolean = false,
    @SerializedName("auth_token")//获取播放的auth_token
    val authToken: String? = "",
    @SerializedName("auth_type")//获取播放的auth_type
    val authType: String? = "",
    @SerializedName("token_sign")//获取播放的auth_token签名
    private val authTokenSign: String? = "",

    ) {
    // Returns the id as given. It is null when the JSON sends null and empty when the key is
    // absent.
    fun getEpisodeId(): String? {
        return episodeId
    }

    // Defaults to 1 rather than 0, so an episode whose order key is absent reads as order 1.
    fun getEpisodeOrder(): Int? {
        return episodeOrder
    }

    fun getEpisodeName(): String? {
        return episodeName
    }

    fun getEpisodeCover(): String? {
        return episodeCover
    }

    // Comes from play_url. The values from play_url_265 and play_info_list are kept separately,
    // and nothing in this class chooses among them.
    fun getPlayUrl(): String? {
        return playUrl
    }

    fun getPlayUrl265(): String? {
        return this.playUrl265
    }

    // The function is named after the JSON key play_info_list, while the field is playUrlList.
    // Each PlayUrlInfo in it carries one address together with its size and codec details.
    fun getPlayInfoList(): List<PlayUrlInfo>? {
        return playUrlList
    }

    // Unlike the other string fields, this defaults to null, so callers must handle null even when
    // the key is absent.
    fun getPlayFormat(): String? {
        return playFormat
    }

    fun getSubtitleList(): List<SubtitleInfo>? {
        return subtitleList
    }

    fun getScreenTextList(): List<ScreenTextInfo>? {
        return screenTextList
    }

    fun getIntroduce(): String? {
        return introduce
    }

    fun getFavorCount(): Int? {
        return favorCount
    }

    // Backed by a non-null Boolean with a default of false, so this never returns null.
    fun isFavored(): Boolean {
        return favored
    }

    fun getContentTag(): List<ContentTag>? {
        return contentTag
    }

    fun getDuration(): Int? {
        return duration
    }

    // Returns the signature read from token_sign. The token and type it belongs with are read
    // through the public authToken and authType properties.
    fun getAuthTokenSign(): String? {
        return authTokenSign
    }

    fun getCanPlay(): Int? {
        return canPlay
    }

    // Read from the JSON key episode_status, not from a key named after unlock type. It defaults
    // to 1.
    fun getUnlockType(): Int? {
        return unlockType
    }

    // The per-episode price defaults to 1, in the same way canPlay and unlockType do.
    fun getPrice(): Int? {
        return price
    }

    // Watch progress is held as a Long read from view_time, and it defaults to 0L.
    fun getViewTime(): Long? {
        return viewTime
    }

    // Non-null like isFavored, and it also defaults to false.
    fun isPlayed(): Boolean {
        return played
    }

    // Compares all 25 fields. Two objects with the same episode id are therefore unequal once any
    // other field differs, such as viewTime or favored. List fields are compared element by
    // element.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IxdaTraEpisode) return false

        if (episodeId != other.episodeId) return false
        if (episodeOrder != other.episodeOrder) return false
        if (episodeName != other.episodeName) return false
        if (episodeCover != other.episodeCover) return false
        if (playUrl != other.playUrl) return false
        if (playUrl265 != other.playUrl265) return false
        if (playUrlList != other.playUrlList) return false
        if (playFormat != other.playFormat) return false
        if (subtitleList != other.subtitleList) return false
        if (screenTextList != other.screenTextList) return false
        if (introduce != other.introduce) return false
        if (favorCount != other.favorCount) return false
        if (favored != other.favored) return false
        if (collectCount != other.collectCount) return false
        if (collected != other.collected) return false
        if (contentTag != other.contentTag) return false
        if (duration != other.duration) return false
        if (canPlay != other.canPlay) return false
        if (unlockType != other.unlockType) return false
        if (price != other.price) return false
        if (viewTime != other.viewTime) return false
        if (played != other.played) return false
        if (authToken != other.authToken) return false
        if (authType != other.authType) return false
        if (authTokenSign != other.authTokenSign) return false

        return true
    }

    // Hashes the same 25 fields in the same order as equals, multiplying by 31 at each step. Null
    // fields add 0, and the two non-null Booleans add 1231 for true or 1237 for false.
    override fun hashCode(): Int {
        var result = episodeId?.hashCode() ?: 0
        result = 31 * result + (episodeOrder?.hashCode() ?: 0)
        result = 31 * result + (episodeName?.hashCode() ?: 0)
        result = 31 * result + (episodeCover?.hashCode() ?: 0)
        result = 31 * result + (playUrl?.hashCode() ?: 0)
        result = 31 * result + (playUrl265?.hashCode() ?: 0)
        result = 31 * result + (playUrlList?.hashCode() ?: 0)
        result = 31 * result + (playFormat?.hashCode() ?: 0)
        result = 31 * result + (subtitleList?.hashCode() ?: 0)
        result = 31 * result + (screenTextList?.hashCode() ?: 0)
        result = 31 * result + (introduce?.hashCode() ?: 0)
        result = 31 * result + (favorCount?.hashCode() ?: 0)
        result = 31 * result + favored.hashCode()
        result = 31 * result + (collectCount?.hashCode() ?: 0)
        result = 31 * result + (collected?.hashCode() ?: 0)
        result = 31 * result + (contentTag?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (canPlay?.hashCode() ?: 0)
        result = 31 * result + (unlockType?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (viewTime?.hashCode() ?: 0)
        result = 31 * result + played.hashCode()
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (authType?.hashCode() ?: 0)
        result = 31 * result + (authTokenSign?.hashCode() ?: 0)
        return result
    }

    // Prints every field under the label ZenraRioLocalIxdaTraEpisode, so log searches must use
    // that label rather than the class name.
    override fun toString(): String {
        return "ZenraRioLocalIxdaTraEpisode(episodeId=$episodeId, episodeOrder=$episodeOrder, episodeName=$episodeName, episodeCover=$episodeCover, playUrl=$playUrl, playUrl265=$playUrl265, playUrlList=$playUrlList, playFormat=$playFormat, subtitleList=$subtitleList, screenTextList=$screenTextList, introduce=$introduce, favorCount=$favorCount, favored=$favored, collectCount=$collectCount, collected=$collected, contentTag=$contentTag, duration=$duration, canPlay=$canPlay, unlockType=$unlockType, price=$price, viewTime=$viewTime, played=$played, authToken=$authToken, authType=$authType, authTokenSign=$authTokenSign)"
    }


}
