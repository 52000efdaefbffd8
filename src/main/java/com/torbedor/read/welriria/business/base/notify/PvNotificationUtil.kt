package com.torbedor.read.welriria.business.base.notify

import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import app.libbase.PvBusinessBase

/**
 * Helpers return this so that calls can be chained.
 */
object PvNotificationUtil {
    private val tag = "PvNotificationUtil"
    private val channels = mutableMapOf<String, NotificationChannel>()

    private fun getAppContext(): Context? {
        return PvBusinessBase.getImpl()?.appContext
    }

    /**
     * With a null context no broadcast is sent and the call is a no-op.
     */
    private fun sendCloseSystemDialogs(context: Context?): PvNotificationUtil {
        if (context == null) return this

        val intent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        context.sendBroadcast(intent)
        return this
    }

    // Collapses the system dialogs (notification shade); the id itself is not used.
    fun dismissNotification(notifyId: Int, context: Context? = getAppContext()): PvNotificationUtil {
        return sendCloseSystemDialogs(context)
    }
}
