package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.AppLaunchInfo
import app.MainThreadHandler
import com.torbedor.read.welriria.ixdatra.feed.impl.player.service.PvNotificationDispatchService

/**
 * Continue-watch notification: when the app goes to the background after a series was played,
 * PvNotificationDispatchService shows that series and episode.
 */
object PvContinueWatchB : PvAbsContinueWatch() {

    private val backgroundObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            val watched = series ?: return
            val context = AppLaunchInfo.application ?: return
            context.startService(
                Intent(context, PvNotificationDispatchService::class.java)
                    .putExtra("action", "show")
                    .putExtra("INTENT_EXTRA_KEY", watched)
            )
        }
    }

    init {
        // Watching starts when the player first records a series (the first use of this object).
        MainThreadHandler.post { registerTrackListener() }
    }

    fun registerTrackListener() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    /** Stops watching the app and takes down a shown notification. */
    fun unregisterAndCancel() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
        series = null
        releaseSnapshot()
        val manager = AppLaunchInfo.application?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(PvNotificationDispatchService.NOTIFICATION_ID)
    }
}
