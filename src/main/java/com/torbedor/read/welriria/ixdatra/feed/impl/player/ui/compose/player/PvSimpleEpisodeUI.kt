/*
 * Pairs a series id with an episode order as a plain EpisodeIdentity value.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.EpisodeIdentity

data class PvSimpleEpisodeUI(
    override val lordeRexId: String,
    override val episodeOrder: Int
): EpisodeIdentity
