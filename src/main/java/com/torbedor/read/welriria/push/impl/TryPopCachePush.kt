/*
 * Replays cached pushes oldest first. Every record is turned into a push bean and an optional
 * notification bean. For each valid pair, the cached row is deleted before the notification is
 * shown, and the loop pauses 300 ms before the next one.
 */
package com.torbedor.read.welriria.push.impl

import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.api.PvPushBean
import com.torbedor.read.welriria.push.api.PvPushNotificationBean
import com.torbedor.read.welriria.push.impl.db.PvPushMessageRepository
import kotlinx.coroutines.delay
import app.push.PushMessageEntity

/**
 * 查询缓存push，并以正序依次拉起通知
 */
suspend fun tryPopCachePush() {
    val list: List<PushMessageEntity> = PvPushMessageRepository.getAll()
    PvLOG.logDebug("push_", "查询所有缓存push $list")

    // 按receivedTime正序展示；解析Message；过滤无效的Message
    val messageList: List<Pair<PvPushBean, PvPushNotificationBean?>> = list
            .sortedWith(ReceivedTimeComparator())
            .map {
                // Both conversions run for every record before any filtering.
                it.toPushBean() to it.toPushNotificationBean()
            }
    for ((bean, notification) in messageList) {
        // Invalid entries and entries without a notification are not deleted, so they are read
        // again on the next call.
        if (!bean.isValid()) continue
        if (notification == null) continue

        // 删除缓存
        PvPushMessageRepository.deleteByPushId(pushId = bean.push_id!!)
        // 展示通知
        PvPushManager.showPushNotification(AppLaunchInfo.getContext(), bean, notification)

        // 每条通知展示完成后，等待300ms
        delay(300L)
    }
}
