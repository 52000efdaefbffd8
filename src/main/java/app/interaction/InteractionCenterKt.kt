/*
 * Extension helpers let any interaction Target observe or push its matching status through the
 * PvInteractionCenter that the router finds by path.
 */
package app.interaction

import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.Flow

/**
 * Looked up through insOrNull on every read rather than cached, then cast to PvInteractionCenter.
 */
val interactionCenter: PvInteractionCenter
    get() = insOrNull(
        PvInteractionCenter::class,
        "/main/app_center_module/PvInteractionCenter",
    ) as PvInteractionCenter

fun <PvStatus : PvInteractionCenter.Status> PvInteractionCenter.Target<in PvStatus>.observeStatus(): Flow<PvStatus> =
    interactionCenter.observe(this)

fun <PvStatus : PvInteractionCenter.Status> PvInteractionCenter.Target<in PvStatus>.updateStatus(status: PvStatus) =
    interactionCenter.update(this, status)
