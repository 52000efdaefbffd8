/*
 * Keeps loaded ad entities in three process-wide maps keyed by caller-supplied strings, one map
 * each for the "reward", "inter" and "splash" types. putCache chooses a map from the entity's own
 * adType, while getCache and removeCache choose it from a type argument, so a lookup finds an
 * entity only when the caller's type matches the adType it was stored under. clearInvalidAds
 * sweeps all three maps and drops every entity flagged isInvalid. The maps are ConcurrentHashMap,
 * so iteration during a sweep is weakly consistent, and entities put while a sweep runs may or may
 * not be checked.
 */
package ad.config

import adcore.AdEntity
import com.torbedor.read.welriria.PvLOG
import java.util.concurrent.ConcurrentHashMap

/**
 * A singleton object, so every caller reads and writes the same three pools.
 */
object AdCacheManager {
    // 激励视频缓存池
    private val rewardCache: MutableMap<String, AdEntity<*>> = ConcurrentHashMap()

    // 插屏缓存池
    private val interstitialCache: MutableMap<String, AdEntity<*>> = ConcurrentHashMap()

    // 开屏缓存池
    private val splashCache: MutableMap<String, AdEntity<*>> = ConcurrentHashMap()

    /**
     * 清理无效广告实体
     */
    /**
     * 遍历并清理无效的广告实体
     * 注意：此方法会先记录日志，再进行移除。
     * 同时检查当前状态，如果正在[加载中]，会发出警告，因为这可能是并发请求误判清理。
     */
    fun clearInvalidAds() {
        PvLOG.logDebug("idrama_ad_cache", "【缓存池】开始清理无效广告实体")

        // 检查并移除 rewardCache
        var rewardRemoved = 0
        // Removing through the entry iterator deletes the entry from the ConcurrentHashMap without
        // a ConcurrentModificationException, even when other threads write to the map at the same
        // time.
        val rewardIt = rewardCache.entries.iterator()
        while (rewardIt.hasNext()) {
            val entry = rewardIt.next()
            val key = entry.key
            val value = entry.value

            // Only isInvalid decides removal, and isLoadFinish only picks a warning or a debug
            // log, so an invalid entity that is still loading is removed as well.
            if (value.isInvalid) {
                if (!value.isLoadFinish) {
                    PvLOG.logWarn("idrama_ad_cache", "【激励视频缓存池】警告: 正在移除的无效广告仍在[加载中](isLoadFinish=false)! 这可能是被并发请求误判清理。key: $key, entity: $value")
                } else {
                    PvLOG.logDebug("idrama_ad_cache", "【激励视频缓存池】移除无效广告 key: $key, entity: $value")
                }
                rewardIt.remove()
                rewardRemoved++
            }
        }
        // The map's toString prints every remaining key with its entity, so this line shows what
        // survived the sweep.
        PvLOG.logDebug("idrama_ad_cache", "【激励视频缓存池】清理完成，移除 $rewardRemoved 个无效广告，当前状态: $rewardCache")

        // 检查并移除 interstitialCache
        var interRemoved = 0
        // This repeats the reward sweep on the interstitial pool, with the same removal rule and
        // the same logging.
        val interIt = interstitialCache.entries.iterator()
        while (interIt.hasNext()) {
            val entry = interIt.next()
            val key = entry.key
            val value = entry.value

            if (value.isInvalid) {
                if (!value.isLoadFinish) {
                    PvLOG.logWarn("idrama_ad_cache", "【插屏缓存池】警告: 正在移除的无效广告仍在[加载中](isLoadFinish=false)! 这可能是被并发请求误判清理。key: $key, entity: $value")
                } else {
                    PvLOG.logDebug("idrama_ad_cache", "【插屏缓存池】移除无效广告 key: $key, entity: $value")
                }
                interIt.remove()
                interRemoved++
            }
        }
        PvLOG.logDebug("idrama_ad_cache", "【插屏缓存池】清理完成，移除 $interRemoved 个无效广告，当前状态: $interstitialCache")

        // 检查并移除 splashCache
        var splashRemoved = 0
        // This repeats the same sweep on the splash pool.
        val splashIt = splashCache.entries.iterator()
        while (splashIt.hasNext()) {
            val entry = splashIt.next()
            val key = entry.key
            val value = entry.value

            if (value.isInvalid) {
                if (!value.isLoadFinish) {
                    PvLOG.logWarn("idrama_ad_cache", "【开屏缓存池】警告: 正在移除的无效广告仍在[加载中](isLoadFinish=false)! 这可能是被并发请求误判清理。key: $key, entity: $value")
                } else {
                    PvLOG.logDebug("idrama_ad_cache", "【开屏缓存池】移除无效广告 key: $key, entity: $value")
                }
                splashIt.remove()
                splashRemoved++
            }
        }
        PvLOG.logDebug("idrama_ad_cache", "【开屏缓存池】清理完成，移除 $splashRemoved 个无效广告，当前状态: $splashCache")
        // For example, removing 2 reward, 0 inter and 1 splash entries reports a total of 3.
        PvLOG.logDebug("idrama_ad_cache", "【缓存池】清理完成，共移除 ${rewardRemoved + interRemoved + splashRemoved} 个无效广告")
    }

    /**
     * Looks the key up in the pool named by type and logs only on a hit, so a missing key returns
     * null without a log.
     */
    fun getCache(key: String, type: String): AdEntity<*>? {
        when (type) {
            "reward" -> {
                val entityR = rewardCache[key]
                if (entityR != null) {
                    // The safe call on result means a null result logs loadSuc as null instead of
                    // throwing.
                    PvLOG.logDebug(
                        "idrama_ad_cache", "[缓存池读取] 成功命中【激励视频(rewardCache)】缓存池, key: " +
                                "$key, 平台: ${entityR.platform}, isLoadFinish: ${entityR.isLoadFinish}, loadSuc: ${entityR.result?.isValid}"
                    )
                }
                return entityR
            }

            "inter" -> {
                val entityI = interstitialCache[key]
                if (entityI != null) {
                    PvLOG.logDebug(
                        "idrama_ad_cache", "[缓存池读取] 成功命中【插屏(interstitialCache)】缓存池, key: " +
                                "$key, 平台: ${entityI.platform}, isLoadFinish: ${entityI.isLoadFinish}, loadSuc: ${entityI.result?.isValid}"
                    )
                }
                return entityI
            }

            "splash" -> {
                val entityS = splashCache[key]
                if (entityS != null) {
                    PvLOG.logDebug(
                        "idrama_ad_cache", "[缓存池读取] 成功命中【开屏(splashCache)】缓存池, key: " +
                                "$key, 平台: ${entityS.platform}, isLoadFinish: ${entityS.isLoadFinish}, loadSuc: ${entityS.result?.isValid}"
                    )
                }
                return entityS
            }
        }
        // Reached only for type strings other than "reward", "inter" and "splash".
        return null
    }

    /**
     * 根据 entity 自身的类型，将其写入对应的缓存池
     * @param key 缓存的 key
     * @param entity 广告实体
     */
    fun putCache(key: String, entity: AdEntity<*>?) {
        // A null entity is ignored, so passing a failed lookup result straight in stores nothing.
        if (entity == null) return
        // The pool comes from the entity's adType, not from the key, and an adType outside the
        // three known values stores nothing and logs nothing.
        val type = entity.adType
        when (type) {
            "reward" -> {
                PvLOG.logDebug("idrama_ad_cache", "激励视频添加缓存 key: $key value: $entity")
                // An existing entry under the same key is replaced without any warning.
                rewardCache[key] = entity
                PvLOG.logDebug("idrama_ad_cache", "激励视频缓存池现状:" + rewardCache)
            }

            "inter" -> {
                PvLOG.logDebug("idrama_ad_cache", "插屏添加缓存 key: $key value: $entity")
                interstitialCache[key] = entity
                PvLOG.logDebug("idrama_ad_cache", "插屏缓存池现状:" + interstitialCache)
            }

            "splash" -> {
                PvLOG.logDebug("idrama_ad_cache", "开屏添加缓存 key: $key value: $entity")
                splashCache[key] = entity
                PvLOG.logDebug("idrama_ad_cache", "开屏缓存池现状:" + splashCache)
            }
        }
    }
    /**
     * Returns the removed entity, or null when the key is absent or type names none of the three
     * pools.
     */
    fun removeCache(key: String, type: String): AdEntity<*>? {
        when (type) {
            "reward" -> return rewardCache.remove(key)
            "inter" -> return interstitialCache.remove(key)
            "splash" -> return splashCache.remove(key)
        }
        return null
    }
}
