/*
 * Starts a gift task for a given day on an activity, with a maximum wait time.
 */
package prireno

import android.app.Activity

interface GiftTaskLauncher {
    fun launchGiftTask(taskId: String, giftDay: String, maxWaitTime: Long, activity: Activity)
}
