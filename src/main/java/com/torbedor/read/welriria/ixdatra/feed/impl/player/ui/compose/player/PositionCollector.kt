/*
 * emit calls onPosition, which records the position and then suspends for two seconds, so an
 * unbuffered upstream producer waits that long before its next emission.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * 位置信息收集器
 *
 * 用于收集播放位置信息，并通知模型记录播放时长。
 * 每次处理后等待 2 秒。
 */
internal class PositionCollector(
    private val model: PvLordeRexPlayerViewModel,
) : FlowCollector<Long> {
    suspend fun onPosition(position: Long) {
        model.onPlaybackDuration(position)
        delay(2000) // 采集频率
    }

    override suspend fun emit(value: Long) {
        onPosition(value)
    }
}
