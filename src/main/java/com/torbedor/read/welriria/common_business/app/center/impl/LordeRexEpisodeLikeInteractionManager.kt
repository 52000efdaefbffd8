/*
 * Keeps like status per episode, on the same scheme as the collect manager. The key joins
 * lordeRexId and episodeOrder, so each episode of one lordeRexId has its own flow, and a user
 * switch clears likes on every cached episode.
 */
package com.torbedor.read.welriria.common_business.app.center.impl

import app.interaction.PvInteractionCenter
import app.interaction.PvInteractionCenter.PvLordeRexEpisodeLikeStatus

/**
 * 处理点赞/取消点赞状态转换的逻辑
 */
data object LordeRexEpisodeLikeInteractionManager : PvInteractionManager<PvInteractionCenter.PvLordeRexEpisodeLikeTarget, PvLordeRexEpisodeLikeStatus>() {

    override fun keyOf(target: PvInteractionCenter.PvLordeRexEpisodeLikeTarget): String {
        // For example, lordeRexId 7 with episodeOrder 3 gives LordeRexEpisodeLike_7_3.
        return "LordeRexEpisodeLike_${target.lordeRexId}_${target.episodeOrder}"
    }

    override fun initialStatus(target: PvInteractionCenter.PvLordeRexEpisodeLikeTarget): PvLordeRexEpisodeLikeStatus {
        return PvInteractionCenter.episodeLikeDefault
    }

    override fun canTransition(
        target: PvInteractionCenter.PvLordeRexEpisodeLikeTarget,
        currentStatus: PvLordeRexEpisodeLikeStatus,
        newStatus: PvLordeRexEpisodeLikeStatus
    ): Boolean {
        // formUser为true时，不能由true改为false
        if (currentStatus.formUser && !newStatus.formUser) return false
        // Updates that keep formUser, or that raise it from false to true, are accepted.
        return true
    }

    /**
     * 将所有点赞状态重置为未点赞
     */
    fun resetEpisodeLikeStatuses() {
        synchronized(statusFlows) {
            statusFlows.values.toList().forEach {
                val status = it.value
                // Entries already unliked and not user-marked are left alone; the rest are cleared
                // without going through canTransition or the interaction channel.
                if (status.formUser || status.status) {
                    it.value = status.copy(
                        status = false,
                        formUser = false,
                    )
                }
            }
        }
    }

    override fun toString(): String = "PvLordeRexEpisodeLikeInteractionManager"

}
