/*
 * Decides whether to show a recommendation popup when the user leaves the player, and holds the
 * data it shows. preLoadCache fetches retain positions for a drama, keeps the first position as
 * config along with exactly six of its plays or none, and preloads the first play's episode.
 * shouldShowPopup checks that cached state against a per-account show record kept in key-value
 * storage, which saveShowMemory and updateDirectClose write. requestShortPlays reuses the last
 * request parameters for a request made at exit. All state lives in one singleton object, so reset
 * clears the cached parts of it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.strategy

import analytics.PlayerRetainRequestCostEvent
import android.os.SystemClock
import app.cache.MmkvStore
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.fetchFeatureValue
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvTagView
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel
import app.unlock.DataContent
import app.unlock.PvIxdaTra
import app.unlock.LordeRexEpisodeVodUI
import app.track.putIfAbsent
import app.unlock.stat.LocalizedStrings
import app.theme.StringRes2
import text.StringResolver
import app.DateUtil
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 退出播放器慧算法推荐位策略
 */
object PvPlayerRetainStrategy : MmkvStore() {

    /**
     * "#.#" keeps at most one decimal and drops it when it is zero: 12345 views gives 12.345,
     * shown as "12.3", and 12000 views gives "12".
     */
    private val decimalFormat = DecimalFormat("#.#")

    // 上次请求的参数缓存
    private var lastUser: String? = null
    /**
     * Together with lastUser and lastExcludeIds, this holds the parameters of the request in
     * flight or last kept. preLoadCache compares against them to skip repeats and to drop stale
     * results, and requestShortPlays sends them again.
     */
    var lastLordeRexId: String? = null
        private set
    private var lastExcludeIds: String? = null

    // 运营位配置及短剧数据（全量的前6条）
    var config: DataContent? = null
        private set
    /**
     * Holds either exactly six plays or none, because preLoadCache discards any shorter list.
     */
    var shortPlays: List<PvIxdaTra> = emptyList()
        private set

    /**
     * The key joins the current account name to a fixed suffix, so each account keeps its own
     * record. Returns null when nothing has been saved yet.
     */
    fun readShowMemory(): ShowMemory? {
        val key = "${requireAccount().name}_com.torbedor.read.welriria.drama.playerretainstrategy"
        return openPreferences("player_retain_config")
            .getString(key, null)
            ?.deserializeShowMemory()
    }

    /**
     * 是否需要展示推荐位弹窗
     * @return true 需要展示，false 不需要展示
     */
    fun shouldShowPopup(): Boolean {
        // A true result also writes the show record through decideShowPopup, so each call that
        // returns true is counted as one display.
        return decideShowPopup()
    }

    /**
     * 加载VOD UI 数据
     */
    suspend fun loadEpisodeVodUi(ixdaTra: PvIxdaTra): LordeRexEpisodeVodUI? {
        // Request failures are logged and become null instead of being thrown, so callers only
        // need to check for null.
        val series = runCatching {
            PvLordeRexEpisodesRepo.PvRemote()
                .requestEpisodes(ixdaTra.id.toString(), 1, 1, false)
        }.onFailure {
            PvLOG.logErrorWithThrowable("PvRetainStrategy", "【退出挽留弹窗】【请求】请求VodUI失败：${ixdaTra.id} ${ixdaTra.ixdaTraName}", it)
        }.getOrNull() ?: return null
        // A series with no episodes gives null.
        val episode = series.episodes.firstOrNull() ?: return null
        val vodUi = LordeRexEpisodeVodUI(series, episode)
        // Stores the built UI on the play object, so later users of this play can reuse it without
        // another request.
        ixdaTra.lordeRexEpisodeVodUI = vodUi
        return vodUi
    }

    /**
     * 构建角标
     */
    fun buildTagPair(ixdaTra: PvIxdaTra): Pair<TagItem, TagItem>? {
        // At least two labels are required. Only the first two are read, and each one adds at most
        // one tag.
        val labels = config?.recommendInfos
        if (null == labels || labels.size < 2) return null
        val tags = mutableListOf<TagItem>()

        for (i in 0..1) {
            when (labels[i]) {
                // 为你推荐
                "const_may_like" -> {
                    tags.add(TagItem(StringResolver.getString(StringRes2.mayLike), PvTagView.PvMode.LIKE))
                }
                // 分类标签-内容标签
                "content_tag" -> {
                    ixdaTra.contentTag?.firstOrNull()?.tagLocal?.let {
                        if (it.isNotEmpty()) {
                            tags.add(TagItem(it, PvTagView.PvMode.NORMAL))
                        }
                    }
                }
                // 分类标签-分类标签
                "category_tag" -> {
                    ixdaTra.categoryTag?.firstOrNull()?.tagLocal?.let {
                        if (it.isNotEmpty()) {
                            tags.add(TagItem(it, PvTagView.PvMode.NORMAL))
                        }
                    }
                }
                // 经典好剧
                "const_classic_good_drama" -> {
                    tags.add(TagItem(StringResolver.getString(StringRes2.classicGoodDrama), PvTagView.PvMode.CLASSIC))
                }
                // 热血飙升
                "const_hot_soars" -> {
                    tags.add(TagItem(StringResolver.getString(StringRes2.hotSoars), PvTagView.PvMode.POPULARITY))
                }
                // 近期热推
                "const_recent_hit" -> {
                    tags.add(TagItem(StringResolver.getString(StringRes2.recentHit), PvTagView.PvMode.HOT))
                }
                // 播放量
                "view_count" -> {
                    if (ixdaTra.viewCount > 0) {
                        // The count is shown in thousands. For example, 1500 views becomes "1.5K".
                        tags.add(TagItem(decimalFormat.format(ixdaTra.viewCount.toFloat() / 1000) + "K", PvTagView.PvMode.PLAY))
                    }
                }
            }
        }
        // A pair is returned only when both labels produced a tag. With labels ["view_count",
        // "content_tag"] and a viewCount of 0, only one tag is made and the result is null.
        return if (tags.size == 2) {
            tags[0] to tags[1]
        } else {
            null
        }
    }

    /**
     * 预加载缓存
     * @param lordeRexId 短剧ID
     * @param excludeLordeRexIds 排除的短剧ID，不传默认：value = lordeRexId
     * @param usr 用户ID
     */
    suspend fun preLoadCache(lordeRexId: String, excludeLordeRexIds: String = lordeRexId, usr: String = requireAccount().name) {
        // Skips the call when it matches the parameters of the last request, whether that request
        // is still running or was kept.
        if (usr == lastUser && lordeRexId == lastLordeRexId && excludeLordeRexIds == lastExcludeIds) {
            PvLOG.logInfo("PvRetainStrategy", "【退出挽留弹窗】【请求】相同的请求参数，不重复发起请求")
            return
        }
        // The parameters are recorded before the request starts. A later call with the same values
        // is then skipped, and a call with different values marks this request's result as stale.
        lastUser = usr
        lastLordeRexId = lordeRexId
        lastExcludeIds = excludeLordeRexIds

        // 是否命中退出时实时请求的实验
        val isHitExitRequest = "1" == PvABTest.PlayerExitRetainRequestTime.fetchFeatureValue()
        PvLOG.logInfo("PvRetainStrategy", "【退出挽留弹窗】【请求】是否命中退出播放器实时请求算法剧的实验:$isHitExitRequest")
        // 未命中实验时，由播放器预先请求
        val isRetainRequestByPlayer = !isHitExitRequest
        // 发起请求
        val preStartTime = SystemClock.uptimeMillis()
        // The request runs on the IO dispatcher. runCatching turns a failure into a Result so it
        // can be handled after the stale check.
        val result = withContext(Dispatchers.IO) {
            PvLOG.logInfo("PvRetainStrategy", "【退出挽留弹窗】【请求】发起网络请求，usr:$usr，lordeRexId:$lordeRexId，excludeLordeRexIds:$excludeLordeRexIds")
            runCatching {
                PvLordeRexEpisodesRepo.PvRemote().requestRetainPositions(
                    lordeRexId = lordeRexId,
                    excludeLordeRexIds = excludeLordeRexIds,
                    isRetainRequestByPlayer = isRetainRequestByPlayer,
                    limit = 0
                )
            }
        }
        val preEndTime = SystemClock.uptimeMillis()
        // The cost is reported whatever the outcome, including failed and stale requests.
        PlayerRetainRequestCostEvent(lordeRexId = lordeRexId,
            cost = preEndTime - preStartTime).report()
        // Another call changed the parameters while this one was waiting. Its result is dropped so
        // it cannot overwrite newer data.
        if (usr != lastUser ||
            lordeRexId != lastLordeRexId ||
            excludeLordeRexIds != lastExcludeIds) {
            PvLOG.logWarn("PvRetainStrategy", "【退出挽留弹窗】【请求】请求参数发生变更，本次请求无效，忽略请求结果")
            return
        }

        result.onFailure {
            PvLOG.logErrorWithThrowable("PvRetainStrategy", "【退出挽留弹窗】【请求】请求资源位失败", it)
            // Clearing the parameters lets the next call with the same values retry instead of
            // being skipped as a repeat.
            lastUser = null
            lastLordeRexId = null
            lastExcludeIds = null
            return
        }
        val positions = result.getOrNull()?.list
        val pagePlays = positions?.firstOrNull()
        PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【请求】请求资源位成功，有${positions?.size}条数据，${pagePlays?.shortPlays?.size}部剧，资源位名称：${pagePlays?.name}")
        config = pagePlays
        // Takes six plays only if at least six exist. For example, five plays gives an empty list.
        shortPlays = pagePlays?.shortPlays?.take(6)?.takeIf { it.size == 6 } ?: emptyList()
        // visible is true when the player prefetched the plays and false when the exit-time
        // request experiment is active.
        config?.visible = isRetainRequestByPlayer

        // In the experiment case an empty play list is accepted, because the plays are fetched
        // later by requestShortPlays.
        if (config == null || (isRetainRequestByPlayer && shortPlays.isEmpty())) {
            PvLOG.logError("PvRetainStrategy", "【退出挽留弹窗】【请求】请求到的资源位无效")
            lastUser = null
            lastLordeRexId = null
            lastExcludeIds = null
            return
        }

        // 预加载第一个短剧数据缓存，如果有命中，播放起来更快
        val ixdaTra = shortPlays.firstOrNull() ?: return
        PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【请求】预加载剧：${ixdaTra.id} ${ixdaTra.ixdaTraName}")
        val vodUI = withContext(Dispatchers.IO) {
            loadEpisodeVodUi(ixdaTra)
        }
        if (vodUI != null) {
            // Preloads the first play's first episode so it starts faster if the user picks it.
            PvLordeRexEpisodesViewModel.preloadEpisode(vodUI.lordeRex, vodUI.episode.order)
        }
    }

    /**
     * 根据运营位配置和本地展示记录判断是否展示弹窗
     */
    private fun decideShowPopup(): Boolean {
        // 未获取到配置，不展示
        val dataContent = config ?: run {
            PvLOG.logWarn("PvRetainStrategy", "【退出挽留弹窗】【展示策略】不展示，未获取到 运营位配置")
            return false
        }

        // Fewer than six plays is accepted only when visible is false, meaning the plays will be
        // requested at exit.
        if (shortPlays.size < 6) {
            if (dataContent.visible) {
                PvLOG.logWarn("PvRetainStrategy", "【退出挽留弹窗】【展示策略】不展示，推荐剧不满足6条")
                return false
            } else {
                PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】命中退出时请求挽留剧实验，退出时请求")
            }
        }

        PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】配置展示次数(0代表不限制):${dataContent.showCount}，配置展示周期:${dataContent.cycle}天")

        val memory = readShowMemory()
        if (memory != null) {
            val currentTime = System.currentTimeMillis()
            PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】周期内已经展示过${memory.showCount}次，首次展示时间：${memory.firstShowTime},末次展示时间:${memory.lastShowTime}")
            // 首次展示距今已满一个周期（按天计算）
            if (DateUtil.epochDay(currentTime) - DateUtil.epochDay(memory.firstShowTime) >= dataContent.cycle) {
                PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】第一次展示时间距离现在已经超过一个周期，可以展示，重新计数")
                // Saves a fresh record with showCount 1 and directCloseCount 0, which clears any
                // earlier direct closes.
                saveShowMemory()
                return true
            }
            // 判断周期内直接关闭的次数是否大于等于2次，连续2次直接关闭，则不展示
            if (memory.directCloseCount >= 2) {
                PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】周期内直接关闭的次数 ${memory.directCloseCount}，不展示")
                return false
            }

            // 周期内展示次数达到配置次数，则不展示
            if (memory.showCount >= dataContent.showCount && dataContent.showCount != 0) {
                PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】不展示，周期内展示次数：${memory.showCount}，大于等于配置次数：${dataContent.showCount}")
                return false
            }
            // 展示间隔时间不足，则不展示
            if (currentTime - memory.lastShowTime < dataContent.interval * 1000) {
                PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】不展示，周期内上次展示时间距现在：${currentTime - memory.lastShowTime}ms，小于展示间隔：${dataContent.interval * 1000}ms")
                return false
            }
            PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】符展符合示策略，展示弹窗")
            // Keeps the first show time and close count and adds one to the show count.
            saveShowMemory(lastMemory = memory)
            return true
        } else {
            PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】未展示过，可以展示")
            saveShowMemory()
            return true
        }
    }

    /**
     * 更新直接关闭的次数
     * 直接关闭时次数加 1，否则归 0
     */
    fun updateDirectClose(isDirectClose: Boolean) {
        // With no saved record there is nothing to update, so this call does nothing until the
        // popup has been shown once.
        val memory = readShowMemory() ?: return
        if (isDirectClose) {
            memory.directCloseCount += 1
            PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】直接关闭，保存直接关闭的次数  ${memory.directCloseCount}")
        } else {
            memory.directCloseCount = 0
            PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】不是直接关闭，更新直接关闭的次数归0")
        }
        // Writes to the same store and key that saveShowMemory uses, replacing the whole record.
        openEditor("player_retain_config")
            .putString("${requireAccount().name}_com.torbedor.read.welriria.drama.playerretainstrategy", memory.toJson())
            .apply()
    }

    /**
     * 请求挽留剧列表
     */
    suspend fun requestShortPlays(playTime: Long): Result<List<PvIxdaTra>> {
        // Logged at warn level even though this is a normal request.
        PvLOG.logWarn("PvRetainStrategy", "【退出挽留弹窗】【请求剧】当前播放时长：${playTime}")
        return runCatching {
            // Sends the parameters from the last preLoadCache call, or empty strings after reset
            // or a failed preload. A missing list or position gives an empty list, not a failure.
            PvLordeRexEpisodesRepo.PvRemote().requestRetainPositions(
                lordeRexId = lastLordeRexId ?: "",
                excludeLordeRexIds = lastExcludeIds ?: "",
                isRetainRequestByPlayer = true,
                limit = 6,
                playTime = playTime
            )?.list?.firstOrNull()?.shortPlays ?: emptyList()
        }.onSuccess {
            // Preloads the first play's VOD UI and attaches it to that play. loadEpisodeVodUi
            // returns null on failure and does not throw, so the Result stays a success.
            it.firstOrNull()?.let { ixdaTra -> loadEpisodeVodUi(ixdaTra) }
        }
    }

    /**
     * 保存展示的次数
     * @param lastMemory 上次的展示记录，为空时重新计数
     */
    fun saveShowMemory(lastMemory: ShowMemory? = null) {
        // 使用默认的直接退出的标志为 0
        var showMemory = ShowMemory(firstShowTime = System.currentTimeMillis(), lastShowTime = System.currentTimeMillis(), showCount = 1, directCloseCount = 0)

        // 保持直接关闭的次数保持不变
        lastMemory?.let {
            // With a previous record, for example {first=T0, count=2, close=1}, the new record is
            // {first=T0, last=now, count=3, close=1}.
            showMemory = ShowMemory(
                firstShowTime = it.firstShowTime,
                lastShowTime = System.currentTimeMillis(),
                showCount = it.showCount + 1,
                directCloseCount = it.directCloseCount
            )
        }

        PvLOG.logDebug("PvRetainStrategy", "【退出挽留弹窗】【展示策略】保存周期内的展示信息：$showMemory")
        // apply() queues the write without waiting for it, so the next readShowMemory already sees
        // the new value.
        openEditor("player_retain_config")
            .putString("${requireAccount().name}_com.torbedor.read.welriria.drama.playerretainstrategy", showMemory.toJson())
            .apply()
    }

    /**
     * Any missing field reads as 0, so an empty JSON object gives a record with zero times and
     * counts.
     */
    fun String.deserializeShowMemory(): ShowMemory {
        val json = JSONObject(this)
        return ShowMemory(
            firstShowTime = json.optLong("firstShowTime", 0L),
            lastShowTime = json.optLong("lastShowTime", 0L),
            showCount = json.optInt("showCount", 0),
            directCloseCount = json.optInt("directCloseCount", 0)
        )
    }

    /**
     * 重置
     */
    fun reset() {
        // Clears only the cached request and data in memory. The stored show record is kept, so
        // display limits carry over.
        lastUser = null
        lastLordeRexId = null
        lastExcludeIds = null
        config = null
        shortPlays = emptyList()
    }

    /**
     * Holds one tag's text and display mode for the pair built by buildTagPair.
     */
    data class TagItem(
        val str: String,
        val mode: PvTagView.PvMode) {

        override fun toString(): String {
            return "PvTag(str=$str, mode=$mode)"
        }
    }

    /**
     * Only directCloseCount can change, and updateDirectClose changes it in place before saving
     * the record again. The other fields are fixed, so saveShowMemory builds a new instance
     * instead.
     */
    class ShowMemory(
        val firstShowTime: Long,
        val lastShowTime: Long,
        val showCount: Int,
        var directCloseCount: Int) {

        fun toJson(): String {
            return JSONObject().apply {
                putIfAbsent("firstShowTime", firstShowTime)
                putIfAbsent("lastShowTime", lastShowTime)
                putIfAbsent("showCount", showCount)
                putIfAbsent("directCloseCount", directCloseCount)
            }.toString()
        }

        /**
         * Two records are equal only when all four fields match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowMemory) return false

            if (firstShowTime != other.firstShowTime) return false
            if (lastShowTime != other.lastShowTime) return false
            if (showCount != other.showCount) return false
            if (directCloseCount != other.directCloseCount) return false

            return true
        }

        override fun toString(): String {
            return "PvShowMemory(firstShowTime=$firstShowTime, lastShowTime=$lastShowTime, showCount=$showCount, directCloseCount=$directCloseCount)"
        }

        /**
         * Uses the same four fields as equals, so equal records always give the same hash.
         */
        override fun hashCode(): Int {
            var result = firstShowTime.hashCode()
            result = 31 * result + lastShowTime.hashCode()
            result = 31 * result + showCount.hashCode()
            result = 31 * result + directCloseCount.hashCode()
            return result
        }
    }
}
