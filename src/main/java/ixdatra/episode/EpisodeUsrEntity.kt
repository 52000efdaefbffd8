/*
 * Pairs a user's per-episode row with the shared episode row through a Room relation and turns the
 * pair into the API episode bean. Room fills usr from the embedded table columns and loads common
 * as the EpisodeEntity whose id equals usr's episodeId.
 */
package ixdatra.episode

import androidx.room.Embedded
import androidx.room.Relation
import app.request.InteractionStatus
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * 用户相关状态不共用
 * @param usr 剧集用户信息实体
 * @param common 剧集公共信息实体
 */


class EpisodeUsrEntity(
    @Embedded
    val usr:EpisodeUsrTable,
    @Relation(parentColumn = "episodeId", entityColumn = "id")
    val common: EpisodeEntity
) {
    /**
     * Equality and hashing both delegate to the two parts, so they depend on EpisodeUsrTable's own
     * equals and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodeUsrEntity) return false

        if (usr != other.usr) return false
        if (common != other.common) return false

        return true
    }

    override fun hashCode(): Int {
        var result = usr.hashCode()
        result = 31 * result + common.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvEpisodeUsrEntity(usr=$usr, common=$common)"
    }

    companion object {
        /**
         * Takes the user-specific values from usr (canPlay, unlockType, the prices, the like
         * status, the play urls and authDrm) and the shared values from common. The play url and
         * subtitle lists are passed through as given, null included, while screenTextList is
         * always null and tags is always empty.
         */
        fun EpisodeUsrEntity.toPvLordeRex(playUrlList:List<PvLordeRex.PvPlayUrlInfo>?,subtitleList:List<PvLordeRex.PvSubtitleInfo>?): PvLordeRex.PvEpisode {
            val authDrm = this.usr.buildAuthDrm()
            // A null stored url becomes an empty string in the bean, and the same happens to
            // playUrl265 on the next line.
            val playUrl=this.usr.playUrl?:""
            val playUrl265=this.usr.playUrl265?:""
            return PvLordeRex.PvEpisode(
                id = this.common.id,
                order = this.common.order,
                name = this.common.name,
                playUrl =playUrl ,
                playUrl265 = playUrl265,
                playUrlList =playUrlList,
                playFormat = this.common.playFormat,
                subtitleList = subtitleList,
                screenTextList = null,
                cover = this.common.cover,
                duration = this.common.duration,
                canPlay = this.usr.canPlay,
                unlockType = this.usr.unlockType,
                desc = this.common.desc,
                tags = emptyList(),
                price = this.usr.price,
                priceRmb = this.usr.priceRmb,
                likeStatus = InteractionStatus(this.usr.likeStatus, this.common.likeCount),
                authDrm = authDrm
            )
        }
    }

}
