/*
 * Pairs one episode, by ID and order, with its PvAuthDrm data.
 */
package app.unlock

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

data class PvLordeRexAuthDrmHolder(
    val lordeRexId: String,
    val episodeOrder: Int,
    val authDrm: PvLordeRex.PvAuthDrm
)
