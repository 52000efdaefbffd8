/*
 * Writes rows of the short_series table: it removes one by id, or inserts one and replaces any row
 * with the same key.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ixdatra.episode.LordeRexEntity

@Dao
interface LordeRexDao {

    @Query("DELETE FROM short_series WHERE id = :lordeRexId")
    fun deleteById(lordeRexId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(lordeRex: LordeRexEntity)
}
