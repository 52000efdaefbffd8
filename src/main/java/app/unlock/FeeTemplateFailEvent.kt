/*
 * Episodes event that carries the UI, the scene and the error after a fee template fails.
 */
package app.unlock

data class FeeTemplateFailEvent(
    val vodUI: LordeRexEpisodeVodUI, val scene: String, val e: Throwable
) : EpisodesEvent
