/*
 * Contract for handling a notification intent with its id and an optional event description,
 * returning a Boolean.
 */
package app.notify

import android.content.Intent

interface NotificationHandler {
    fun handleNotification(intent: Intent, notifyId: Int, eventDesc: String?): Boolean
}
