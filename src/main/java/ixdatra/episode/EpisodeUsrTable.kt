/*
 * Stores one user's state for one episode as a Room row: like flag, play URLs, whether it can
 * play, unlock type, prices and three DRM strings. fromLordeRex builds a row from a
 * PvLordeRex.PvEpisode plus a user and series id supplied by the caller. buildAuthDrm rebuilds the
 * DRM object from the stored strings when a row is read back.
 */
package ixdatra.episode

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

/**
 * One row per user and episode. Inserting needs a LordeRexUsrEntity row with the same usr and
 * lordeRexId, and deleting that row also deletes its episode rows.
 */
@Entity(
    tableName = "episode_usr",
    primaryKeys = ["usr", "episodeId"],
    foreignKeys = [
        ForeignKey(
            entity = LordeRexUsrEntity::class,
            parentColumns = ["usr", "lordeRexId"],
            childColumns = ["usr", "lordeRexId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["usr"]),
        Index(value = ["episodeId"]),
        Index(value = ["usr", "episodeId"], unique = true),
        Index(value = ["usr", "lordeRexId"]),
        Index(value = ["lordeRexId"])
    ]
)
/**
 * Only usr and episodeId form the key; lordeRexId is a plain column, but together with usr it must
 * match an existing parent row's key.
 */
data class EpisodeUsrTable(
    val usr: String,
    val episodeId: String,
    val lordeRexId: String,

    val likeStatus: Boolean,
    val playUrl: String?,
    val playUrl265: String?,
    val canPlay: Boolean,
    val unlockType: Int,
    val price: Int,
    val priceRmb: Float,
    val drmToken: String?,
    val drmType: String?,
    val drmSign: String?,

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
    fun buildAuthDrm(): PvLordeRex.PvAuthDrm? {
        // All three DRM strings must be non-empty; for example, a token and type with a null or
        // empty sign still give null, never a partial object.
        return if (
            drmToken.isNullOrEmpty() || drmType.isNullOrEmpty() || drmSign.isNullOrEmpty()
        ) {
            null
        } else {
            // Here the checks have smart-cast all three fields to non-null String, and they go in
            // token, type, sign order, the same order fromLordeRex reads them from authDrm.
            PvLordeRex.PvAuthDrm(
                drmToken,
                drmType,
                drmSign
            )
        }
    }

    /**
     * Prints every column in declaration order, including the DRM strings and ext fields, under
     * the name PvEpisodeUsrTable instead of the class name.
     */
    override fun toString(): String =
        "PvEpisodeUsrTable(usr=$usr, episodeId=$episodeId, lordeRexId=$lordeRexId, likeStatus=$likeStatus" +
            ", playUrl=$playUrl, playUrl265=$playUrl265, canPlay=$canPlay, unlockType=$unlockType, price=$price" +
            ", priceRmb=$priceRmb, drmToken=$drmToken, drmType=$drmType, drmSign=$drmSign, ext1=$ext1" +
            ", ext2=$ext2, ext3=$ext3, ext4=$ext4, ext5=$ext5, ext6=$ext6, ext7=$ext7" +
            ", ext8=$ext8, ext9=$ext9)"

    companion object {
        /**
         * usr and lordeRexId come from the caller, not from episodeInfo. The ext fields stay
         * null. A null authDrm leaves all three drm fields null, so buildAuthDrm then returns
         * null.
         */
        fun fromLordeRex(
            episodeInfo: PvLordeRex.PvEpisode,
            usr: String,
            lordeRexId: String
        ): EpisodeUsrTable {
            // likeStatus is reduced to a Boolean through isOn(), so only on or off is kept; price
            // and priceRmb are copied unchanged.
            return EpisodeUsrTable(
                usr = usr,
                episodeId = episodeInfo.episodeId,
                lordeRexId = lordeRexId,
                likeStatus = episodeInfo.likeStatus.isOn(),
                playUrl = episodeInfo.playUrl,
                playUrl265 = episodeInfo.playUrl265,
                canPlay = episodeInfo.canPlay,
                unlockType = episodeInfo.unlockType,
                price = episodeInfo.price,
                priceRmb = episodeInfo.priceRmb,
                drmToken = episodeInfo.authDrm?.token,
                drmType = episodeInfo.authDrm?.type,
                drmSign = episodeInfo.authDrm?.sign
            )
        }
    }
}
