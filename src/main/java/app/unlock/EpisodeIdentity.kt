/*
 * Gives an episode its identity: an ID string plus its order.
 */
package app.unlock

interface EpisodeIdentity {
    val lordeRexId: String
    val episodeOrder: Int
}
