/*
 * Defines a closed set of request actions, each keyed by lordeRexId, plus IntentResult, which
 * pairs any of these actions with a success flag so a callback can report the outcome of the exact
 * request it answers.
 */
package app.request

sealed interface IxdaTraIntent {

    data class PvCollect(
        val lordeRexId: String,
        val customToastMessage: String? = null,
        val updateViewTime: String? = null, // 更新观看时间
    ) : IxdaTraIntent

    data class PvUncollect(val lordeRexId: String) : IxdaTraIntent
    /**
     * Batch form: takes a list of ids rather than one, together with a second list held in
     * forceInsertLordeRexIds.
     */
    data class PvPUncollect(
        val lordeRexId: List<String>,
        val forceInsertLordeRexIds: List<String>
    ) : IxdaTraIntent
    data class PvDeletePreviewList(val lordeRexId: List<String>) : IxdaTraIntent

    // 点赞剧集
    data class PvLikeEpisode(
        val lordeRexId: String,
        val episodeId: String
    ) : IxdaTraIntent

    // 取消点赞剧集
    data class PvUnlikeEpisode(
        val lordeRexId: String,
        val episodeId: String
    ) : IxdaTraIntent

    data class PvReservedPlay(
        val lordeRexId: String
    ): IxdaTraIntent

    data class PvCancelReservedPlay(
        val lordeRexId: String
    ): IxdaTraIntent


    //数据回调
    data class IntentResult(val intent: IxdaTraIntent, val success: Boolean)
}
