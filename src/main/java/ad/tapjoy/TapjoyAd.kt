/*
 * Implements the gift task launcher for Tapjoy, but launching only writes a debug log, so no ad is
 * requested or shown for any task, day, wait time or activity.
 */
package ad.tapjoy

import prireno.GiftTaskLauncher
import prireno.AdLoadState
import android.app.Activity
import com.torbedor.read.welriria.PvLOG

class TapjoyAd : GiftTaskLauncher {
    companion object {
        private const val TAG = "tap_joy"
    }

    @Volatile
    private var state: AdLoadState = AdLoadState.PreToRequestState
    private var giftDay: String = ""

    override fun launchGiftTask(
        taskId: String,
        giftDay: String,
        maxWaitTime: Long,
        activity: Activity
    ) {

        PvLOG.logDebug(TAG, "Tapjoy 已全局屏蔽，show() 直接返回")
    }
}
