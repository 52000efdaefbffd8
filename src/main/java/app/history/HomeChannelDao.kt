/*
 * Caches home channel items in table_home_channel and exposes them both as a Flow and as a
 * one-shot list.
 */
package app.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeChannelDao {
    /**
     * Room runs this query again and emits a new list whenever the table changes.
     */
    @Query("SELECT * FROM table_home_channel")
    fun observeAll(): Flow<List<PvLocalChannelItemModel>>

    /**
     * Clears every row; this and insertAll run as separate statements here.
     */
    @Query("DELETE FROM table_home_channel")
    fun deleteAll()

    @Query("SELECT * FROM table_home_channel")
    fun getAll(): List<PvLocalChannelItemModel?>?

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insertAll(list: List<PvLocalChannelItemModel>)
}
