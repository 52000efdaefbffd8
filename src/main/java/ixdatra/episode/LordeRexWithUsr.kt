/*
 * Reads one user row together with its series row and rebuilds a PvLordeRex from them. Room fills
 * usr from the embedded columns and loads common through the relation. toPvLordeRex then merges
 * the two halves, reversing the split done by the FACTORY extensions.
 */
package ixdatra.episode

import androidx.room.Embedded
import androidx.room.Relation
import app.request.InteractionStatus
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * Joins a user row to its series row by lordeRexId = id. The foreign key guarantees that parent
 * row exists.
 */
data class LordeRexWithUsr(
    @Embedded val usr: LordeRexUsrEntity,
    @Relation(
        parentColumn = "lordeRexId", entityColumn = "id"
    )
    val common: LordeRexEntity
) {

    override fun toString(): String {
        return "PvLordeRexUsrEntity(usr=$usr, common=$common)"
    }

    companion object MAPPER {


        /**
         * Episodes are kept in neither table, so the caller passes them. The fifth argument is
         * always an empty list and the ext fields are not carried over. Collect flag true with
         * count 12 gives InteractionStatus(true, 12).
         */
        fun LordeRexWithUsr.toPvLordeRex(
            episodes: List<PvLordeRex.PvEpisode> = listOf(),
        ): PvLordeRex {
            return PvLordeRex(
                common.id,
                common.name,
                common.cover,
                common.desc,
                listOf(),
                common.curEpisodeCount,
                common.targetEpisodeCount,
                usr.progressOrder,
                common.startChargePoint,
                common.onlineStatus,
                common.completeStatus,
                episodes,
                InteractionStatus(usr.collectStatus, common.collectCount),
                usr.vipDesc,
                common.mode,
                common.unlimitedAdUnlock,
                common.vipDramaFlag,
                from = "PvLordeRexUsrEntity",

            )
        }

    }
}
