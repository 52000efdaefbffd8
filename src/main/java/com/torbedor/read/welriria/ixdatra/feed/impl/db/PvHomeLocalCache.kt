/*
 * Keeps a process-wide in-memory copy of the home channel list and each channel's section list,
 * loaded from a Room database on an IO coroutine. initData checks the cache age stored in
 * KeyValueStore first. A stale cache is deleted from the database instead of loaded. A fresh one
 * is read key by key into a temporary concurrent map, then merged into homeContentCache under its
 * lock. Cover labels are parsed lazily from a separate JSON string.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.db

import app.AppLaunchInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import app.history.PvHomeLocalCacheTrace
import app.history.HomeChannelDao
import app.history.HomeContentDao
import app.host.HostAppProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.data.mapping.HomeContentEntity
import app.data.mapping.toDomain
import app.zenrario.PvCoverLabel
import app.zenrario.ZenraRioLocalSection
import storage.KeyValueStore
import java.util.concurrent.ConcurrentHashMap

/**
 * 本地缓存：包括频道数据和模块数据。
 */
object PvHomeLocalCache {

    private val TAG: String = "PvHomeLocalCache"

    /**
     * SupervisorJob stops one failed load or clear from cancelling the scope, so later launches
     * still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Lazy, so the database opens on first DAO use, which in this object always happens inside a
     * scope coroutine.
     */
    private val channelDaoLazy = lazy { createChannelDao() }
    private val homeDaoLazy = lazy { createHomeDao() }

    private val homeDao: HomeContentDao
        get() = homeDaoLazy.value

    private val channelDao: HomeChannelDao
        get() = channelDaoLazy.value

    private fun createHomeDao(): HomeContentDao =
        PvAPPRoomDataBase.getDatabase(AppLaunchInfo.getContext()).getHomeContentDao()

    private fun createChannelDao(): HomeChannelDao =
        PvAPPRoomDataBase.getDatabase(AppLaunchInfo.getContext()).getHomeChannelDao()

    /**
     * 本地缓存列表
     */
    val localChannelList = ArrayList<PvLocalChannelItemModel>()

    /**
     * 本地缓存内容
     * key：频道key
     * value：模块列表
     */
    private val homeContentCache = HashMap<String, List<ZenraRioLocalSection>>()

    val loadedKeys = HashMap<String, Boolean>()

    /**
     * 缓存是否有效（正式环境24小时内有效）
     */
    private fun isCacheValid(): Boolean {
        // A missing key reads as 0, so the duration is the whole epoch time and the cache counts
        // as expired.
        val initTime = KeyValueStore.getDefault().getLong("key_home_cache_init_time", 0)
        val now = System.currentTimeMillis()
        val duration = now - initTime
        // 沙盒测试超过1分钟，正式环境超过24小时为过期
        val isExpired = if (HostAppProvider.getHost().tabIndex == 4) {
            val expired = duration >= 1 * 60 * 1000
            PvLOG.logDebug(
                TAG,
                "isValueValid: 沙盒：缓存时间: " + duration / 1000 + " 秒，是否过期：" + expired,
            )
            expired
        } else {
            val expired = duration >= 24 * 60 * 60 * 1000
            PvLOG.logDebug(
                TAG,
                "isValueValid: 正式：缓存时间: " + duration / 1000 / 60 + " 分，是否过期：" + expired,
            )
            expired
        }
        return !isExpired
    }

    private fun loadKeyFromDb(key: String, homeContentDataSafe: ConcurrentHashMap<String, List<ZenraRioLocalSection>>) {
        try {
            val entityList: List<HomeContentEntity?>? = homeDao.getByChannel(key)
            // Null rows are dropped; a null list stores nothing, while an empty list is stored as
            // an empty entry.
            val sectionList: List<ZenraRioLocalSection>? = entityList?.mapNotNull { it?.toDomain() }
            // 只有sectionList不为null时，才放到对应的key
            if (sectionList != null) {
                homeContentDataSafe[key] = sectionList
            } else {
                PvLOG.logInfo(TAG, "没有对应的列表内容，当前 key: $key")
            }
        } catch (e: Exception) {
            // Caught per key, so one failing channel does not stop initData loading the rest.
            PvLOG.logError(TAG, "获取对应列表内容异常，当前 key: $key, Error: ${e.message}")
        }
    }

    fun clearAllData() {
        // Removes only database rows; localChannelList and homeContentCache keep what they already
        // hold.
        scope.launch {
            try {
                channelDao.deleteAll()
                homeDao.deleteAll()
                PvLOG.logInfo(TAG, "clearAllData: 清除本地缓存成功")
            } catch (e: Exception) {
                PvLOG.logError(TAG, "clearAllData: 清除本地缓存异常: ${e.message}")
            }
        }
    }

    /**
     * Returns the live map, not a copy; initData writes it while locked on it.
     */
    fun getHomeContentCacheMap(): HashMap<String, List<ZenraRioLocalSection>> {
        return homeContentCache
    }

    /**
     * 封面标签缓存
     */
    private var coverLabelMapCache: Map<String, PvCoverLabel>? = null

    /**
     * Keeps the generic Map type at runtime for Gson.
     */
    private class CoverLabelMapTypeToken : TypeToken<Map<String, PvCoverLabel>>()
    fun getCoverLabelMap(): Map<String, PvCoverLabel>? {
        /**
         * If the key is missing or parsing fails, the cache stays null and the next call tries
         * again.
         */
        if (coverLabelMapCache == null) {
            KeyValueStore.getDefault().getString("coverLabelMap", null)?.let { jsonStr ->
                runCatching {

                    Gson().fromJson<Map<String, PvCoverLabel>>(
                        jsonStr,
                        CoverLabelMapTypeToken().type,
                    )
                }.getOrNull().let {
                    coverLabelMapCache = it
                }
            }
        }
        return coverLabelMapCache
    }

    fun initData() {
        // Nothing is loaded after a clear, so the in-memory data stays as it was.
        if (!isCacheValid()) {
            PvLOG.logDebug(TAG, "initData: 缓存过期")
            clearAllData()
            return
        }
        scope.launch {
            try {
                val channelList = channelDao.getAll()?.filterNotNull()
                if (channelList.isNullOrEmpty()) {
                    PvLOG.logInfo(TAG, "initData: 本地无缓存")
                    return@launch
                }
                // Replaced under its own lock so readers locking on it never see a half-filled
                // list.
                synchronized(localChannelList) {
                    localChannelList.clear()
                    localChannelList.addAll(channelList)
                }
                val safeHomeMap = ConcurrentHashMap<String, List<ZenraRioLocalSection>>()
                val start = System.currentTimeMillis()
                // A channel with sub-navigation loads only its sub keys: channel A with subs A1
                // and A2 loads A1 and A2, while channel B without subs loads B.
                channelList.forEach { channelModel ->
                    if (channelModel.key.isNotEmpty()) {
                        if (!channelModel.subNavs.isNullOrEmpty()) {
                            channelModel.subNavs?.forEach { subChannelModel ->
                                if (subChannelModel.key.isNotEmpty()) {
                                    loadKeyFromDb(subChannelModel.key, safeHomeMap)
                                }
                            }
                        } else {
                            loadKeyFromDb(channelModel.key, safeHomeMap)
                        }
                    } else {
                        PvLOG.logInfo(TAG, "无效Key: ${channelModel.key}")
                    }
                }
                val end = System.currentTimeMillis() - start
                // putAll merges, so keys from this pass overwrite older entries and other keys
                // stay.
                synchronized(homeContentCache) {
                    homeContentCache.putAll(safeHomeMap)
                }
                PvLOG.logDebug(TAG, "本地数据初始化完成，耗时 in ${end} ms.")
            } catch (e: Exception) {
                PvLOG.logError(TAG, "本地数据初始化异常: ${e.message}")
                // Per-key failures are already caught in loadKeyFromDb, so this catches other
                // failures, such as getAll.
                PvHomeLocalCacheTrace(e.message ?: "本地数据初始化异常").report()
            }
        }
    }
}
