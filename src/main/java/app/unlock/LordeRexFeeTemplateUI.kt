/*
 * Value holder whose equality and toString cover both the episode UI and its template.
 */
package app.unlock

/**
 * 单集 UI 与其收费模板
 */
data class LordeRexFeeTemplateUI(
    val vodUI: LordeRexEpisodeVodUI,
    val feeTemplate: LordeRexFeeTemplate
) {
    override fun toString(): String =
        "PvLordeRexFeeTemplateUI(vodUI=$vodUI, feeTemplate=$feeTemplate)"
}
