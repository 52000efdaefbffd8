/*
 * Logs the request, then deletes every cached push message row through the repository, leaving the
 * local cache empty.
 */
package com.torbedor.read.welriria.push.impl

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.impl.db.PvPushMessageRepository

/**
 * 清除数据库中缓存的所有push
 */
suspend fun clearAllNotifications() {
    PvLOG.logError("push_", "【通知清理】清除数据库所有缓存push")

    // 移除所有记录
    PvPushMessageRepository.deleteAll()
}
