/*
 * Room access to the push_message table: lists rows newest first, upserts by id, and deletes by
 * pushId or clears every row.
 */
package app.push

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PushMessageDao {

    @Query("SELECT * FROM push_message ORDER BY receivedTime DESC")
    fun getAll(): List<PushMessageEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: PushMessageEntity)

    /**
     * Matches pushId rather than the primary key id, so this may delete several rows.
     */
    @Query("DELETE FROM push_message WHERE pushId = :pushId")
    fun deleteByPushId(pushId: String)

    @Query("DELETE FROM push_message")
    fun deleteAll()
}
