/*
 * Tracks short_series_usr rows per user: it inserts them, observes one row or all of a user's rows
 * as LordeRexWithUsr, sets collectStatus, and deletes them.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import ixdatra.episode.LordeRexUsrEntity
import ixdatra.episode.LordeRexWithUsr

@Dao
interface LordeRexUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(lordeRexUsr: LordeRexUsrEntity)

    /**
     * Keeps the rows assembled into LordeRexWithUsr consistent with each other.
     */
    @Transaction
    @Query(
        """
        SELECT * FROM short_series_usr 
        WHERE usr = :usr AND lordeRexId = :lordeRexId
    """
    )
    fun observeUserLordeRex(usr: String, lordeRexId: String): Flow<LordeRexWithUsr?>

    @Transaction
    @Query(
        """
        SELECT * FROM short_series_usr 
        WHERE usr = :usr
    """
    )
    /**
     * Emits every short_series_usr row of the user and is re-queried whenever the observed tables
     * change.
     */
    fun observeUserLordeRexList(usr: String): Flow<List<LordeRexWithUsr>?>

    /**
     * This only updates an existing row; when usr has no row for lordeRexId, the statement changes
     * nothing.
     */
    @Query("UPDATE short_series_usr SET collectStatus = :status WHERE usr = :usr AND lordeRexId = :lordeRexId")
    fun updateCollectStatus(usr: String, lordeRexId: String, status: Boolean)

    @Query("DELETE FROM short_series_usr WHERE usr = :usr AND lordeRexId = :lordeRexId")
    fun deleteUserLordeRex(usr: String, lordeRexId: String)

    /**
     * Counts rows for the pair, so the result is true as soon as any row exists, whatever its
     * collectStatus; it returns synchronously, not as a Flow.
     */
    @Query("SELECT COUNT(*) > 0 FROM short_series_usr WHERE usr = :usr AND lordeRexId = :lordeRexId")
    fun isCollected(usr: String, lordeRexId: String): Boolean
}
