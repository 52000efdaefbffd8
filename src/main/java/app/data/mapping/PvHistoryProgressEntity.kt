/*
 * Room table history_progress holds one watch-history record per history_id, with columns for
 * playback position, timing and video metadata.
 */
package app.data.mapping

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column except history_id has a default, so a row can be built from its key alone; field1
 * to field9 are nullable and default to null, and the snake_case property names become the column
 * names.
 */
@Entity(tableName = "history_progress")
data class PvHistoryProgressEntity(
    @PrimaryKey
    val history_id: String,

    val user_id: String = "",

    val short_play_id: String = "",

    val episode_id: String = "",

    val watch_time: Long = 0L,

    val watch_progress: Int = 0,

    val total: Int = 0,

    val watch_duration: Long = 0L,

    val video_title: String = "",

    val video_desc: String = "",

    val tags: String = "",

    val category_id: String = "",

    val category_name: String = "",

    val bit_rate: Int = 0,

    val publish_time: String = "",

    val duration: Long = 0L,

    val first_frame_url: String = "",

    val video_cover: String = "",

    val video_w: Int = 0,

    val video_h: Int = 0,

    val video_ext: String = "",

    val field1: String? = null,

    val field2: String? = null,

    val field3: String? = null,

    val field4: String? = null,

    val field5: String? = null,

    val field6: String? = null,

    val field7: String? = null,

    val field8: String? = null,

    val field9: String? = null
)
