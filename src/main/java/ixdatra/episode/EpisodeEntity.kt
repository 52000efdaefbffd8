package ixdatra.episode

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 *
 * @param id 剧集ID
 * @param lordeRexId 短剧ID
 * @param order 剧集序号
 * @param name 剧集名称
 * @param cover 剧集封面
 * @param duration 剧集时长
 * @param desc 剧集描述
 * @param likeCount 点赞数
 * @param playFormat 短剧格式
 * @param ext1..ext9 扩展字段
 *
 */
@Entity(
    tableName = "episode",
    indices = [Index(value = ["lordeRexId"]), Index(value = ["lordeRexId", "order"], unique = true)],
    foreignKeys = [ForeignKey(
        entity = LordeRexEntity::class,
        parentColumns = ["id"],
        childColumns = ["lordeRexId"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * Room table "episode". Within one series each order is unique, so a second episode with the same
 * lordeRexId and order breaks the unique index. Deleting the parent LordeRexEntity row also
 * deletes its episodes through the cascade.
 */
class EpisodeEntity(@PrimaryKey val id: String,
                    val lordeRexId: String,
                    val order: Int,
                    val name: String?,
                    val cover: String?,
                    val duration: Int,
                    val desc: String?,
                    val likeCount: Int,
                    val playFormat: String?,
    /**
     * 扩展字段
     */
                    val ext1:String?=null,
                    val ext2:String?=null,
                    val ext3:String?=null,
                    val ext4:String?=null,
                    val ext5:String?=null,
                    val ext6:String?=null,
                    val ext7:String?=null,
                    val ext8:String?=null,
                    val ext9:String?=null,
) {
    /**
     * Value equality over every column, ext1..ext9 included. A new column has to be added here and
     * in hashCode together, or equal objects may hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodeEntity) return false

        if (id != other.id) return false
        if (lordeRexId != other.lordeRexId) return false
        if (order != other.order) return false
        if (name != other.name) return false
        if (cover != other.cover) return false
        if (duration != other.duration) return false
        if (desc != other.desc) return false
        if (likeCount != other.likeCount) return false
        if (playFormat != other.playFormat) return false
        if (ext1 != other.ext1) return false
        if (ext2 != other.ext2) return false
        if (ext3 != other.ext3) return false
        if (ext4 != other.ext4) return false
        if (ext5 != other.ext5) return false
        if (ext6 != other.ext6) return false
        if (ext7 != other.ext7) return false
        if (ext8 != other.ext8) return false
        if (ext9 != other.ext9) return false

        return true
    }

    /**
     * Uses the same fields in the same order as equals. A null String adds 0, and Int columns are
     * added as they are. The multiply-by-31 sum may overflow, which only wraps around.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + lordeRexId.hashCode()
        result = 31 * result + order
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (cover?.hashCode() ?: 0)
        result = 31 * result + duration
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + likeCount
        result = 31 * result + (playFormat?.hashCode() ?: 0)
        result = 31 * result + (ext1?.hashCode() ?: 0)
        result = 31 * result + (ext2?.hashCode() ?: 0)
        result = 31 * result + (ext3?.hashCode() ?: 0)
        result = 31 * result + (ext4?.hashCode() ?: 0)
        result = 31 * result + (ext5?.hashCode() ?: 0)
        result = 31 * result + (ext6?.hashCode() ?: 0)
        result = 31 * result + (ext7?.hashCode() ?: 0)
        result = 31 * result + (ext8?.hashCode() ?: 0)
        result = 31 * result + (ext9?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvEpisodeEntity(id=$id, lordeRexId=$lordeRexId, order=$order, name=$name, cover=$cover, duration=$duration, desc=$desc, likeCount=$likeCount, playFormat=$playFormat, ext1=$ext1, ext2=$ext2, ext3=$ext3, ext4=$ext4, ext5=$ext5, ext6=$ext6, ext7=$ext7, ext8=$ext8, ext9=$ext9)"
    }

companion object{
    /**
     * Copies only the shared episode data. likeCount comes from interaction and the ext fields
     * stay null. The caller supplies lordeRexId, which must name an existing series row for the
     * foreign key.
     */
    fun PvLordeRex.PvEpisode.fromLordeRex(lordeRexId:String):EpisodeEntity{
        return EpisodeEntity(
            id = this.id,
            lordeRexId = lordeRexId,
            order = this.order,
            name=this.name,
            cover= this.cover,
            duration=this.duration,
            desc=this.desc,
            likeCount=this.likeStatus.count,
            playFormat=this.playFormat,
        )
    }
}

}
