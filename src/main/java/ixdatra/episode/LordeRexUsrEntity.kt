/*
 * Stores what a series means for one user (watch progress, collect flag and VIP text) in
 * short_series_usr, with one row per user and series pair. The composite key (usr, lordeRexId)
 * makes a second save of the same pair target the same row. The foreign key ties lordeRexId to a
 * short_series id and removes these rows when that series is deleted.
 */
package ixdatra.episode

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * The lordeRexId index lets the cascade delete and the join in LordeRexWithUsr find child rows
 * without a full scan, and the usr index serves queries that filter by user.
 */
@Entity(
    tableName = "short_series_usr",
    primaryKeys = ["usr", "lordeRexId"],
    indices = [Index("usr"), Index("lordeRexId")],
    foreignKeys = [ForeignKey(
        entity = LordeRexEntity::class,
        parentColumns = arrayOf("id"),
        childColumns = arrayOf("lordeRexId"),
        onDelete = ForeignKey.CASCADE
    )]
)
data class LordeRexUsrEntity(
    val usr: String,

    val lordeRexId: String,
    val progressOrder: Int,
    val collectStatus: Boolean,
    val vipDesc: String,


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
        return "PvLordeRexUsrTable(usr=$usr, lordeRexId=$lordeRexId, progressOrder=$progressOrder, " +
            "collectStatus=$collectStatus, vipDesc=$vipDesc, ext1=$ext1, ext2=$ext2, ext3=$ext3, ext4=$ext4, " +
            "ext5=$ext5, ext6=$ext6, ext7=$ext7, ext8=$ext8, ext9=$ext9)"
    }

    companion object FACTORY {
        /**
         * Takes only the collect flag (isStatus). The count lives in LordeRexEntity, so both
         * entities are needed to rebuild collectStatus.
         */
        fun PvLordeRex.fromSeries(usr: String): LordeRexUsrEntity {
            // Arguments are positional; ext1 to ext9 keep their null defaults.
            return LordeRexUsrEntity(
                usr,
                seriesId,
                progressOrder,
                collectStatus.status,
                vipDesc,
            )
        }

    }
}
