package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.account.VipInfo

/**
 * 将剧集映射与会员信息组合为（剧集映射，会员状态）
 */
internal suspend fun combineEpisodes(
    episodes: Map<String, Any?>,
    vipInfo: VipInfo
) = Pair(
    episodes,
    vipInfo.vipStatus
)
