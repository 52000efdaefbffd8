/*
 * Caches video resource rows and exposes them as a Flow filtered by both usr and episodeId.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ixdatra.episode.EpisodeVideoResourceEntity

@Dao
interface EpisodeVideoResourceDao {
    /**
     * Existing rows with the same primary key are replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(videoResources: List<EpisodeVideoResourceEntity>)

    @Query("SELECT * FROM episode_video_resource WHERE usr = :usr AND episodeId = :episodeId")
    fun observeVideoResources(usr: String, episodeId: String): Flow<List<EpisodeVideoResourceEntity>?>
}
