/*
 * Keeps collect status per lordeRexId. The base manager's getStatusFlow and updateStatus call
 * keyOf, initialStatus and canTransition defined here. InteractionEventHandler calls
 * resetCollectStatuses when the user switches.
 */
package com.torbedor.read.welriria.common_business.app.center.impl

import app.interaction.PvInteractionCenter
import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus

/**
 * 处理收藏/取消收藏状态转换的逻辑
 */
data object LordeRexCollectInteractionManager : PvInteractionManager<PvInteractionCenter.PvLordeRexCollectTarget, PvLordeRexCollectStatus>() {

    /**
     * The key depends only on lordeRexId, so all targets with the same id share one flow.
     */
    override fun keyOf(target: PvInteractionCenter.PvLordeRexCollectTarget): String {
        return "LordeRexCollect_${target.lordeRexId}"
    }

    override fun initialStatus(target: PvInteractionCenter.PvLordeRexCollectTarget): PvLordeRexCollectStatus {
        return PvInteractionCenter.collectDefault
    }

    override fun canTransition(
        target: PvInteractionCenter.PvLordeRexCollectTarget,
        currentStatus: PvLordeRexCollectStatus,
        newStatus: PvLordeRexCollectStatus
    ): Boolean {
        // formUser为true时，不能由true改为false
        if (currentStatus.formUser && !newStatus.formUser) return false
        // Every other pair passes, for example an unchanged status or one going from formUser
        // false to true.
        return true
    }

    /**
     * 将所有收藏状态重置为未收藏
     */
    fun resetCollectStatuses() {
        // Holds the same lock as getStatusFlow and updateStatus, so no flow is added or updated
        // during the reset.
        synchronized(statusFlows) {
            statusFlows.values.toList().forEach {
                val status = it.value
                // Only collected or user-marked entries are rewritten; writing the flow directly
                // skips canTransition, which would reject formUser true to false, and sends
                // nothing to the interaction channel.
                if (status.formUser || status.status) {
                    it.value = status.copy(
                        status = false,
                        formUser = false,
                    )
                }
            }
        }
    }

    override fun toString(): String = "PvLordeRexCollectInteractionManager"

}
