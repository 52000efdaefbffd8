/*
 * Stores the part of a PvLordeRex series that is the same for every user as a Room row in
 * short_series, keyed by the series id. The FACTORY extension turns a PvLordeRex into this row.
 * LordeRexUsrEntity holds the per-user half and points back to this row by id, and LordeRexWithUsr
 * joins the two halves into a PvLordeRex again.
 */
package ixdatra.episode

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * This is the parent table for short_series_usr, so deleting a row here also deletes every user
 * row that references its id.
 */
@Entity(tableName = "short_series")
data class LordeRexEntity(
    @PrimaryKey val id: String,
    val name: String?,
    val cover: String?,
    val desc: String?,
    val curEpisodeCount: Int,
    val targetEpisodeCount: Int,
    val startChargePoint: Int,
    val onlineStatus: Int,
    val completeStatus: Int,
    val collectCount: Int,
    val mode: String,
    val unlimitedAdUnlock: Int,
    val vipDramaFlag: Int,
    val ext1: String? = null,
    val ext2: String? = null,
    val ext3: String? = null,
    val ext4: String? = null,
    val ext5: String? = null,
    val ext6: String? = null,
    val ext7: String? = null,
    val ext8: String? = null,
    val ext9: String? = null
) {

    override fun toString(): String {
        return "PvLordeRexEntity(id=$id, name=$name, cover=$cover, desc=$desc, curEpisodeCount=$curEpisodeCount, " +
            "targetEpisodeCount=$targetEpisodeCount, startChargePoint=$startChargePoint, onlineStatus=$onlineStatus, " +
            "completeStatus=$completeStatus, collectCount=$collectCount, mode=$mode, unlimitedAdUnlock=$unlimitedAdUnlock, " +
            "vipDramaFlag=$vipDramaFlag, ext1=$ext1, ext2=$ext2, ext3=$ext3, ext4=$ext4, ext5=$ext5, ext6=$ext6, " +
            "ext7=$ext7, ext8=$ext8, ext9=$ext9)"
    }

    /**
     * fromPvLordeRex is a member extension of this object, so callers need it in scope, for
     * example by importing LordeRexEntity.FACTORY.fromPvLordeRex.
     */
    companion object FACTORY {
        /**
         * The two nullable flags become 0 when absent. ext1 to ext9 stay null. Only
         * collectStatus.count is kept here; the per-user collect flag goes to
         * LordeRexUsrEntity.
         */
        fun PvLordeRex.fromPvLordeRex(): LordeRexEntity {
            // Arguments are positional and must follow the constructor order; swapping adjacent
            // Int fields such as curEpisodeCount and targetEpisodeCount would still compile.
            // seriesId becomes the primary key, so two series with the same id map to one row.
            return LordeRexEntity(
                seriesId,
                seriesName,
                cover,
                desc,
                curEpisodeCount,
                targetEpisodeCount,
                startChargePoint,
                onlineStatus,
                completeStatus,
                collectStatus.count,
                mode,
                unlimitedAdUnlock ?: 0,
                vipDramaFlag ?: 0,
            )
        }
    }
}
