/*
 * Episode record tied to a lordeRexId; startOrder, endOrder and price default to zero.
 */
package pay.options

data class PvLordeRexEpisodes(
    val lordeRexId: String,
    val lordeRexName: String,
    val episodeId: String,
    val episodeName: String?,
    val episodeOrder: Int,
    val startOrder: Int = 0,
    val endOrder: Int = 0,
    val price: Int = 0
)
