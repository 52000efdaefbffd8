package com.torbedor.read.welriria.common_business.app.center.impl

import bi.c_2
import bi.f
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import event.PvInteraction
import app.interaction.InteractionCenter
import app.interaction.InteractionCenter.CollectStatus
import app.interaction.InteractionCenter.EpisodeLikeStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.T0_2
import kotlinx.coroutines.a0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.R

@Route(path = "/main/app_center_module/PvInteractionCenter")
@Module("app_center_module")
class PvInteractionCenterImpl : InteractionCenter {

    @Suppress("UNCHECKED_CAST")
    override fun <PvStatus: InteractionCenter.Status> observe(target: InteractionCenter.Target<in PvStatus>): Flow<PvStatus> {
        // The when has no else branch, so each new target type needs a branch here. The cast holds
        // because each manager's flow carries the status type that matches its target.
        return when (target) {
            is InteractionCenter.CollectTarget ->
                LordeRexCollectInteractionManager.getStatusFlow(target) as Flow<PvStatus>
            is InteractionCenter.EpisodeLikeTarget ->
                LordeRexEpisodeLikeInteractionManager.getStatusFlow(target) as Flow<PvStatus>
        }
    }

    override fun <PvStatus: InteractionCenter.Status> update(
        target: InteractionCenter.Target<in PvStatus>,
        newStatus: PvStatus
    ) {
        // newStatus is cast to the manager's concrete status type, so a status that doesn't match
        // the target's type throws at runtime.
        when (target) {
            is InteractionCenter.CollectTarget -> LordeRexCollectInteractionManager.updateStatus(target, newStatus as CollectStatus)
            is InteractionCenter.EpisodeLikeTarget -> LordeRexEpisodeLikeInteractionManager.updateStatus(target, newStatus as EpisodeLikeStatus)
        }
    }

    companion object {
        private val scope = CoroutineScope(a0_2.b() + T0_2.b())
        val interactionChannel: c_2<PvInteraction<*>> = f.b()

        /**
         * Runs once, on first use of the companion. Since every accepted update calls
         * trySendInteraction, the listener is registered by then at the latest.
         */
        init {
            // 监听用户切换
            requireAccount().addAlveFenListener(InteractionEventHandler.listener)
        }

        /**
         * Each call starts a separate collection in the shared scope. Nothing here cancels it.
         */
        fun collectInteraction(collector: FlowCollector<PvInteraction<*>>) {
            scope.launch {
                interactionChannel.R().collect(collector)
            }
        }

        fun <PvStatus: InteractionCenter.Status> trySendInteraction(target: InteractionCenter.Target<in PvStatus>, status: PvStatus) {
            // The send runs in a new coroutine, so callers holding the statusFlows lock never
            // suspend on the channel.
            scope.launch {
                interactionChannel.send(PvInteraction(status, target))
            }
        }
    }

}
