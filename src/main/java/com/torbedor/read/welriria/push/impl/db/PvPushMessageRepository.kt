/*
 * Stores, lists and deletes received push messages in a local database, running each operation on
 * the IO dispatcher. Every call fetches the DAO again through the application context. When no
 * application is available the DAO is null, the safe call skips the work, and a write or delete
 * still returns a successful Result. Thrown errors are caught with runCatching and logged: writes
 * and deletes then return a failed Result, while reading returns an empty list. No call order is
 * required.
 */
package com.torbedor.read.welriria.push.impl.db

import app.AppLaunchInfo
import app.push.PushMessageDao
import app.push.PushMessageEntity
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.api.PvPushBean
import com.torbedor.read.welriria.push.api.PvPushNotificationBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PvPushMessageRepository {
    /**
     * Returns null when AppLaunchInfo has no application, which is why every caller uses a safe
     * call on the result.
     */
    private fun obtainDao(): PushMessageDao? {
        val context = AppLaunchInfo.getApplication() ?: return null
        return PvPushDatabase.getDatabase(context).pushDao()
    }

    suspend fun deleteAll(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            obtainDao()?.deleteAll()
            PvLOG.logDebug("push_", "【Push DB】清空所有 Push 消息成功")
        }.onFailure { e ->
            PvLOG.logErrorWithThrowable("push_", "【Push DB】清空 Push 消息失败", e)
        }
    }

    suspend fun deleteByPushId(pushId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            obtainDao()?.deleteByPushId(pushId)
            PvLOG.logDebug("push_", "【Push DB】删除 Push 消息成功: pushId=$pushId")
        }.onFailure { e ->
            PvLOG.logErrorWithThrowable("push_", "【Push DB】删除 Push 消息失败", e)
        }
    }

    suspend fun getAll(): List<PushMessageEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // A null DAO and a thrown error both end in an empty list, so callers cannot tell "no
            // messages" apart from a failed read.
            obtainDao()?.getAll() ?: emptyList()
        }.getOrElse { e ->
            PvLOG.logErrorWithThrowable("push_", "【Push DB】获取 Push 消息失败", e)
            emptyList()
        }
    }

    suspend fun savePushMessage(
        pushBean: PvPushBean?,
        notificationBean: PvPushNotificationBean?,
        rawDataJson: String?,
        rawNotificationJson: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // One timestamp feeds both the row id and receivedTime, so the two always match for a
            // saved message.
            val currentTime = System.currentTimeMillis()
            val pushId = pushBean?.push_id ?: ""
            val batchId = pushBean?.push_batch_id ?: ""
            // For example, push "p1", batch "b2" and time 1000 give "p1_b2_1000". With no pushBean
            // this becomes "__1000". Saving the same push twice at different milliseconds produces
            // two distinct ids.
            val id = "${pushId}_${batchId}_${currentTime}"

            // Missing beans or fields fall back to an empty string, 0 or false. The exception is
            // field1, which takes redirect_to_channel unchanged and may be null. isRead starts as
            // false.
            val entity = PushMessageEntity(
                id = id,
                pushId = pushId,
                pushBatchId = batchId,
                redirect = pushBean?.redirect ?: "",
                url = pushBean?.url ?: "",
                positionNumber = pushBean?.position_number ?: 0,
                field1 = notificationBean?.redirect_to_channel,
                title = notificationBean?.title ?: "",
                body = notificationBean?.body ?: "",
                image = notificationBean?.image ?: "",
                foldStyleType = notificationBean?.fold_style_type ?: "",
                foldStyleImgUrl = notificationBean?.fold_style_img_url ?: "",
                foldStyleText = notificationBean?.fold_style_text ?: "",
                unfoldStyleText = notificationBean?.unfold_style_text ?: "",
                soundName = notificationBean?.sound_name ?: "",
                pushChannelType = notificationBean?.push_channel_type ?: "",
                notificationType = notificationBean?.notification_type ?: "",
                unfoldStyleLayout = notificationBean?.unfold_style_layout ?: "",
                unfoldStyleImgUrl = notificationBean?.unfold_style_img_url ?: "",
                icon = notificationBean?.icon ?: "",
                iconText = notificationBean?.icon_text ?: "",
                cachePush = notificationBean?.cache_push ?: false,
                vibrate = notificationBean?.vibrate ?: false,
                noClear = notificationBean?.no_clear ?: false,
                priority = notificationBean?.priority ?: "",
                countdownSeconds = notificationBean?.count_down ?: 0,
                clearHistory = notificationBean?.clear_history ?: false,
                rawDataJson = rawDataJson ?: "",
                rawNotificationJson = rawNotificationJson ?: "",
                receivedTime = currentTime,
                isRead = false
            )
            obtainDao()?.insert(entity)
            PvLOG.logDebug("push_", "【Push DB】保存 Push 消息成功: id=$id")
        }.onFailure { e ->
            PvLOG.logErrorWithThrowable("push_", "【Push DB】保存 Push 消息失败", e)
        }
    }
}
