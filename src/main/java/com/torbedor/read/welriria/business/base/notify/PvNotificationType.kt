/*
 * Lists each notification channel the app posts to. Each entry holds the channel id, a
 * display-name resource, an importance, a lock-screen visibility and the notification id used for
 * it.
 */
package com.torbedor.read.welriria.business.base.notify

import android.app.Notification
import app.libbase.PvBusinessBase
import app.theme.StringRes2

enum class PvNotificationType(
    val channelId: String,
    val channelNameResId: Int,
    val channelImportance: Int,
    val lockScreenVisibility: Int,
    val notifyId: Int
) {
    RECENTLY_VIEWED(
        "RECENTLY_VIEWED",
        StringRes2.recently_viewed_drama_notification_channel_name_txt,
        5,
        Notification.VISIBILITY_PUBLIC,
        65536
    );

    fun channelName(): String {
        // Falls back to the raw channel id when no app context is available.
        return PvBusinessBase.getImpl()?.appContext?.getString(channelNameResId) ?: channelId
    }

    fun simpleStr(): String {
        // For RECENTLY_VIEWED this gives RECENTLY_VIEWED/10000, because 65536 is 0x10000.
        return channelId + "/" + Integer.toHexString(notifyId)
    }
}
