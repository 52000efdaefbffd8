/*
 * Adds no members of its own; all behavior comes from EpisodeAdapter.
 */
package app.player.cover

import adapter.EpisodeAdapter

class DefaultCoverConfig : EpisodeAdapter()
