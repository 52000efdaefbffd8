/*
 * Shows and removes a high-priority "continue watching" notification for one series while the
 * service runs in the foreground. A "show" intent carries a parcelled series. The service checks
 * push registration and the series, then loads or reuses a cover bitmap on a background coroutine.
 * On the main thread it builds small and large custom RemoteViews and calls startForeground. The
 * notification's close button sends a "close" intent back here, which cancels the notification,
 * leaves the foreground, stops the service and records a click event. The cover URL and bitmap are
 * cached between show requests and released in onDestroy, which also deletes the channel.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import app.AppLaunchInfo
import app.density.ViewUtils
import res.LayoutRes
import res.ViewIds
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.stat.LocalizedStrings

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvNotificationDispatchActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvAbsContinueWatch

import image.ImageRequestBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import com.torbedor.read.welriria.push.impl.PvPushManager

class PvNotificationDispatchService : Service(), Trackable {

    companion object {

        /**
         * The channel is created, posted to and deleted under this one id.
         */
        val CHANNEL_ID: String = "idrama_high_notification_id"
        /**
         * Used by both startForeground and cancel, so a close request removes exactly the
         * notification that show posted.
         */
        val NOTIFICATION_ID = 1001

        /**
         * Serves both as the user-visible channel name and as the notification group key.
         */
        val CHANNEL_NAME = "continue watch"

        /**
         * Extra key under which the "show" intent carries the parcelled series.
         */
        private val INTENT_EXTRA_KEY = "INTENT_EXTRA_KEY"
    }

    /**
     * Returns false for every event, whatever the trackable or params.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean = false

    /**
     * The cover URL paired with its decoded bitmap; the URL is compared with series.cover to
     * decide whether the bitmap can be reused.
     */
    private var coverImage: Pair<String, Bitmap>? = null
    /**
     * Overwritten by each "show" request, and set to null when that intent lacks the series extra.
     */
    private var currentSeries: PvAbsContinueWatch.PvSimpleLordeRex? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Creating the channel up front gives startForeground a channel on API 26 and above.
        ensureNotificationChannel(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The bitmap is recycled and the reference dropped, so a later instance starts with no
            // cached cover.
            coverImage?.second?.recycle()
            coverImage = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26, so this branch is skipped below it; the channel
                // is created again by the next onCreate.
                getSystemService(NotificationManager::class.java)!!.deleteNotificationChannel(CHANNEL_ID)
            }
        } catch (throwable: Throwable) {
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent gives a null action, which matches neither branch.
        val action = intent?.getStringExtra("action")
        if (action == "close") {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(NOTIFICATION_ID)
            // A notification posted through startForeground stays until the service leaves the
            // foreground.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            // The close intent built in showWatchNotification carries only "action", so the title
            // extra read here is null for those clicks.
            val extra = JSONObject().apply {
                putIfAbsent("push_title", intent?.getStringExtra("title"))
                putIfAbsent("content", "关闭")
                putIfAbsent("scene", "hengfu")
            }
            trackWithFlags("click_push", extra)
        } else if (action == "show") {
            // A missing extra yields null, and then nothing is shown.
            currentSeries = intent?.getParcelableExtra(INTENT_EXTRA_KEY)
            currentSeries?.let {
                showWatchNotification(it)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Safe to call repeatedly: below API 26 it does nothing, and otherwise it creates the silent,
     * non-vibrating, badge-showing channel only when it is absent. Failures are logged, not
     * thrown.
     */
    fun ensureNotificationChannel(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager =
                    context.getSystemService(NotificationManager::class.java)!!
                // An existing channel keeps its settings, so the values below take effect only
                // when the channel is newly created.
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    val channel = NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.setSound(null, null)
                    channel.enableVibration(false)
                    channel.setShowBadge(true)
                    manager.createNotificationChannel(channel)
                }
            }
        } catch (t: Throwable) {
            PvLOG.logError("push_", "createNotifyChannel exception: ${t.message}")
        }
    }

    /**
     * Called from the loading coroutine, so this write happens off the main thread.
     */
    fun setCoverImage(image: Pair<String, Bitmap>?) {
        coverImage = image
    }

    fun showWatchNotification(series: PvAbsContinueWatch.PvSimpleLordeRex) {
        // Both a null and a false registration state end the request without a notification.
        if (PvPushManager.isPushRegistered() == null || !PvPushManager.isPushRegistered()!!) return
        if (series.isUnValid()) return
        // A snapshot of the cache; the coroutine updates this local copy and stores it back at the
        // end.
        var coverPair: Pair<String, Bitmap>? = coverImage
        val service = this@PvNotificationDispatchService
        // Without an explicit dispatcher the launch runs on Dispatchers.Default, keeping image
        // loading off the main thread.
        GlobalScope.launch {
            try {
                // The cached cover is reused only while it is usable and belongs to this series
                val needLoadImage = coverPair?.let { pair ->
                    !(pair.first.isNotBlank() && !pair.second.isRecycled && pair.first == series.cover)
                } ?: true

                // For example, a cache of ("a.jpg", bmp) with series.cover "b.jpg" gives true. A
                // blank cached URL, a recycled bitmap or no cache at all also gives true.
                if (needLoadImage) {
                    // If no provider of this type is registered, the !! throws, and the catch
                    // below clears coverPair.
                    val builder = (PvRouter.getInstance()
                        .getProvider("/main/image/builder") as? ImageRequestBuilder)!!
                    builder.preload(AppLaunchInfo.getApplication())
                    // Sized to 96x128 dp with 8 dp corners; at density 2.0 that is 192x256 px with
                    // 16 px radii.
                    builder.override(
                        ViewUtils.dpFloatToPx(96f).toInt(),
                        ViewUtils.dpFloatToPx(128f).toInt(),
                    )
                    builder.setCornerRadii(
                        ViewUtils.dpFloatToPx(8f).toInt(),
                        ViewUtils.dpFloatToPx(8f).toInt(),
                        ViewUtils.dpFloatToPx(8f).toInt(),
                        ViewUtils.dpFloatToPx(8f).toInt(),
                    )
                    // A null bitmap leaves coverPair holding whatever it held before.
                    val bitmap = builder.load(series.cover).awaitBitmap()
                    if (bitmap != null) {
                        coverPair = Pair(series.cover, bitmap)
                    }
                }
            } catch (t: Throwable) {
                PvLOG.logDebug("push_", "图片加载失败：${t.message}")
                // Any loading failure drops the cover, so no notification is posted for this
                // request.
                coverPair = null
            }
            // The result, even null, replaces the service's cache for the next request.
            service.setCoverImage(coverPair)
            try {
                withContext(Dispatchers.Main) {
                    // Without a usable bitmap the notification is not built.
                    if ((coverPair == null) || (coverPair!!.first == null) || (coverPair!!.second == null) || (coverPair!!.second.isRecycled)) {
                        return@withContext
                    }
                    val image = coverPair!!.second

                    // Checked again because onDestroy may have deleted the channel since onCreate.
                    ensureNotificationChannel(service)

                    val intent = Intent(
                        service, PvNotificationDispatchActivity::class.java
                    ).apply {
                        // These extras tell the opened activity which series and order to
                        // continue.
                        putExtra("lordeRexId", series.id)
                        putExtra("lordeRexName", series.name)
                        putExtra("order", series.order)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    // With request code 0 and FLAG_UPDATE_CURRENT, each show replaces the extras
                    // of the same PendingIntent, so a tap opens the latest series. FLAG_IMMUTABLE
                    // meets the mutability flag requirement of API 31 and above.
                    val contentIntent = PendingIntent.getActivity(
                        service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val content = LocalizedStrings.getFormattedStringArgs(
                        StringRes2.orderFormat, series.order
                    )

                    // Delivered to onStartCommand, where the "close" action takes the removal
                    // branch.
                    val closeIntent = Intent(
                        service, PvNotificationDispatchService::class.java
                    ).apply {
                        putExtra("action", "close")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val closePendingIntent = PendingIntent.getService(
                        service, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    // The collapsed layout; the expanded one below adds the action label.
                    val customContentView = RemoteViews(
                        service.packageName, LayoutRes.notificationSmall
                    ).apply {
                        setTextViewText(ViewIds.title, series.name.toString())
                        setTextViewText(ViewIds.subtitle, content)
                        setImageViewBitmap(ViewIds.cover, image)
                        setOnClickPendingIntent(ViewIds.closeButton, closePendingIntent)
                    }

                    val customBigContentView = RemoteViews(
                        service.packageName, LayoutRes.notificationLarge
                    ).apply {
                        setTextViewText(ViewIds.title, series.name.toString())
                        setTextViewText(ViewIds.subtitle, content)
                        setTextViewText(ViewIds.actionText, LocalizedStrings.getString2(StringRes2.actionLabel))
                        setImageViewBitmap(ViewIds.cover, image)
                        setOnClickPendingIntent(ViewIds.closeButton, closePendingIntent)
                    }

                    // Auto-cancel dismisses the notification on tap. DecoratedCustomViewStyle
                    // keeps the system header around the custom views.
                    val notificationMgr =
                        NotificationCompat.Builder(service, CHANNEL_ID).setSmallIcon(DrawableRes2.notificationIcon)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true)
                            .setGroup(CHANNEL_NAME)
                            .setGroupSummary(true)
                            .setCustomBigContentView(
                                customBigContentView
                            ).setCustomContentView(customContentView).setContentIntent(contentIntent)
                            .setPriority(
                                NotificationCompat.PRIORITY_HIGH
                            ).setStyle(
                                NotificationCompat.DecoratedCustomViewStyle()
                            )
                    // Promotes the service to the foreground. Reposting under the same id replaces
                    // any earlier continue-watch notification.
                    service.startForeground(NOTIFICATION_ID, notificationMgr.build())

                }
            } catch (throwable: Throwable) {
            }
        }
    }
}
