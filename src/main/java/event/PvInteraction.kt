package event

import app.interaction.PvInteractionCenter

/**
 * A status change of one interaction target (a series' collect state, an episode's like state),
 * as PvInteractionCenterImpl hands it to its collectors.
 */
class PvInteraction<PvStatus : PvInteractionCenter.Status>(
    private val status: PvStatus,
    val target: PvInteractionCenter.Target<in PvStatus>,
) {
    fun status(): PvStatus = status
}
