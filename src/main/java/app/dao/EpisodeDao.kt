/*
 * Room access to episode rows: a bulk upsert, and an observable lookup of one episode by
 * lordeRexId and its position.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ixdatra.episode.EpisodeEntity

@Dao
interface EpisodeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(episodes: List<EpisodeEntity>)

    /**
     * Backticks are needed because ORDER is an SQL keyword; the Flow emits null while no row
     * matches.
     */
    @Query("SELECT * FROM episode WHERE lordeRexId = :lordeRexId AND `order` = :order")
    fun observeEpisode(lordeRexId: String, order: Int): Flow<EpisodeEntity?>
}
