/*
 * Holds one video entry as a mutable model built on PvVideoModel, and adds playback, pricing and
 * episode fields that only this subclass keeps. Base values come in through the constructor and
 * are passed up, while callers set the extra fields afterwards. copy builds a separate instance.
 * update overwrites this one in place from another, so an object that stays referenced elsewhere
 * can have its data refreshed.
 */
package com.torbedor.read.welriria.business.base.bean

import app.account.VipInfo
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollect
import com.torbedor.read.welriria.app.vod.scene.data.model.PvCollectionInfo
import com.torbedor.read.welriria.app.vod.scene.data.model.PvFavor
import com.torbedor.read.welriria.app.vod.scene.data.model.PvVideoModel

/**
 * Constructor values go straight to PvVideoModel; only isVideoMockIxdaTra is kept by this subclass
 * itself.
 */
class PvExternalVideoModel(
    vid: String = "",
    cover: String = "",
    url: String = "",
    desc: String? = "",
    duration: Long = 0L,
    favor: PvFavor? = null,
    collect: PvCollect? = null,
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    collectionInfo: PvCollectionInfo? = null,
    isVideoMockIxdaTra: Boolean = false
) : PvVideoModel(
    vid,
    cover,
    url,
    desc,
    duration,
    favor,
    collect,
    videoWidth = videoWidth,
    videoHeight = videoHeight,
    collectionInfo = collectionInfo
) {

    // Not stored; always reads as null
    var sectionTag: Any?
        get() = null
        set(value) {
        }
    var juJiId: Int? = null

    var juJiName: String? = null

    var contentTag: List<Any>? = null

    // Not stored; always reads as null
    var vip: VipInfo?
        get() = null
        set(value) {
        }

    var canPlay = 0

    var price = 0
    var priceRmb = 0f
    var valid = 0
    var needSeek: Boolean = false
    var isPermanentAsset:Boolean=false
    //上次播放到的位置
    var seekTo: Long = 0L
    var watchProgress: Long = 0L
    var watchDuration: Long = 0L

    var feeModel: Int = 0

    //播放结束
    var isPlayEnd = false

    /**
     * Read-only, set once from the constructor argument of the same name.
     */
    val isVideoMockIxdaTra = isVideoMockIxdaTra

    /**
     * Every new instance, including one made by copy, starts with valid 1 rather than the declared
     * 0 until a caller or copy assigns it.
     */
    init {
        valid = 1
    }

    /**
     * Returns a new object with this one's constructor fields, pricing, episode, permanent-asset,
     * watchDuration and feeModel values. In the result, videoWidth, videoHeight, needSeek, seekTo,
     * watchProgress, isPlayEnd and contentTag start at their defaults. Reference fields such as
     * favor and collect are shared with the original and are not cloned.
     */
    fun copy(): PvExternalVideoModel {
        val videoModel = PvExternalVideoModel(
            vid, cover, url, desc, duration, favor, collect, isVideoMockIxdaTra = isVideoMockIxdaTra, collectionInfo = collectionInfo
        )
        videoModel.canPlay = canPlay
        videoModel.price = price
        videoModel.valid = valid
        videoModel.priceRmb = priceRmb
        videoModel.juJiId = juJiId
        videoModel.juJiName = juJiName
        videoModel.isPermanentAsset=isPermanentAsset
        videoModel.watchDuration=watchDuration
        videoModel.feeModel=feeModel
        return videoModel
    }

    /**
     * Takes every field from updateVideoModel except isVideoMockIxdaTra, videoWidth,
     * videoHeight, contentTag, watchProgress and isPlayEnd, which keep their current values.
     */
    fun update(updateVideoModel: PvExternalVideoModel) {
        vid = updateVideoModel.vid
        cover = updateVideoModel.cover
        url = updateVideoModel.url
        desc = updateVideoModel.desc
        duration = updateVideoModel.duration
        favor = updateVideoModel.favor
        collect = updateVideoModel.collect
        collectionInfo = updateVideoModel.collectionInfo

        canPlay = updateVideoModel.canPlay
        price = updateVideoModel.price
        priceRmb = updateVideoModel.priceRmb
        valid = updateVideoModel.valid
        juJiId = updateVideoModel.juJiId
        juJiName = updateVideoModel.juJiName
        isPermanentAsset = updateVideoModel.isPermanentAsset
        needSeek = updateVideoModel.needSeek
        seekTo = updateVideoModel.seekTo
        watchDuration=updateVideoModel.watchDuration
        feeModel = updateVideoModel.feeModel
    }


}
