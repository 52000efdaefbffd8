/*
 * Cancels notifications through the system NotificationManager. When no context is passed, it
 * takes one from the app-wide PvBusinessBase implementation. A missing context or service makes
 * each step do nothing, and each call returns the object so calls can be chained.
 */
package com.torbedor.read.welriria.business.base.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import app.libbase.PvBusinessBase

object PvNotificationUtil {
    private val tag = "PvNotificationUtil"
    private val channels = mutableMapOf<String, NotificationChannel>()

    private fun getAppContext(): Context? {
        return PvBusinessBase.getImpl()?.appContext
    }

    private fun sendCloseSystemDialogs(context: Context?): PvNotificationUtil {
        // Skipped when there is no context, and from Android 12 (API S) onward, where apps can no
        // longer send ACTION_CLOSE_SYSTEM_DIALOGS.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return this

        val intent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        context.sendBroadcast(intent)
        return this
    }

    // Cancels the notification for the id and collapses the system dialogs (notification shade) where allowed.
    fun dismissNotification(notifyId: Int, context: Context? = getAppContext()): PvNotificationUtil {
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notifyId)
        return sendCloseSystemDialogs(context)
    }
}
