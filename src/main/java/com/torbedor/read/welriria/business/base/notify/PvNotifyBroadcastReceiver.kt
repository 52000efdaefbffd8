/*
 * Receives notification broadcasts and offers each one to every handler held in a shared companion
 * map keyed by string. A handler that returns true is treated as done. The notification with the
 * intent's id is dismissed and that handler is removed, so each handler accepts at most one
 * broadcast.
 */
package com.torbedor.read.welriria.business.base.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notify.NotificationHandler

class PvNotifyBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private val handlers = mutableMapOf<String, NotificationHandler>()

        private val notifyIdExtraKey = "KEY_NOTIFY_ID"
        private val eventExtraKey = "KEY_EVENT"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        val needRemovedList = mutableListOf<String>()
        handlers.forEach { (key, handler) ->
            val notifyId = intent.getIntExtra(notifyIdExtraKey, -1)
            val event = intent.getStringExtra(eventExtraKey)
            if (handler.handleNotification(intent, notifyId, event)) {
                PvNotificationUtil.dismissNotification(notifyId)
                needRemovedList.add(key)
            }
        }
        // Removal waits until the loop ends, because removing entries while forEach iterates the
        // map would throw ConcurrentModificationException.
        needRemovedList.forEach { handlers.remove(it) }
    }
}
