/*
 * Picks the collect or like manager by target type for observe and update, and owns a shared
 * channel of interactions. Every update a manager accepts reaches trySendInteraction, which sends
 * a PvInteraction on that channel from a coroutine. collectInteraction hands the channel's items
 * to a collector. The companion also registers the login listener that resets both managers when
 * the user switches.
 */
package com.torbedor.read.welriria.common_business.app.center.impl

import kotlinx.coroutines.channels.Channel
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import event.PvInteraction
import app.interaction.PvInteractionCenter
import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus
import app.interaction.PvInteractionCenter.PvLordeRexEpisodeLikeStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow

@Route(path = "/main/app_center_module/PvInteractionCenter")
@Module("app_center_module")
class PvInteractionCenterImpl : PvInteractionCenter {

    /**
     * The flow casts are unchecked because PvStatus is erased at runtime. They hold while each
     * target type maps to the manager that stores its matching status type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <PvStatus: PvInteractionCenter.Status> observe(target: PvInteractionCenter.Target<in PvStatus>): Flow<PvStatus> {
        return when (target) {
            is PvInteractionCenter.PvLordeRexCollectTarget ->
                LordeRexCollectInteractionManager.getStatusFlow(target) as Flow<PvStatus>
            is PvInteractionCenter.PvLordeRexEpisodeLikeTarget ->
                LordeRexEpisodeLikeInteractionManager.getStatusFlow(target) as Flow<PvStatus>
        }
    }

    override fun <PvStatus: PvInteractionCenter.Status> update(
        target: PvInteractionCenter.Target<in PvStatus>,
        newStatus: PvStatus
    ) {
        // The status casts below are checked, so passing a like status with a collect target
        // throws ClassCastException.
        when (target) {
            is PvInteractionCenter.PvLordeRexCollectTarget -> LordeRexCollectInteractionManager.updateStatus(target, newStatus as PvLordeRexCollectStatus)
            is PvInteractionCenter.PvLordeRexEpisodeLikeTarget -> LordeRexEpisodeLikeInteractionManager.updateStatus(target, newStatus as PvLordeRexEpisodeLikeStatus)
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failed launch from cancelling the scope, so later sends and
         * collections can still start.
         */
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        /**
         * Channel() is a rendezvous channel, so each send suspends until a receiver takes the
         * item; while no collector runs, launched sends wait as suspended coroutines.
         */
        val interactionChannel: Channel<PvInteraction<*>> = Channel()

        /**
         * Runs once, when the class is first initialized, for example by its first
         * trySendInteraction call.
         */
        init {
            // 监听用户切换
            requireAccount().addLoginListener(InteractionEventHandler.listener)
        }

        fun collectInteraction(collector: FlowCollector<PvInteraction<*>>) {
            scope.launch {
                // Each item received from the channel goes to a single collector, so two
                // collectInteraction calls split the interactions between them.
                interactionChannel.receiveAsFlow().collect(collector)
            }
        }

        fun <PvStatus: PvInteractionCenter.Status> trySendInteraction(target: PvInteractionCenter.Target<in PvStatus>, status: PvStatus) {
            scope.launch {
                // The send happens in a new coroutine so the caller, which holds the manager's
                // lock, never suspends.
                interactionChannel.send(PvInteraction(status, target))
            }
        }
    }

}
