package com.torbedor.read.welriria.common_business.app.center.impl

import app.interaction.InteractionCenter
import app.interaction.InteractionCenter.CollectStatus

/**
 * 处理收藏/取消收藏状态转换的逻辑
 */
data object LordeRexCollectInteractionManager : PvInteractionManager<InteractionCenter.CollectTarget, CollectStatus>() {

    /**
     * The key depends only on lordeRexId, so all targets with the same id share one flow.
     */
    override fun keyOf(target: InteractionCenter.CollectTarget): String {
        return "LordeRexCollect_${target.lordeRexId}"
    }

    override fun initialStatus(target: InteractionCenter.CollectTarget): CollectStatus {
        return InteractionCenter.defaults.defaultCollectStatus()
    }

    /**
     * Once formUser is true, only statuses with formUser true are accepted. For example,
     * (status=true, formUser=true) → (false, false) is rejected, while → (false, true) is
     * accepted.
     */
    override fun canTransition(
        target: InteractionCenter.CollectTarget,
        currentStatus: CollectStatus,
        newStatus: CollectStatus
    ): Boolean {
        // formUser为true时，不能由true改为false
        if (currentStatus.formUser && !newStatus.formUser) return false
        return true
    }

    /**
     * 将所有收藏状态重置为未收藏
     */
    fun resetCollectStatuses() {
        synchronized(statusFlows) {
            // Existing flows are updated in place, so observers see the reset. Flows that are
            // already cleared are left untouched.
            statusFlows.values.toList().forEach {
                val status = it.value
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
