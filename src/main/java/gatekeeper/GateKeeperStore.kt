/*
 * Stores gate keepers per app ID in nested concurrent maps: a put replaces an app's whole set, and
 * a get copies it into a list or returns null for an unknown app.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * 守护条件存储类
 */
class GateKeeperStore {
    // 使用并发HashMap来存储不同appId的守护条件
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /**
     * 获取指定应用的所有守护条件
     * @param appId 应用ID
     * @return 守护条件列表，如果不存在则返回null
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return gateKeepersByApp[appId]?.values?.toList()
    }

    /**
     * 存储指定应用的守护条件
     * @param appId 应用ID
     * @param gateKeeperList 守护条件列表
     */
    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val map = ConcurrentHashMap<String, GateKeeper>()
        gateKeeperList.forEach { gateKeeper ->
            map[gateKeeper.name] = gateKeeper
        }
        // The inner map is published only after it is filled, so readers never see a half-built
        // set; a repeated name keeps its last entry.
        gateKeepersByApp[appId] = map
    }
}
