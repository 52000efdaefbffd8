/*
 * Holds an episode entry that has only an id and an episode order, with a state that defaults to
 * Idle. Its uuid comes from Identifiable's delegate, so it is not part of equals or copy.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.bean

import app.identity2.Identifiable
import app.unlock.EpisodeIdentity

/**
 * 没有真正提供初始数据的占位型数据
 *
 * @param type 类型，默认为 [PvType.Idle]
 * **/
data class PvEpisodesItemPlaceholderData(
    override val lordeRexId: String,
    override val episodeOrder: Int,
    val type: PvType = PvType.Idle
) : Identifiable, EpisodeIdentity {

    override val uuid: String by Identifiable.createUuidDelegate()

    enum class PvType {
        Idle,
        Loading,
        Error
    }
}
