/*
 * Maps a history row's embedded data to the scene's like, collect and collection models,
 * defaulting missing values.
 */
package videohistory

import app.util.parseIntOrDefault
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollect
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollectionInfo
import com.torbedor.read.welriria.app.vod.scene.data.model.PvFavor

fun PvVideoItemBean.toLikeModel(): PvFavor {
    return PvFavor().also {
        // Elvis binds tighter than ==, so this is (like_status ?: 1) == 2: only status 2 is true,
        // and a missing socialize_info gives false.
        it.status = socialize_info?.like_status ?: 1 == 2
        it.count = socialize_info?.like_count ?: 0
    }
}

fun PvVideoItemBean.toCollectModel(): PvCollect {
    return PvCollect().also {
        // Same rule as likes: only a collect_status of 2 means collected.
        it.status = socialize_info?.collect_status ?: 1 == 2
        it.count = socialize_info?.collect_count ?: 0
    }
}

fun PvVideoItemBean?.toCollectionModel(): PvCollectionInfo? {
    this ?: return null
    val collection = collection_info
    val collectionTitle = collection?.collection_cover ?: ""
    val collectionName = collection?.collection_title ?: ""
    val collectionID = collection?.collection_code ?: ""
    // With no collection_info, the count becomes 0 and the type becomes 1.
    val collectionCount = collection?.collection_video_count?.parseIntOrDefault() ?: 0
    val collectionType = collection?.collection_type?.parseIntOrDefault() ?: 1
    val collectionNumber = video_sort
    val updateStatus = collection?.collection_record_number ?: ""
    return PvCollectionInfo(collectionName, collectionID, collectionCount, collectionType, collectionTitle, collectionNumber, recordNumber = updateStatus)
}
