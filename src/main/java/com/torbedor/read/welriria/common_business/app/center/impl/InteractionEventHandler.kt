/*
 * Clears every cached collect and like status whenever the account's login listener reports a
 * PvAlveFenEvent, so statuses marked for one user do not carry over to the next.
 */
package com.torbedor.read.welriria.common_business.app.center.impl

import app.alvefen.AlveFenListener

object InteractionEventHandler {

    val listener = AlveFenListener { handleEvent(it) }

    /**
     * 处理用户事件
     */
    private fun handleEvent(event: AlveFenListener.UsrEvent) {
        if (event is AlveFenListener.PvAlveFenEvent) {
            // 用户切换，重置收藏和点赞的状态
            LordeRexCollectInteractionManager.resetCollectStatuses()
            LordeRexEpisodeLikeInteractionManager.resetEpisodeLikeStatuses()
        }
    }
}
