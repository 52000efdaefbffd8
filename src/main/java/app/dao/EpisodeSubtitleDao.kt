/*
 * Stores subtitle rows and streams all subtitles of one episode, re-emitting whenever the
 * episode_subtitle table changes.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ixdatra.episode.EpisodeSubtitleEntity

@Dao
interface EpisodeSubtitleDao {
    /**
     * REPLACE overwrites rows whose key already exists instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(subtitles: List<EpisodeSubtitleEntity>)

    @Query("SELECT * FROM episode_subtitle WHERE episodeId = :episodeId")
    fun observeSubtitles(episodeId: String): Flow<List<EpisodeSubtitleEntity>?>
}
