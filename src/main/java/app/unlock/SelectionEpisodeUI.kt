package app.unlock

/**
 * 选集列表中的单集项
 */
data class SelectionEpisodeUI(
    val data: EpisodeIdentity,
    var isPlaying: Boolean,
    val vipStatus: Int,
    val defaultUnlockType: Int
) {
    /**
     * The episode's own type wins only for LordeRexEpisodeVodUI data with a non-null value;
     * anything else uses defaultUnlockType.
     */
    val unlockType: Int
        get() = (data as? LordeRexEpisodeVodUI)?.episode?.unlockType ?: defaultUnlockType

    override fun toString(): String =
        "PvLordeRexSelectionEpisodeUI(data=$data, isPlaying=$isPlaying, vipStatus=$vipStatus, " +
            "defaultUnlockType=$defaultUnlockType)"
}
