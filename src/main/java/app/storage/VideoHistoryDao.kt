/*
 * Pages one user's video history, newest watchTime first, with offset skipping rows and limit
 * capping the page.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Query
import videohistory.PvVideoItemBean

@Dao
interface VideoHistoryDao {

    @Query("select * from video_history where userId=:userId order by watchTime desc limit:limit offset:offset")
    fun queryHistory(userId: String, offset: Int, limit: Int): List<PvVideoItemBean>
}
