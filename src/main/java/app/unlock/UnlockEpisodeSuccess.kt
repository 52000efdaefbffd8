/*
 * An EpisodesEvent carrying the episode UI, its fee template and a scene string.
 */
package app.unlock

data class UnlockEpisodeSuccess(
    val vodUI: LordeRexEpisodeVodUI,
    val feeTemplate: LordeRexFeeTemplate,
    val scene:String
) : EpisodesEvent {
    override fun toString(): String =
        "PvUnlockLordeRexEpisodeSuccess(vodUI=$vodUI, feeTemplate=$feeTemplate, scene=$scene)"
}
