package videohistory

import app.util.parseIntOrDefault
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollect
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollectionInfo
import com.torbedor.read.welriria.app.vod.scene.data.model.PvFavor

fun PvVideoItemBean.toLikeModel(): PvFavor {
    return PvFavor().also {
        // Elvis binds tighter than ==, so missing info counts as 1 and only status 2 means liked.
        it.updateLikeStatus(socialize_info?.getLike_status() ?: 1 == 2)
        it.updateLikeCount(socialize_info?.getLike_count() ?: 0)
    }
}

fun PvVideoItemBean.toCollectModel(): PvCollect {
    return PvCollect().also {
        // Same rule: only collect status 2 counts as collected.
        it.updateCollectStatus(socialize_info?.getCollect_status() ?: 1 == 2)
        it.updateCollectCount(socialize_info?.getCollect_count() ?: 0)
    }
}

fun PvVideoItemBean?.toCollectionModel(): PvCollectionInfo? {
    // Returns null only for a null receiver. A missing collection still yields a model filled with
    // defaults.
    this ?: return null
    val collection = collection_info
    // Missing collection info gives empty strings, count 0 and type 1.
    val collectionTitle = collection?.getCollection_cover() ?: ""
    val collectionName = collection?.getCollection_title() ?: ""
    val collectionID = collection?.getCollection_code() ?: ""
    val collectionCount = collection?.getCollection_video_count()?.parseIntOrDefault() ?: 0
    val collectionType = collection?.getCollection_type()?.parseIntOrDefault() ?: 1
    // The number comes from this item's video_sort, even when collection_info is null.
    val collectionNumber = video_sort
    val updateStatus = collection?.getCollection_record_number() ?: ""
    return PvCollectionInfo(collectionName, collectionID, collectionCount, collectionType, collectionTitle, collectionNumber, updateStatus = updateStatus)
}
