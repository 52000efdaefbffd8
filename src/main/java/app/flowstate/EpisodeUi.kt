/*
 * Carries an episode's lordeRexId and order as an EpisodeIdentity value; toString labels it
 * PvEpisodeUI.
 */
package app.flowstate

import app.unlock.EpisodeIdentity

data class EpisodeUi(override val lordeRexId: String,
                             override val episodeOrder: Int) : EpisodeIdentity {
    override fun toString(): String =
        "PvEpisodeUI(lordeRexId=$lordeRexId, episodeOrder=$episodeOrder)"
}
