/*
 * Keeps per-user episode state: it inserts EpisodeUsrTable rows, observes them as EpisodeUsrEntity
 * for one usr and lordeRexId, and sets the like flag of a single episode.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import ixdatra.episode.EpisodeUsrEntity
import ixdatra.episode.EpisodeUsrTable

@Dao
interface EpisodeUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(episodeUsr: List<EpisodeUsrTable>)

    @Transaction
    @Query(
        """
        SELECT * FROM episode_usr 
        WHERE usr = :usr AND lordeRexId = :lordeRexId
    """
    )
    fun observeUserEpisodes(usr: String, lordeRexId: String): Flow<List<EpisodeUsrEntity>?>

    /**
     * Only rows matching both usr and episodeId change; if none exists, no row is created.
     */
    @Query("UPDATE episode_usr SET likeStatus = :status WHERE usr = :usr AND episodeId = :episodeId")
    fun updateLikeStatus(usr: String, episodeId: String, status: Boolean)
}
