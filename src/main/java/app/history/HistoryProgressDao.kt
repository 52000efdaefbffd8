/*
 * Reads, deletes and writes playback progress rows in history_progress; every query filters by
 * user_id.
 */
package app.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.data.mapping.PvHistoryProgressEntity

@Dao
interface HistoryProgressDao {
    @Query("SELECT * FROM history_progress WHERE user_id = :userId")
    fun getAllByUserId(userId: String): List<PvHistoryProgressEntity?>

    @Query("DELETE FROM history_progress WHERE user_id = :userId")
    fun deleteByUserId(userId: String)

    /**
     * The ixdaTraId argument is matched against the short_play_id column.
     */
    @Query("DELETE FROM history_progress WHERE user_id = :userId AND short_play_id = :ixdaTraId")
    fun deleteByUserAndIxdaTraId(userId: String, ixdaTraId: String)

    /**
     * REPLACE deletes any existing row whose key clashes and writes the new one, so saving
     * progress again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insertAll(entities: List<PvHistoryProgressEntity>)

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insert(item: PvHistoryProgressEntity)
}
