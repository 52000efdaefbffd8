/*
 * Maps one subtitle track of an episode to a row in the Room table episode_subtitle and back to
 * the API subtitle bean. fromBean builds a row from a PvSubtitleInfo, deriving the primary key
 * from the url through CacheKeys and attaching the episodeId the caller passes; toBean turns a
 * stored row back into a bean. Because of the foreign key on episodeId, the episode row must exist
 * before its subtitles are inserted, and deleting that episode deletes its subtitles too.
 */
package ixdatra.episode

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.cache.key.CacheKeys
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 *剧集字幕实体
 * @param urlFileHash url文件名的哈希
 * @param episodeId 剧集ID
 * @param subId 字幕ID
 * @param format 字幕格式
 * @param language 字幕语言
 * @param languageId 字幕语言ID
 * @param url 字幕链接
 * @param displayLanguage 字幕显示语言
 * @param ext1~ext9 扩展字段
 */
@Entity(
    tableName = "episode_subtitle",
    indices = [Index(value = ["episodeId"]), Index(value = ["episodeId","languageId"], unique = true)],
    foreignKeys = [ForeignKey(
        entity = EpisodeEntity::class,
        parentColumns = ["id"],
        childColumns = ["episodeId"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * The unique index on episodeId and languageId allows one row per language for each episode, so a
 * second track in the same language for the same episode breaks the index. Because the primary key
 * is built from the url, two beans with the same url map to the same row key.
 */
class EpisodeSubtitleEntity(
    @PrimaryKey val urlFileHash: String,
    val episodeId: String,
    val subId: Int,
    val format: String,
    val language: String,
    val languageId: Int,
    val url: String,
    val displayLanguage: String,
    val ext1:String?=null,
    val ext2:String?=null,
    val ext3:String?=null,
    val ext4:String?=null,
    val ext5:String?=null,
    val ext6:String?=null,
    val ext7:String?=null,
    val ext8:String?=null,
    val ext9:String?=null,

    )
{
    /**
     * Compares every column, the ext fields included, so two rows that differ only in
     * displayLanguage or in one ext value are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodeSubtitleEntity) return false

        if (urlFileHash != other.urlFileHash) return false
        if (episodeId != other.episodeId) return false
        if (subId != other.subId) return false
        if (format != other.format) return false
        if (language != other.language) return false
        if (languageId != other.languageId) return false
        if (url != other.url) return false
        if (displayLanguage != other.displayLanguage) return false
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
     * Folds the same fields as equals, in the same order, with the factor 31, and a null ext field
     * counts as 0, so equal rows give equal hashes; the Int arithmetic may overflow and wrap,
     * which only changes the resulting value.
     */
    override fun hashCode(): Int {
        var result = urlFileHash.hashCode()
        result = 31 * result + episodeId.hashCode()
        result = 31 * result + subId
        result = 31 * result + format.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + languageId
        result = 31 * result + url.hashCode()
        result = 31 * result + displayLanguage.hashCode()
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
        return "PvEpisodeSubtitleEntity(urlFileHash=$urlFileHash, episodeId=$episodeId, subId=$subId, format=$format, language=$language, languageId=$languageId, url=$url, displayLanguage=$displayLanguage, ext1=$ext1, ext2=$ext2, ext3=$ext3, ext4=$ext4, ext5=$ext5, ext6=$ext6, ext7=$ext7, ext8=$ext8, ext9=$ext9)"
    }

    companion object{
        /**
         * Carries only the six subtitle fields, while urlFileHash, episodeId and the ext fields
         * are dropped, so the bean does not record which episode it came from.
         */
        fun EpisodeSubtitleEntity.toBean(): PvLordeRex.PvSubtitleInfo {
            return PvLordeRex
                .PvSubtitleInfo(
                    format = this.format,
                    language = this.language,
                    languageId = this.languageId,
                    subId = this.subId,
                    url = this.url,
                    displayLanguage = this.displayLanguage
                )
        }

        /**
         * The ext fields stay null. The same url stored again for another episode gives the same
         * urlFileHash, so that row clashes with the first one on the primary key.
         */
        fun PvLordeRex.PvSubtitleInfo.fromBean(episodeId: String): EpisodeSubtitleEntity {
            return EpisodeSubtitleEntity(
                urlFileHash = CacheKeys.buildSubtitleKey(this.url),
                episodeId = episodeId,
                subId = this.subId,
                format = this.format,
                language = this.language,
                languageId = this.languageId,
                url = this.url,
                displayLanguage = this.displayLanguage
            )
        }
    }
}
