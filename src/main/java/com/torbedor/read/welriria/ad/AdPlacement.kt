/*
 * Holds one placement config parsed from JSON and decides whether it can serve now, with end_time
 * read through PvSafeLongTypeAdapter. isAvailableNow resolves the scene string to a PvAdScene,
 * keeps only sources whose type and platform that scene allows via filterSources, then checks the
 * time window. equals and hashCode cover all eight fields, and joinIds and toString render the
 * sources as text.
 */
package com.torbedor.read.welriria.ad

import ad.config.PvSource
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 *  使用方法：
 *  1. 根据scene找到合适的adConfig
 *  2. 获取adConfig.adSources，并判断adSource合不合，如果合则用
 *
 */

class AdPlacement(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") private val name: String = "",
    @SerializedName("scene") private val scene: String = "",
    @SerializedName("priority")private val priority: Double = 0.0,
    @SerializedName("ad_sources") val adSources: List<PvSource> = emptyList(),
    @SerializedName("bid_strategy") private val bidStrategy: String = "",
    @SerializedName("start_time") private val startTime: Long = 0,
    @JsonAdapter(PvSafeLongTypeAdapter::class)
    @SerializedName("end_time") private val endTime: Long = Long.MAX_VALUE
) {
    /**
     * Both bounds are inclusive and compared against System.currentTimeMillis, so they are epoch
     * milliseconds; with startTime 1000 and endTime 2000, a now of 2000 still passes. An end_time
     * of JSON null reaches 0 through the adapter and fails for any current time.
     */
    private fun isWithinTimeWindow(): Boolean {
        val now = System.currentTimeMillis()
        return now in startTime..endTime
    }

    /**
     * The result keeps the order of adSources, and matching is exact, case-sensitive string
     * equality; under PLAYER_FLOAT (types [reward]) a source with adType inter and platform max is
     * dropped. WELFARE_H5 has an empty platform list, so every source is dropped there.
     */
    fun filterSources(scene: PvAdScene?): List<PvSource>{
        // 如果传入的 scene 为 null（可能是未定义的场景），返回空列表
        if (scene == null) return emptyList()

        // 核心过滤逻辑：
        // 只有当 广告源.adType 和 广告源.platform
        // 同时出现在该用户场景支持的列表中，才保留
        val filterArr : MutableList<PvSource> = ArrayList()

        for(i in adSources){
            // 第一道关：类型匹配（比如该场景只准播视频，就把开屏过滤掉）
            val isTypeSupported = scene.supportType.contains(i.adType);

            // 第二道关：平台匹配（比如该场景只准用 max，就把 admob 源过滤掉）
            val isPlatformSupported = scene.supportPlatform.contains(i.platform);

            // 只有既是合规的类型，平台也合规，该广告源才能进入这个场景的请求流
            if(isTypeSupported && isPlatformSupported){
                filterArr.add(i)
            }
        }
        return filterArr
    }

    /**
     * The comma is appended to every id except the last, so ids a, b, c give "a,b,c" with no
     * trailing comma, and an empty adSources gives an empty string.
     */
    fun joinIds(): String{
        var ids = ""
        for((index, i) in adSources.withIndex()){
            if(index + 1 == adSources.size){
                ids += i.id
            }else{
                ids += "${i.id},"
            }
        }
        return ids
    }

    /**
     * 判断这个广告组在当前时刻“是否可用”
     * 需同时满足：：时间窗口,scene和adSource对上
     */
    fun isAvailableNow(): Boolean {
        // An unknown or misspelled scene string resolves to null, which filterSources turns into
        // an empty list, so the placement is unavailable before time is even checked.
        val adScene = PvAdScene.fromSceneName(scene)

        if(filterSources(adScene).isEmpty()){
            return false
        }

        //判断时间
        if (!isWithinTimeWindow()) return false

        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdPlacement) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (scene != other.scene) return false
        // compareTo is used instead of == so equality agrees with Double.hashCode below: NaN
        // equals NaN, and 0.0 differs from -0.0.
        if (priority.compareTo(other.priority) != 0) return false
        if (adSources != other.adSources) return false
        if (bidStrategy != other.bidStrategy) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same eight fields that equals compares, so equal placements hash equally.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + scene.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + adSources.hashCode()
        result = 31 * result + bidStrategy.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }

    /**
     * Prints the scalar fields on one line, then each source as an indexed tree row with its bid
     * metadata nested beneath, or an (empty) marker when there are no sources.
     */
    override fun toString(): String {
        val sb = StringBuilder()

        // 输出 AdConfig 主体
        sb.append("{")
        sb.append("id: $id")
        sb.append(" name: $name")
        sb.append(" scene: $scene")
        sb.append(" priority: $priority")
        sb.append(" bidStrategy: $bidStrategy")
        sb.append(" startTime: $startTime")
        sb.append(" endTime: $endTime")

        // 输出 adSources 列表（使用树形结构）
        sb.append("\n       adSources: [")
        adSources.forEachIndexed { idx, source ->
            if (adSources.isNotEmpty()) {
                // 输出每个 AdSource
                sb.append("\n        ├──[$idx] {")
                sb.append("id: ${source.id}")
                sb.append(" platform: ${source.platform}")
                sb.append(" adType: ${source.adType}")
                sb.append(" adUnitId: ${source.adUnitId}")
                sb.append(" system: ${source.system}")
                sb.append(" webUrl: ${source.webUrl}")
                sb.append(" websiteViewTime: ${source.websiteViewTime}")

                // 输出 bidMetadata（如果存在）
                if (source.bidMetadata != null) {
                    sb.append("\n           bidMetadata: {")
                    sb.append(" avgEcpm: ${source.bidMetadata.avgEcpm}")
                    sb.append(" forceDisplayThreshold: ${source.bidMetadata.forceDisplayThreshold}")
                    sb.append(" lastUpdateTime: ${source.bidMetadata.lastUpdateTime}")
                    sb.append("}")
                } else {
                    sb.append("bidMetadata: null")
                }

                sb.append("}") // 关闭当前 PvSource 对象
            }
        }

        // 关闭 adSources 列表
        if (adSources.isEmpty()) {
            sb.append("\n         (empty)")  // 空列表的友好提示
        }
        sb.append("\n       ]")

        return sb.toString()
    }
}
