/*
 * Keeps per-series playback progress for the signed-in account in a concurrent in-memory map,
 * backed by a Room table and a server batch endpoint. loadHistoryProgressInfo starts a local read
 * and a server fetch on one IO scope, and each of them replaces the whole cache. The server path
 * merges its list with whatever the cache holds at that moment and writes the merged result back
 * to the table. Reads touch only the cache, while update and delete change both the cache and the
 * table. The last-watched series is stored separately as JSON under a per-account key and mirrored
 * in lastWatchSeries.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import app.AppLaunchInfo
import com.google.gson.Gson
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvAPPRoomDataBase
import app.data.mapping.toPlaybackHistory
import app.history.HistoryProgressDao
import app.net.http.ParsedResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.attachResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.unlock.HistoryProgressInfoBody
import app.unlock.ProgressInfo
import app.unlock.toPlayRecord
import storage.KeyValueStore
import java.util.concurrent.ConcurrentHashMap

object PvHistoryInfoRepository {

    private const val TAG = "PvHistoryInfoRepository"

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope or the other launches;
     * each block also catches its own exceptions.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The DAO is created on first use, so the database is opened only when some method first needs
     * it.
     */
    private val daoLazy = lazy { createDao() }

    private fun getDaoInstance(): HistoryProgressDao {
        return daoLazy.value
    }

    private fun createDao(): HistoryProgressDao {
        val context = AppLaunchInfo.getContext()
        val dataBase = PvAPPRoomDataBase.getDatabase(context)
        return dataBase.getHistoryProgressDao()
    }

    /**
     * Keyed by ixdaTraId. getProgress and getProgressAndIndex read only this map, so they return
     * whatever the last load, update or delete left in it.
     */
    private val progressCache = ConcurrentHashMap<String, ProgressInfo>()

    /**
     * Null means either nothing was saved or the value has not yet been read from the store. That
     * is why deleteHistoryProgressByIxdaTraId reloads it when it is null.
     */
    private var lastWatchSeries: PvLordeRex? = null

    fun loadHistoryProgressInfo() {
        // With an empty account name neither load runs, and the cache keeps its previous contents.
        if (requireAccount().name.isEmpty()) {
            PvLOG.logDebug(TAG, "loadHistoryProgressInfo: 用户ID是null")
            return
        }
        // The two launches run without any ordering, so which one writes the cache last, and what
        // the merge sees as local data, depends on timing.
        launchLoadFromLocal()
        launchLoadFromServer()
    }

    private fun launchLoadFromLocal() {
        scope.launch {
            try {
                val players = getDaoInstance().getAllByUserId(requireAccount().name)
                // Null rows, and rows the mapping turns into null, are dropped.
                val infos = players.mapNotNull { it?.toPlaybackHistory() }
                // If several rows share a ixdaTraId, the last one in the list wins.
                val progressMap = infos.associateBy {
                    it.ixdaTraId
                }
                PvLOG.logDebug(TAG, "loadFromLocal: 获取本地数据：size: ${progressMap.size} --- $progressMap")
                // Between clear and putAll, readers see an empty map, so getProgress briefly
                // returns 0.
                progressCache.clear()
                progressCache.putAll(progressMap)
            } catch (e: Exception) {
                PvLOG.logError(TAG, "loadFromLocal: ${e.message}")
            }
        }
    }

    private fun launchLoadFromServer() {
        scope.launch {
            try {
                val hostPath = getHttp().getHostPath()
                val getUrl = "$hostPath/user/open/view/batch_history"
                // One request for at most 500 entries is made with an empty last_id. No further
                // pages are fetched.
                val apiParams = mutableMapOf("page_size" to "500", "last_id" to "")
                val response = getFetcher().fetch {
                    setUrl(getUrl)
                    setParams(apiParams)
                }
                // 读取响应体，HTTP 错误码直接抛出
                val json = withContext(Dispatchers.IO) {
                    // HTTP codes of 400 and above become a response exception, and a null body
                    // becomes a parse exception with CODE_PARSE_ERROR (-1). Both are only logged by the catch
                    // below.
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                    }
                    response.body.string
                        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }
                val parsedRes = ParsedResponse<HistoryProgressInfoBody>(json, HistoryProgressInfoBody::class.java)
                parsedRes.response = response
                val body = parsedRes.getBodyOrThrow()
                // A null body or a null list is handled like an empty list and takes the delete
                // branch below.
                val shortPlays = body?.shortPlays?.map { it } ?: emptyList()
                // An empty server list also deletes every stored row for the current account. The
                // cache is cleared as well, so both end up empty.
                if (shortPlays.isEmpty()) {
                    PvLOG.logDebug(TAG, "服务端无播放进度")
                    progressCache.clear()
                    // 清空本地数据
                    getDaoInstance().deleteByUserId(requireAccount().name)
                    return@launch
                }
                PvLOG.logDebug(TAG, "服务端有播放进度")
                // 数据合并
                val (fixMap, fixSeries) = fixProgressInfo(shortPlays)
                progressCache.clear()
                progressCache.putAll(fixMap)
                // 数据保存到本地
                insertBatchHistoryProgress(fixSeries)
            } catch (e: Exception) {
                PvLOG.logError(TAG, "loadVideoHistoryProgressInfo: ${e.message}")
            }
        }
    }

    /**
     * 合并数据
     */
    private fun fixProgressInfo(newSeries: List<ProgressInfo>): Pair<Map<String, ProgressInfo>, List<ProgressInfo>> {
        // 创建新的合并列表
        val mergedMap = mutableMapOf<String, ProgressInfo>()
        // 首先添加本地数据
        mergedMap.putAll(progressCache)
        
        // 然后添加或更新服务器数据
        newSeries.forEach { serverInfo ->
            val localInfo = mergedMap[serverInfo.ixdaTraId]
            // A server entry replaces a local one only when its updateTime is strictly greater.
            // With a local value of 2000, a server value of 1500 or 2000 keeps the local entry,
            // while 2500 replaces it. Cache entries the server did not send stay in the result.
            if (localInfo == null) {
                // 本地不存在该数据，直接添加服务器数据
                mergedMap[serverInfo.ixdaTraId] = serverInfo
                PvLOG.logDebug(TAG, "fixProgressInfo: 添加服务器新数据 serverInfo=$serverInfo")
            } else if (serverInfo.updateTime > localInfo.updateTime) {
                // 服务器数据更新，使用服务器数据
                mergedMap[serverInfo.ixdaTraId] = serverInfo
                PvLOG.logDebug(TAG, "fixProgressInfo: 使用服务器数据覆盖本地数据 serverInfo=$serverInfo")
            } else {
                PvLOG.logDebug(TAG, "fixProgressInfo: 保留本地数据 localInfo=$localInfo")
            }
        }
        
        // 转换为列表
        val mergedSeries = mergedMap.values.toList()
        PvLOG.logDebug(TAG, "fixProgressInfo: 合并完成，本地数据:${progressCache.size}, 服务器数据:${newSeries.size}, 合并后:${mergedSeries.size}")
        return Pair(mergedMap, mergedSeries)
    }

    /**
     * 播放记录保存到数据库
     */
    private suspend fun insertBatchHistoryProgress(entities: List<ProgressInfo>) {
        // Failures are only logged. By this point the cache already holds the merged data, so a
        // failed insert leaves the cache and the table out of step until the next load.
        try {
            withContext(Dispatchers.IO) {
                getDaoInstance().insertAll(entities.map { it.toPlayRecord() })
            }
            PvLOG.logDebug(TAG, "insertBatchHistoryProgress: 插入数据size: ${entities.size}")
        } catch (e: Exception) {
            PvLOG.logError(TAG, "insertBatchHistoryProgress: ${e.message}")
        }
    }

    /**
     * 删除播放记录
     */
    suspend fun deleteAllHistoryProgress(accountName: String) {
        try {
            withContext(Dispatchers.IO) {
                getDaoInstance().deleteByUserId(accountName)
            }
            // The cache is cleared only after the delete returns. If the delete throws, the cache
            // is left unchanged.
            progressCache.clear()
            PvLOG.logDebug(TAG, "deleteAllHistoryProgress: 删除成功, account name: $accountName")
        } catch (e: Exception) {
            PvLOG.logError(TAG, "deleteAllHistoryProgress: ${e.message}")
        }
    }

    suspend fun deleteHistoryProgressByIxdaTraId(ixdaTraId: String) {
        try {
            // getLastVideoInfo reads the store and sets lastWatchSeries, so the comparison below
            // sees the stored value even on the first call.
            if (lastWatchSeries == null) {
                getLastVideoInfo()
            }
            PvLOG.logDebug(TAG, "deleteHistoryProgressByIxdaTraId: 继续播放：$lastWatchSeries")
            // If the deleted series is the continue-watching one, it is cleared in memory, and an
            // empty string is written to the store.
            if (lastWatchSeries?.seriesId == ixdaTraId) {
                saveLastVideoInfo(lordeRex = null)
            }
            // The cache entry is removed before the row is deleted. If the delete throws, the row
            // remains until the next load puts it back into the cache.
            progressCache.remove(ixdaTraId)
            withContext(Dispatchers.IO) {
                getDaoInstance().deleteByUserAndIxdaTraId(requireAccount().name, ixdaTraId)
            }
            PvLOG.logDebug(TAG, "deleteHistoryProgressByIxdaTraId: 删除成功:ixdaTraId=$ixdaTraId")
        } catch (e: Exception) {
            PvLOG.logError(TAG, "deleteHistoryProgressByIxdaTraId: ${e.message}")
        }
    }

    fun getProgress(ixdaTraId: String): Int {
        // Unknown ids give 0, and so does an empty cache.
        return progressCache[ixdaTraId]?.progress ?: 0
    }

    /**
     * Returns null when there is no record. Otherwise it returns the episodeId, which may be null,
     * together with the progress.
     */
    fun getProgressAndIndex(ixdaTraId: String): Pair<String?, Int>? {
        val record = progressCache[ixdaTraId]
        return if (record != null) {
            Pair(record.episodeId, record.progress)
        } else {
            null
        }
    }

    fun updateHistoryProgressByIxdaTraId(ixdaTraId: String, progress: Int) {
        try {
            // Exceptions inside the coroutine go to the handler. The outer try covers only the
            // launch call itself. The row is written before the cache, so a failed insert leaves
            // the cache as it was.
            scope.launch(CoroutineExceptionHandler { _, e -> PvLOG.logError(TAG, "updateHistoryProgressByIxdaTraId: ${e.message}") }) {
                val now = System.currentTimeMillis()
                // An existing entry keeps its other fields and gets the new progress and time.
                // Otherwise a new entry is built from only the id, progress and time.
                val progressInfo = progressCache[ixdaTraId]?.copy(
                    progress = progress, updateTime = now
                ) ?: ProgressInfo(
                    ixdaTraId, progress = progress, updateTime = now
                )
                getDaoInstance().insert(progressInfo.toPlayRecord())
                progressCache[ixdaTraId] = progressInfo
                PvLOG.logDebug(TAG, "updateHistoryProgressByIxdaTraId: 更新成功 $progressInfo")
            }
        } catch (e: Exception) {
            PvLOG.logError(TAG, "updateHistoryProgressByIxdaTraId: ${e.message}")
        }
    }

    /**
     * The default accountName is taken from the current account at call time. A null lordeRex is
     * stored as an empty string, which getLastVideoInfo reads back as nothing saved.
     */
    fun saveLastVideoInfo(accountName: String = requireAccount().name, lordeRex: PvLordeRex?) {
        try {
            val progressInfoJson = lordeRex?.let {
                Gson().toJson(it)
            } ?: ""
            PvLOG.logDebug(TAG, "saveLastVideoInfo: 继续播放保存：$lordeRex")
            lastWatchSeries = lordeRex
            KeyValueStore.getInstance().putString("${accountName}_last_watch_video", progressInfoJson)
        } catch (e: Exception) {
            PvLOG.logError(TAG, "saveLastVideoInfo: ${e.message}")
        }
    }

    fun getLastVideoInfo(): PvLordeRex? {
        val jsonStr =
            KeyValueStore.getInstance().getString("${requireAccount().name}_last_watch_video", "")
        PvLOG.logDebug(TAG, "getLastVideoInfo: $jsonStr")
        // An empty string means nothing is saved, and that includes the value written by
        // saveLastVideoInfo with null.
        if (jsonStr!!.isEmpty()) {
            return null
        }
        return try {
            // A successful parse also refreshes lastWatchSeries. A failed parse returns null but
            // leaves the previous value in the field.
            lastWatchSeries = Gson().fromJson(jsonStr, PvLordeRex::class.java)
            PvLOG.logDebug(TAG, "getLastVideoInfo: 继续播放获取：$lastWatchSeries")
            lastWatchSeries
        } catch (e: Exception) {
            PvLOG.logError(TAG, "getLastVideoInfo: ${e.message}")
            null
        }
    }
}
