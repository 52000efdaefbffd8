/*
 * Caches home content rows by channel, so one channel can be cleared and refilled without touching
 * the others.
 */
package app.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.data.mapping.HomeContentEntity

@Dao
interface HomeContentDao {
    @Query("DELETE FROM home_content WHERE channel = :channel")
    fun deleteByChannel(channel: String)

    /**
     * REPLACE overwrites any row whose key clashes with an inserted entity.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insertAll(list: List<HomeContentEntity>)

    @Query("SELECT * FROM home_content WHERE channel = :channel")
    fun getByChannel(channel: String): List<HomeContentEntity?>?

    @Query("DELETE FROM home_content")
    fun deleteAll()
}
