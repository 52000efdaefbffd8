/*
 * Room entity for one row of the video_history table, keyed by historyId. Social counts, author
 * and collection objects are flattened into the same row via @Embedded, so their column names must
 * not clash with the top-level ones.
 */
package videohistory

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torbedor.read.welriria.mine.entity.PvCollectionEntity
import com.torbedor.read.welriria.mine.entity.PvSocializeInfoBean
import com.torbedor.read.welriria.mine.entity.PvVideoAuthorInfo

/**
 * A null embedded object is stored as null columns, and Room reads it back as null when all its
 * columns are null.
 */
@Entity(tableName = "video_history")
data class PvVideoItemBean(
    @PrimaryKey
    val historyId: String,
    val userId: String,
    val video_code: String,
    val video_title: String,
    val video_desc: String,
    val tags: String,
    val category_id: String,
    val category_name: String,
    val bit_rate: Int,
    val publish_time: String,
    val duration: Long,
    val first_frame_url: String,
    val video_cover: String,
    val video_w: Int,
    val video_h: Int,
    val video_size_type: String,
    val video_url_type: Int,
    val cp_id: Int,
    val video_ext: String,
    val watchTime: Long,
    val watch_progress: Long,
    val video_sort: Int,
    val watch_duration: Long,  //观看时长
    val isVideoMockIxdaTra: Boolean,  //是否是添加的results 伪物料
    val field1: String?,
    val field2: String?,
    val field3: String?,
    val field4: String?,
    val field5: String?,
    val field6: String?,
    val field7: String?,
    val field8: String?,
    val field9: String?,

    @Embedded
    val socialize_info: PvSocializeInfoBean?, // 视频相关计数信息: 浏览数/点赞数/收藏数
    @Embedded
    val author_info: PvVideoAuthorInfo?,
    @Embedded
    val collection_info: PvCollectionEntity?, // 短剧信息
) {

    /**
     * Empty companion; it lets extensions be declared on PvVideoItemBean.Companion.
     */
    companion object
}
