/*
 * Converts a stored history row into the external video model, yielding null for a null receiver
 * or for any failure during conversion.
 */
package videohistory

import com.torbedor.read.welriria.business.base.bean.PvExternalVideoModel

fun PvVideoItemBean?.toExternalModel(): PvExternalVideoModel? {
    val videoItemBean = this ?: return null
    try {
        // An empty first_frame_url falls back to video_cover.
        val external = PvExternalVideoModel(
            videoItemBean.video_code,
            if (videoItemBean.first_frame_url == "") videoItemBean.video_cover else videoItemBean.first_frame_url,
            "",
            videoItemBean.video_title,
            0,
            videoItemBean.toLikeModel(),
            videoItemBean.toCollectModel(),
            videoItemBean.video_w,
            videoItemBean.video_h,
            videoItemBean.toCollectionModel(),
            videoItemBean.isVideoMockIxdaTra
        )
        external.watchProgress = videoItemBean.watch_progress
        external.watchDuration = videoItemBean.watch_duration
        // Progress is also kept in extraInfo under watch_progress, alongside the dedicated field.
        external.extraInfo["watch_progress"] = videoItemBean.watch_progress
        return external
    } catch (_: Throwable) {
        return null
    }
}
