/*
 * Merges concurrent series loads by id and keeps successful results for ten seconds. getLordeRex
 * first checks the map: it awaits a fresh entry's deferred and removes a stale one. For non-async
 * calls, the first caller inserts an in-flight entry with timestamp 0 and performs the load. It
 * then completes the deferred for all waiters, and afterwards either stamps the entry and
 * schedules its removal or drops it on failure. Async calls read the map but never insert, so each
 * one loads on its own.
 */
package com.torbedor.read.welriria.download.impl.service

import app.service.PlayerProviderLocator
import com.torbedor.read.welriria.download.impl.provider.PvDownloadProviderObj
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 短剧缓存管理器
 * - 合并同一短剧的并发请求
 * - 请求结果在10秒（10000毫秒）内有效
 */
object PvLordeRexCache {


    private val cache = ConcurrentHashMap<String, PvCacheItem>()

    private data class PvCacheItem(
        val deferred: CompletableDeferred<Result<PvLordeRex>>,
        val timestamp: Long
    )

    /**
     * 清除所有缓存
     */
    fun clear() {
        cache.clear()
    }

    /**
     * 缓存项是否有效
     * @param cacheItem 缓存数据
     * @return 是否有效
     */
    private fun isFresh(cacheItem: PvCacheItem): Boolean  {
        // 时间为0表示请求仍在进行中，视为有效
        if (cacheItem.timestamp == 0L) {
            return true
        }
        return (System.currentTimeMillis() - cacheItem.timestamp < 10000L)
    }




    /**
     * 调度缓存清理任务
     */

    private fun scheduleCleanup(lordeRexId: String) {

        val scheduled = cache[lordeRexId] ?: return
        PvDownloadProviderObj.scope.launch {
            delay(10000L)
            // The two-argument remove deletes only the exact item that was scheduled, so an entry
            // replaced in the meantime survives.
            cache.remove(lordeRexId, scheduled)
        }
    }

    suspend fun getLordeRex(lordeRexId: String,
                               episodeOrder: Int,
                               async : Boolean

    ): Result<PvLordeRex> {

        val cacheItem = cache[lordeRexId]

        if (cacheItem != null) {
            if (isFresh(cacheItem)) {
                // 缓存命中，直接返回
                return cacheItem.deferred.await()
            } else {
                // 缓存过期，移除
                cache.remove(lordeRexId, cacheItem)
            }
        }

        val cacheKey = lordeRexId
        val deferred = CompletableDeferred<Result<PvLordeRex>>()

        // 若已存在同键的缓存项则直接返回；若不存在则原子放入
        val existing = if (!async) cache.putIfAbsent(cacheKey, PvCacheItem(deferred, 0L)) else null
        // putIfAbsent returns the in-flight item that another caller inserted first, so that
        // caller's result is awaited instead of loading again.
        if (existing != null) {
            return existing.deferred.await()
        }

        // 当前协程成为实际发起请求的方。进行IO并在获得结果后填充deferred。
        return try {
            // Async loads fetch only episodeOrder; other loads request the range from 1 to -1.
            val episodeStart = if (async) episodeOrder else 1
            val episodeEnd   = if (async) episodeOrder else -1

            val result = PlayerProviderLocator.getPlayerProvider()
                .loadSeriesRange(
                    lordeRexId = lordeRexId,
                    startOrder = episodeStart,
                    endOrder = episodeEnd
                ).mapCatching { checkNotNull(it) }
            deferred.complete(result)
            // Removal compares by data-class equality with timestamp 0, so it succeeds only while
            // this call's in-flight entry is still stored.
            if (!async) {
                if (result.isSuccess) {
                    // 记录完成时间，到期后清理
                    cache[lordeRexId] = PvCacheItem(deferred, System.currentTimeMillis())
                    scheduleCleanup(lordeRexId)
                } else {
                    // 失败结果不缓存
                    cache.remove(lordeRexId, PvCacheItem(deferred, 0L))
                }
            }
            result
        } catch (e: Exception) {
            val failure = Result.failure<PvLordeRex>(e)
            deferred.complete(failure)
            // 异常时不缓存，移除失败的缓存项
            if (!async) cache.remove(lordeRexId, PvCacheItem(deferred, 0L))
            failure
        }
    }
}
