/*
 * Stores one playable stream of an episode for a user as a Room row, and converts between that row
 * and PvLordeRex.PvPlayUrlInfo. fromPvEpisode adds the user and episode ids that the bean lacks,
 * and toPvEpisode drops them again when turning a row back into a bean. Neither converter touches
 * the ext columns, so they stay null on rows built here.
 */
package ixdatra.episode

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * One row per user, episode, definition and codec, so one definition in two codecs is stored as
 * two rows. The parent EpisodeUsrTable row must exist first. Deleting it removes these rows, so
 * deleting a series row cascades down to here.
 */
@Entity(
    tableName = "episode_video_resource",
    primaryKeys = ["usr", "episodeId", "definition", "codec"],
    foreignKeys = [
        ForeignKey(
            entity = EpisodeUsrTable::class,
            parentColumns = ["usr", "episodeId"],
            childColumns = ["usr", "episodeId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("usr"),
        Index("episodeId"),
        Index(value = ["usr", "episodeId"]),
        Index(value = ["usr", "episodeId", "definition", "codec"], unique = true),
    ]
)
/**
 * The four key columns are non-null Strings, so a stream with no codec or definition cannot be
 * stored; bitrate, size, height and width are kept exactly as given.
 */
data class EpisodeVideoResourceEntity(
    // 主键
    val usr: String,
    val episodeId: String,

    val definition: String, // 清晰度类型
    val codec: String, // 编码
    val bitrate: Int, // 码率
    val format: String, // 文件格式
    val height: Int,
    val width: Int,
    val isVip: Boolean,
    val playUrl: String,
    val quality: String, // 清晰度
    val size: Long, // 大小

    // 扩展字段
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
    /**
     * Lists all columns, including playUrl and the ext fields, under the name
     * PvEpisodeVideoResourceEntity.
     */
    override fun toString(): String =
        "PvEpisodeVideoResourceEntity(usr=$usr, episodeId=$episodeId, definition=$definition, codec=$codec" +
            ", bitrate=$bitrate, format=$format, height=$height, width=$width, isVip=$isVip, playUrl=" +
            "$playUrl, quality=$quality, size=$size, ext1=$ext1, ext2=$ext2, ext3=$ext3, ext4=$ext4" +
            ", ext5=$ext5, ext6=$ext6, ext7=$ext7, ext8=$ext8, ext9=$ext9)"

    companion object {
        /**
         * Takes the row as an argument, so it is called as
         * EpisodeVideoResourceEntity.toPvEpisode(row); it returns a PvPlayUrlInfo carrying ten
         * stream fields, without usr, episodeId or ext.
         */
        fun toPvEpisode(entity: EpisodeVideoResourceEntity): PvLordeRex.PvPlayUrlInfo {
            return PvLordeRex.PvPlayUrlInfo(
                bitrate = entity.bitrate,
                codec = entity.codec,
                definition = entity.definition,
                format = entity.format,
                height = entity.height,
                isVip = entity.isVip,
                playUrl = entity.playUrl,
                quality = entity.quality,
                size = entity.size,
                width = entity.width
            )
        }

        /**
         * Parameters come as episodeId then usr, the reverse of the column order, so named
         * arguments keep the two Strings from being swapped.
         */
        fun fromPvEpisode(
            playUrlInfo: PvLordeRex.PvPlayUrlInfo,
            episodeId: String,
            usr: String,
        ): EpisodeVideoResourceEntity {
            // Copies the same ten fields that toPvEpisode reads, so converting a bean to a row and
            // back yields equal field values.
            return EpisodeVideoResourceEntity(
                usr = usr,
                episodeId = episodeId,

                definition = playUrlInfo.definition,
                codec = playUrlInfo.codec,
                bitrate = playUrlInfo.bitrate,
                format = playUrlInfo.format,
                height = playUrlInfo.height,
                width = playUrlInfo.width,
                isVip = playUrlInfo.isVip,
                playUrl = playUrlInfo.playUrl,
                quality = playUrlInfo.quality,
                size = playUrlInfo.size
            )
        }
    }
}
