/*
 * Episodes event that pairs a UI object with the fee template it received.
 */
package app.unlock

data class FeeTemplateSuccessEvent(
    val vodUI: LordeRexEpisodeVodUI, val feeTemplate: LordeRexFeeTemplate
) : EpisodesEvent
