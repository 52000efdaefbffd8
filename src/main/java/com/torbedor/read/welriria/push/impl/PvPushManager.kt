/*
 * Turns Firebase Cloud Messaging tokens and push payloads into system notifications with custom
 * RemoteViews layouts, and keeps the related stored state and timers in step. A fetched token goes
 * through onTokenFetched into PushStorage and then uploadPushToken, which hands the upload to
 * doRealUploadPushToken on an IO coroutine. showPushNotification builds the click and full-screen
 * PendingIntents, passes rendering to ShowCustomNotificationJob through showCustomNotification,
 * and records a tracking event. updateCountdownNotification reuses the two RemoteViews builders
 * and applyTagStyle to redraw a posted notification from the data cached in
 * CountdownManager.countdowns. A screen-on receiver, kept in screenStateReceiver, triggers
 * tryPopCachePush, and clearAllNotifications tears down system notifications, countdown timers and
 * that cache together.
 */
package com.torbedor.read.welriria.push.impl

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Paint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.ActivityStack
import app.AppLaunchInfo
import app.density.ViewUtils
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.ui.BackgroundRes
import app.ui.IdRes
import app.ui.LayoutRes
import app.unlock.stat.StringResources
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import permission.PermissionManagerHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.push.api.PvPushBean
import com.torbedor.read.welriria.push.api.PvPushNotificationBean
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvNotificationDispatchActivity
import countdown.CountdownManager
import push.ScreenNotificationUtil
import push2.PushProvider
import push3.PvFetchPushTokenResultTrace
import push3.PushStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * A single instance for the whole process, so screenStateReceiver and every coroutine it launches
 * in GlobalScope outlive any one screen; callers reach it through the PushProvider contract or
 * directly.
 */
object PvPushManager : PushProvider, Trackable {

    /**
     * The token arrives asynchronously and the completion listener fires on both success and
     * failure, so onTokenFetched must check isSuccessful itself before reading the result.
     */
    override fun initialize() {
        // 获取 FCM 的推送 Token
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { onTokenFetched(it) }
    }

    /**
     * Reports the fetch outcome, ignores blank tokens, and stores and uploads the token only when
     * it differs from the one already saved, so repeated startups with an unchanged token cause no
     * upload.
     */
    private fun onTokenFetched(task: Task<String>) {
        if (!task.isSuccessful) {
            PvLOG.logDebug(
                "push_",
                "Fetching FCM registration token failed: ${task.exception}"
            )
            // The failure trace is wrapped so that any exception thrown while building or
            // reporting it is swallowed and cannot escape the completion listener.
            try {
                PvFetchPushTokenResultTrace(
                    false,
                    "Fetching FCM registration token failed: ${task.exception}"
                ).report()
            } catch (ex: Throwable) {
            }
            return
        }

        val pushToken = task.result
        // Success is reported before the blank check, so a fetch that succeeds with a blank token
        // still counts as a success but is neither stored nor uploaded.
        PvFetchPushTokenResultTrace(true).report()
        if (pushToken!!.isBlank()) {
            return
        }
        // token发生了变更，那么call接口上报
        if (pushToken != PushStorage.getPushToken()) {
            PvLOG.logDebug(
                "push_",
                "updatePushToken, old push Token: ${PushStorage.getPushToken()},\n new push Token: $pushToken"
            )
            // The token is stored before uploading because uploadPushToken reads it back from
            // PushStorage instead of taking it as an argument; reversing the two calls would
            // upload the previous token.
            PushStorage.setPushToken(pushToken)
            uploadPushToken()
        }
    }

    // 自定义push相关

    /**
     * 清理所有通知栏通知（系统原生通知 + 自定义缓存）
     * 
     * 清理内容：
     * 1. 取消所有系统原生通知栏上的通知
     * 2. 清理倒计时通知的缓存数据
     */
    fun clearAllNotifications() {
        // The fully qualified name calls the package-level function of the same name; unqualified,
        // the call would resolve to this member and recurse. It runs in a coroutine, so it may
        // still be running while the steps below execute.
        GlobalScope.launch {
            com.torbedor.read.welriria.push.impl.clearAllNotifications()
        }
        
        // 如果当前在全屏意图页面，关闭该页面
        val topActivity = ActivityStack.getInstance().getTopActivity()
        // A full-screen intent page left on top would otherwise keep showing a push whose
        // notification has just been removed.
        if (topActivity is PvNotificationFullIntentActivity) {
            PvLOG.logError("push_", "【通知清理】页面是全屏意图，关闭全屏意图页面")
            topActivity.finish()
        }

        // 清理通知栏上的系统通知
        val notificationManager =
            AppLaunchInfo.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Returning here also skips the countdown cleanup below, so timers and cached countdown
        // data stay in place when the manager is unavailable.
        if (notificationManager == null) {
            PvLOG.logError("push_", "【通知清理】无法获取 NotificationManager")
            return
        }
        
        try {
            // 取消所有系统通知
            notificationManager.cancelAll()
            PvLOG.logDebug("push_", "【通知清理】已取消所有系统通知")

            try {
                // Stopping timers has its own try so a failure there still lets the cache be
                // cleared; clearing after stopping means no running timer is left pointing at
                // removed data.
                CountdownManager.stopAll()
            } catch (e: Exception) {
                PvLOG.logWarn("push_", "【通知清理】清理 CountdownTimer 时出错 $e")
            }
            // 清空所有缓存数据
            CountdownManager.countdowns.clear()
            PvLOG.logDebug("push_", "【通知清理】已清理通知缓存数据")
            
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("push_", "【通知清理】清理通知失败", e)
        }
    }

    // 注册监听屏幕亮起的广播
    override fun openNotificationSettings(context: Context) {
        // The null check stops a second registration on later calls; createAndRegister returns
        // null when registration fails, so the next call tries again.
        if (screenStateReceiver == null) {
            PvLOG.logDebug("push_", "注册push监控屏幕的广播")
            screenStateReceiver = PvScreenStateReceiver.createAndRegister(context)
        }
    }

    private var screenStateReceiver: PvScreenStateReceiver? = null

    fun createNotifyChannel(
        context: Context,
        id: String,
        name: String,
        sounrUri: Uri?,
        isEnableVibration: Boolean,
        isMax: Boolean
    ): Boolean {
        try {
            // Channels exist only from API 26; on older versions the method does nothing and still
            // returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)!!

                // 渠道不存在时创建
                var channel = notificationManager.getNotificationChannel(id)
                // A channel is created only when the id is new. The platform does not apply later
                // changes to the sound or vibration of an existing channel, so the sound,
                // vibration and importance arguments take effect only on the first creation for an
                // id.
                if (null == channel) {
                    channel = NotificationChannel(
                        id,
                        name,
                        if (isMax) NotificationManager.IMPORTANCE_MAX else NotificationManager.IMPORTANCE_HIGH
                    )

                    // With a null URI no sound is set here and the channel keeps the platform
                    // default sound.
                    sounrUri?.also {
                        val audioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                        channel.setSound(it, audioAttributes)
                    }

                    channel.enableVibration(isEnableVibration)
                    if (isEnableVibration) {
                        // The pattern alternates off and on durations in milliseconds: start at
                        // once, vibrate 300, pause 200, vibrate 300.
                        channel.setVibrationPattern(longArrayOf(0, 300, 200, 300))
                    }

                    channel.setShowBadge(true)
                    notificationManager.createNotificationChannel(channel)
                }

                // The channel is read again so the checks below see the effective settings, which
                // can differ from the arguments when the channel already existed or the user
                // edited it.
                val existingChannel = notificationManager.getNotificationChannel(id)
                    ?: return true

                // Example: a channel first created without a URI and later requested with one
                // gives soundMismatch true; the difference is only logged in debuggable builds and
                // the existing channel is kept.
                val soundMismatch = sounrUri != null && existingChannel.sound != sounrUri
                val vibrateMismatch = isEnableVibration && !existingChannel.shouldVibrate()
                if ((soundMismatch || vibrateMismatch) && isDebuggable()) {
                    val actualSound = existingChannel.sound
                    val actualVibrate = existingChannel.shouldVibrate()
                    PvLOG.logDebug(
                        "push_",
                        "频道属性与期望不一致：id=$id，期望sound=$sounrUri 实际sound=$actualSound，期望vibrate=$isEnableVibration 实际vibrate=$actualVibrate，保留现有频道"
                    )
                }
                if (isDebuggable()) {
                    val shouldVibrate = existingChannel.shouldVibrate()
                    val sound = existingChannel.sound
                    val importance = existingChannel.importance
                    val vibrationPattern = existingChannel.vibrationPattern?.contentToString()
                    val userLockedFields = readUserLockedFields(existingChannel)
                    val audioUsage = existingChannel.audioAttributes?.usage
                    val audioContentType = existingChannel.audioAttributes?.contentType
                    PvLOG.logDebug(
                        "push_",
                        "频道可用：id=$id，shouldVibrate=$shouldVibrate，sound=$sound，importance=$importance，vibrationPattern=$vibrationPattern，userLockedFields=$userLockedFields，audioUsage=$audioUsage，audioContentType=$audioContentType"
                    )
                }
            }
        } catch (e: Throwable) {
            PvLOG.logError("push_", "createNotifyChannel exception: ${e.message}")
        }
        // The result is true on every path, including after an exception, so callers cannot use it
        // to detect a failed creation.
        return true
    }

    internal fun readUserLockedFields(channel: NotificationChannel?): String {
        if (channel == null) return "null"
        return try {
            // getUserLockedFields is not public API, so it is reached by reflection; any failure
            // yields "unavailable", and a null channel or null result yields "null". The text only
            // feeds debug logging.
            val method = NotificationChannel::class.java.getDeclaredMethod("getUserLockedFields")
            method.isAccessible = true
            (method.invoke(channel))?.toString() ?: "null"
        } catch (e: Throwable) {
            "unavailable"
        }
    }

    internal fun isDebuggable(): Boolean {
        val app = AppLaunchInfo.getContext() ?: return false
        val ai = app.applicationInfo ?: return false
        // True only when the running app has FLAG_DEBUGGABLE set; a missing context or
        // ApplicationInfo counts as not debuggable.
        return (ai.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    internal fun logDeviceAudioState(context: Context?) {
        // Diagnostics run only in debuggable builds and only with a context, so release builds pay
        // nothing for this method.
        if (!isDebuggable() || context == null) return
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val nm = context.getSystemService(NotificationManager::class.java)
            val ringerMode = audioManager?.ringerMode
            val ringerModeText = when (ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> "SILENT"
                AudioManager.RINGER_MODE_VIBRATE -> "VIBRATE"
                AudioManager.RINGER_MODE_NORMAL -> "NORMAL"
                else -> "UNKNOWN(${audioManager?.ringerMode})"
            }
            // A missing AudioManager turns each volume into -1, so the log shows "-1/-1" instead
            // of failing.
            val notifVol = audioManager?.getStreamVolume(AudioManager.STREAM_NOTIFICATION) ?: -1
            val notifMax = audioManager?.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) ?: -1
            val ringVol = audioManager?.getStreamVolume(AudioManager.STREAM_RING) ?: -1
            val ringMax = audioManager?.getStreamMaxVolume(AudioManager.STREAM_RING) ?: -1
            val ni = NotificationManagerCompat.from(context)
            val notificationsEnabled = ni.areNotificationsEnabled()
            // A missing NotificationManager logs the interruption filter as -1, a value outside
            // the platform's filter constants.
            val filter = nm?.currentInterruptionFilter ?: -1
            PvLOG.logDebug(
                "push_",
                "【通知诊断】设备音频状态: notificationsEnabled=$notificationsEnabled, ringerMode=$ringerModeText, notificationVolume=$notifVol/$notifMax, ringVolume=$ringVol/$ringMax, interruptionFilter=$filter"
            )
        } catch (e: Throwable) {
            PvLOG.logError("push_", "logDeviceAudioState exception: ${e.message}")
        }
    }

    internal fun getDefaultSoundUri(): Uri {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The platform setting URI is the fallback when RingtoneManager has no default
        // notification sound, so the result is never null.
        return uri ?: Settings.System.DEFAULT_NOTIFICATION_URI
    }

    internal fun ensureVibrateChannel(context: Context?, channelId: String, channelName: String) {
        if (context == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Requests a channel with vibration on, no custom sound and IMPORTANCE_HIGH; an
                // existing channel with this id is left unchanged.
                createNotifyChannel(context, channelId, channelName, null, true, false)
            } catch (e: Throwable) {
                PvLOG.logError("push_", "ensureVibrateChannel exception: ${e.message}")
            }
        }
    }

    internal fun isDefaultSoundName(soundName: String): Boolean {
        // Matching ignores case, so "Default" or "SYSTEM_DEFAULT" match, while "defaults" or a
        // blank string do not.
        return soundName.equals("default", true) ||
                soundName.equals("default_notification", true) ||
                soundName.equals("system_default", true)
    }

    class PvScreenStateReceiver : BroadcastReceiver() {
        companion object {
            /**
             * Returns null instead of throwing when registration fails, which lets the caller
             * retry later.
             */
            fun createAndRegister(context: Context): PvScreenStateReceiver? {
                try {
                    val screenStateReceiver = PvScreenStateReceiver()
                    val intentFilter = IntentFilter().apply {
                        addAction(Intent.ACTION_SCREEN_ON)
                    }
                    // Screen-on broadcasts reach only receivers registered at runtime, not ones
                    // declared in the manifest, so this receiver lives only as long as the
                    // registering context.
                    context.registerReceiver(screenStateReceiver, intentFilter)
                    return screenStateReceiver
                } catch (e: Throwable) {
                    return null
                }
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {//屏幕亮起
                    PvLOG.logDebug("push_", "监听到屏幕亮起，尝试发送缓存push")
                    // Each screen-on event gives cached pushes a chance to be shown;
                    // tryPopCachePush checks the permissions itself.
                    tryPopCachePush()
                }

                else -> {}
            }
        }
    }


    fun buildNormalRemoteViews(cover: Bitmap?, coverV: Bitmap?, notification: PvPushNotificationBean, countdownText: String? = null): RemoteViews {
        // The vertical layout needs both the requested style and a loaded vertical cover; if
        // coverV is null, the standard layout is used with the regular cover.
        val useTopBottomStyle = notification.isTopBottomStyle() && (coverV != null)
        val layoutId = if (useTopBottomStyle) LayoutRes.push_unfold_vertical else LayoutRes.push_unfold
        val remoteView = RemoteViews(AppLaunchInfo.getContext().packageName, layoutId)
        // applyTagStyle also sets the title text, and a null title becomes an empty string.
        applyTagStyle(remoteView, notification.title ?: "", notification.icon_text, notification.icon)
        remoteView.setTextViewText(IdRes.content_text, notification.body)

        // 倒计时样式
        if (notification.needCountdown()) {
            try {
                remoteView.setViewVisibility(IdRes.countdown_layout, View.VISIBLE)
                // 优先使用传入的倒计时文案；否则按秒数格式化
                val text = if (!countdownText.isNullOrEmpty()) {
                    countdownText
                } else {
                    // Without caller text the remaining seconds are formatted as minutes and
                    // seconds: 125 gives "02:05" and 3725 gives "62:05", since minutes are not
                    // capped at 59.
                    val seconds = notification.count_down
                    val minutes = seconds / 60
                    val secs = seconds % 60
                    String.format("%02d:%02d", minutes, secs)
                }
                remoteView.setTextViewText(IdRes.countdown_text, text)
                remoteView.setTextViewText(IdRes.countdown_label, StringResources.getStringFromRes(StringRes2.push_countdown_label))
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("push_", "【倒计时】设置倒计时失败", e)
                // If filling the countdown fails it is hidden, so no half-filled countdown block
                // is shown.
                remoteView.setViewVisibility(IdRes.countdown_layout, View.GONE)
            }
        } else {
            remoteView.setViewVisibility(IdRes.countdown_layout, View.GONE)
        }
        // The vertical branch shows only the vertical cover; unfold_style_text is shown only in
        // the standard layout.
        if (useTopBottomStyle) {
            if (coverV != null) {
                remoteView.setViewVisibility(IdRes.cover, View.VISIBLE)
                remoteView.setImageViewBitmap(IdRes.cover, coverV)
            }
        } else {
            if (notification.unfold_style_text.isNotBlank()) {
                remoteView.setViewVisibility(IdRes.unfold_layout, View.VISIBLE)
                remoteView.setTextViewText(IdRes.style_text, notification.unfold_style_text)
            }
            if (cover != null) {
                remoteView.setViewVisibility(IdRes.cover, View.VISIBLE)
                remoteView.setImageViewBitmap(IdRes.cover, cover)
            }
        }

        return remoteView
    }


    /**
     * Fills the push_fold layout; rightIcon is used only when fold_style_type is "image", and
     * countdownText, when given, replaces the text computed from count_down.
     */
    fun buildExpandedRemoteViews(cover: Bitmap?, rightIcon: Bitmap?, notification: PvPushNotificationBean, countdownText: String? = null): RemoteViews {
        val remoteView = RemoteViews(AppLaunchInfo.getContext().packageName, LayoutRes.push_fold)
        applyTagStyle(remoteView, notification.title ?: "", notification.icon_text, notification.icon)
        // 默认显示二级文案
        remoteView.setTextViewText(IdRes.content_text, notification.body)
        if (cover != null) {
            remoteView.setViewVisibility(IdRes.cover, View.VISIBLE)
            remoteView.setImageViewBitmap(IdRes.cover, cover)
            // setViewLayoutHeight is only available from API 31, so on older versions the cover
            // area keeps the height set in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteView.setViewLayoutHeight(
                    IdRes.cover_layout,
                    ViewUtils.dpToPx(40),
                    TypedValue.COMPLEX_UNIT_PX
                )
            }
        }

        // Any fold_style_type other than the three handled values leaves every extra style view in
        // its layout default.
        when (notification.fold_style_type) {
            "text" -> {
                if (notification.fold_style_text.isNotBlank()) {
                    remoteView.setViewVisibility(IdRes.style_text, View.VISIBLE)
                    remoteView.setTextViewText(IdRes.style_text, notification.fold_style_text)
                }
            }

            "image" -> {
                if (rightIcon != null) {
                    remoteView.setViewVisibility(IdRes.right_icon, View.VISIBLE)
                    remoteView.setImageViewBitmap(IdRes.right_icon, rightIcon)
                }
            }

            "animation" -> {
                remoteView.setViewVisibility(IdRes.animation_view, View.VISIBLE)
            }
        }

        // 倒计时样式
        if (notification.needCountdown()) {
            try {
                // 开启倒计时时隐藏二级文案
                remoteView.setViewVisibility(IdRes.countdown_layout, View.VISIBLE)
                // In this layout the countdown takes the place of the body text, so the body is
                // hidden while the countdown is visible.
                remoteView.setViewVisibility(IdRes.content_text, View.GONE)
                val text = if (!countdownText.isNullOrEmpty()) {
                    countdownText
                } else {
                    val seconds = notification.count_down
                    val minutes = seconds / 60
                    val secs = seconds % 60
                    String.format("%02d:%02d", minutes, secs)
                }
                remoteView.setTextViewText(IdRes.countdown_text, text)
                remoteView.setTextViewText(IdRes.countdown_label, StringResources.getStringFromRes(StringRes2.push_countdown_label))
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("push_", "【倒计时】设置倒计时失败", e)
                remoteView.setViewVisibility(IdRes.countdown_layout, View.GONE)
                // On failure the body text is shown again so the notification still has content.
                remoteView.setViewVisibility(IdRes.content_text, View.VISIBLE)
            }
        } else {
            remoteView.setViewVisibility(IdRes.countdown_layout, View.GONE)
            remoteView.setViewVisibility(IdRes.content_text, View.VISIBLE)
        }
        return remoteView
    }

    fun uploadPushToken() {
        PvLOG.logDebug("push_", "触发了uploadPushToken：${PushStorage.getPushToken()}")
        try {
            val token = PushStorage.getPushToken() ?: ""
            // Nothing is launched unless both the stored token and the account name are non-blank.
            // The try covers only these reads and the launch; doRealUploadPushToken runs later on
            // an IO thread, outside it.
            if (token.isNotBlank() && requireAccount().name.isNotBlank()) {
                GlobalScope.launch(Dispatchers.IO) {
                    doRealUploadPushToken(token)
                }
            }
        } catch (e: Throwable) {
            PvLOG.logError("push_", "uploadPushToken Exception:${e.message}")
        }
    }

    /**
     * 获取当前活跃的通知ID列表
     * @param context 应用上下文
     * @return 当前活跃的通知ID列表
     */
    fun getActiveNotificationIds(context: Context): List<Int> {
        // Lists the ids of notifications this app currently has posted; the non-null assertion
        // throws if the NotificationManager service cannot be obtained.
        val notificationManager = context.getSystemService(NotificationManager::class.java)!!
        val activeNotifications = notificationManager.activeNotifications
        return activeNotifications.map { it.id }
    }

    override fun uploadOpenNotificationPermission(
        force: Boolean,
        result: ((Boolean) -> Unit)?
    ) {
        // Once the stored flag says the permission was uploaded, only a forced call uploads again;
        // a skipped call never invokes result.
        if (!force && PushStorage.getUploadNotificationPermission()) {
            PvLOG.logDebug("push_", "任务上报Notification Permission-->已经上报过了，不再上报")
            return
        }
        PvLOG.logDebug("push_", "任务上报Notification Permission")
        try {
            GlobalScope.launch(Dispatchers.IO) {
                // Qualified to reach the package-level function of the same name instead of
                // recursing into this override; result is passed on unchanged.
                com.torbedor.read.welriria.push.impl.uploadOpenNotificationPermission(result)
            }
        } catch (e: Throwable) {
        }
    }

    override fun requestPushToken() {
        uploadPushToken()
    }

    override fun isPushRegistered(): Boolean? {
        // Null, rather than false, when no permission manager is available, so callers can tell
        // "unknown" from "not granted".
        return PermissionManagerHolder.get()
            ?.hasNotificationPermission(AppLaunchInfo.getContext())
    }

    fun applyTagStyle(
        remoteview: RemoteViews,
        title: String,
        tag: String,
        tagStyle: String

    ) {
        // A blank tag or blank style means no tag is drawn and the title is shown as is.
        if (tag.isBlank() || tagStyle.isBlank()) {
            // 不展示icon icon text
            remoteview.setViewVisibility(IdRes.tag_text, View.GONE)
            remoteview.setTextViewText(IdRes.title_text, title)
        } else {
            try {
                // 在RemoteViews中设置标签显示
                remoteview.setViewVisibility(IdRes.tag_text, View.VISIBLE)
                // The brand check adjusts the tag's top margin, and below adds one space, for a
                // single device brand; setViewLayoutMargin exists only from API 31.
                val manufacturer = Build.BRAND ?: ""

                // 为OPPO设备调整标签位置
                if (manufacturer.lowercase() == "oppo" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // OPPO设备上调整标签的上边距
                    remoteview.setViewLayoutMargin(
                        IdRes.tag_text,
                        RemoteViews.MARGIN_TOP,
                        0f,
                        TypedValue.COMPLEX_UNIT_DIP
                    )
                }

                remoteview.setTextViewText(IdRes.tag_text, tag)
                // Any style outside the named ones falls back to the same background as "dubbing",
                // so a non-blank unknown style still draws a tag.
                when (tagStyle) {
                    "hot_drama" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_hot_drama
                    )

                    "new_drama" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_new_drama
                    )

                    "free" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_free
                    )

                    "top_1" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_top1
                    )

                    "exclusive" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_exclusive
                    )

                    "dubbing" -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_dubbing
                    )

                    else -> remoteview.setInt(
                        IdRes.tag_text, "setBackgroundResource",
                        BackgroundRes.tag_bg_dubbing
                    )
                }
                // 1. 计算标签的总宽度（文字宽度 + 4dp左右内边距）
                val tagPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                // The Paint mirrors the tag's text size and bold weight so measureText
                // approximates the tag's rendered width.
                tagPaint.textSize = ViewUtils.dpToPx(11) // 标签文字大小 11dp
                tagPaint.isFakeBoldText = true // 标签文字是加粗

                val tagTextWidth = tagPaint.measureText(tag)
                val tagLeftRightPadding = ViewUtils.dpToPx(4) * 2f // 左右各 4dp
                val iconMarginEnd = ViewUtils.dpToPx(6) // 标签距离右边间隔 6dp

                // The total width is the tag text plus padding on both sides plus the gap after
                // the tag, all in pixels.
                val tagTotalWidth = tagTextWidth + tagLeftRightPadding + iconMarginEnd

                // 2. 估算每个空格的宽度（字号 15dp）
                val spacePaint = Paint().apply {
                    textSize = ViewUtils.dpToPx(15) // 正文文字大小 15dp
                }
                // The title is pushed right by leading spaces about as wide as the tag. Suppose
                // the total is 68 px and one space measures 8 px: 68 / 8 = 8.5 truncates to 8
                // spaces; the check for a positive space width below avoids dividing by zero.
                val spaceWidth = spacePaint.measureText(" ")

                // 3. 计算需要空位的数量
                var spaceCount = if (spaceWidth > 0) (tagTotalWidth / spaceWidth).toInt() else 0

                // 4. OPPO 设备额外增加 1 个空格
                if (manufacturer.lowercase() == "oppo") {
                    // The extra space for that brand is added only when some spaces are already
                    // needed, so a zero count stays zero.
                    if (spaceCount > 0) spaceCount += 1
                }

                // 5. 拼接空位和标题
                val sb = StringBuilder()
                for (i in 0 until spaceCount) {
                    sb.append(" ")
                }
                sb.append(title)

                remoteview.setTextViewText(IdRes.title_text, sb.toString())

            } catch (e: Exception) {
                // 标签设置失败不影响通知显示，继续使用原有逻辑
                PvLOG.logErrorWithThrowable("push_", "设置 icon 标签失败（展开视图）", e)
                // Any failure falls back to the tag-less title so the notification still shows its
                // text.
                remoteview.setViewVisibility(IdRes.tag_text, View.GONE)
                remoteview.setTextViewText(IdRes.title_text, title)
            }
        }
    }

    fun showPushNotification(
        context: Context,
        pushBean: PvPushBean,
        notificationBean: PvPushNotificationBean
    ) {
        // The id is the current time in milliseconds cut to its low 32 bits, so it may be
        // negative; it also serves as the PendingIntent request code and is passed to the dispatch
        // activity as a string.
        val notificationId = System.currentTimeMillis().toInt()

        // 先拉起app，然后处理Action
        val launchIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://"))
        // The explicit class makes this intent start PvNotificationDispatchActivity, which
        // receives the push identifiers below as extras.
        launchIntent.setClass(context, PvNotificationDispatchActivity::class.java)
        launchIntent.putExtra("intent_from", "intent_from_in_push")
        launchIntent.putExtra("push_id", pushBean.push_id ?: "")
        launchIntent.putExtra("push_content_id", pushBean.content_id ?: "")
        launchIntent.putExtra("position_number", pushBean.position_number ?: 0)
        launchIntent.putExtra("push_patch_id", pushBean.push_batch_id ?: "") // 批次id
        launchIntent.putExtra("push_title", notificationBean.title ?: "")
        launchIntent.putExtra("push_content", notificationBean.body ?: "")
        launchIntent.putExtra("push_scheme", pushBean.url ?: "")
        launchIntent.putExtra("notification_id", notificationId.toString())
        launchIntent.putExtra("push_redirect_channel", notificationBean.redirect_to_channel)
        // The full-screen intent copies every extra of the click intent and then adds the fields
        // that page needs to render the push.
        val fullIntent = Intent(context, PvNotificationFullIntentActivity::class.java)
        fullIntent.putExtras(launchIntent)
        fullIntent.putExtra("push_funllintent_btn_text", notificationBean.unfold_style_text)
        fullIntent.putExtra("push_funllintent_img_url", if (notificationBean.isTopBottomStyle())
            notificationBean.unfold_style_img_url
        else
            notificationBean.image
        )
        fullIntent.putExtra("push_funllintent_is_vertical", notificationBean.isTopBottomStyle())
        fullIntent.putExtra("push_funllintent_title_tag", notificationBean.icon_text)
        fullIntent.putExtra("push_funllintent_title_tag_icon", notificationBean.icon)
        fullIntent.putExtra("push_funllintent_is_no_clear", notificationBean.no_clear)
        fullIntent.putExtra("push_funllintent_countdown_seconds", notificationBean.count_down)
        // 点击通知拉起 PvNotificationDispatchActivity
        val flag = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        // Both PendingIntents share the request code but name different activity classes, so
        // Intent.filterEquals treats them as distinct and neither replaces the other;
        // FLAG_ONE_SHOT lets each be sent only once.
        val pendingIntent =
            PendingIntent.getActivity(context, notificationId, launchIntent, flag)

        // 准备全屏意图
        val fullIntentPendingIntent = PendingIntent.getActivity(
            context, notificationId, fullIntent, flag
        )

        // Rendering happens asynchronously in showCustomNotification, so the tracking event below
        // is sent without waiting for the notification to appear.
        PvPushManager.showCustomNotification(notificationBean,
            pendingIntent = pendingIntent,
            fullPendingIntent = fullIntentPendingIntent,
            notificationId = notificationId,
            pushBean.push_id ?: ""
        )

        //push上报
        val eventObj = JSONObject()
        eventObj.putPushProperties(notificationBean, pushBean)
        // The "pop_push" event carries the properties filled by putPushProperties and is sent
        // whether or not rendering later succeeds.
        this.trackWithFlags("pop_push", eventObj)
    }


    /**
     * Declared inside the object, this extension is callable only where PvPushManager is in scope;
     * it copies notification and push fields into a tracking payload.
     */
    fun JSONObject.putPushProperties(
        notificationBean: PvPushNotificationBean,
        pushBean: PvPushBean
    ) {
        this.putIfAbsent("push_title", notificationBean.title)
        this.putIfAbsent("content", notificationBean.body)
        this.putIfAbsent("push_id", pushBean.push_id)
        this.putIfAbsent("pici_id", pushBean.push_batch_id) // 批次id
        this.putIfAbsent("scheme", pushBean.url)
        this.putIfAbsent("content_id", pushBean.content_id) // feed id
        // position_number is converted to a string before being added to the payload.
        this.putIfAbsent("position_number", pushBean.position_number.toString())
    }

    fun showCustomNotification(
        notification: PvPushNotificationBean,
        pendingIntent: PendingIntent,
        fullPendingIntent: PendingIntent,
        notificationId: Int,
        pushId: String,
    ) {
        PvLOG.logDebug("push_", "展示自定义push")
        // The job runs in GlobalScope on the default dispatcher, not bound to any screen's
        // lifecycle; the job object is created and invoked at once.
        GlobalScope.launch {
            ShowCustomNotificationJob(
                notification,
                pendingIntent,
                fullPendingIntent,
                notificationId,
                pushId
            )()
        }
    }

    fun tryPopCachePush() {
        // With no permission manager the notification-permission check is skipped and only the
        // lock-screen check below applies.
        PermissionManagerHolder.get()?.apply {
            // 没有通知权限后续无意义
            if (!this.hasNotificationPermission(AppLaunchInfo.getContext())) {
                PvLOG.logInfo("push_", "没有通知权限，不处理")
                return
            }
        }
        // 没有锁屏页面展示通知的权限 无意义
        if (!ScreenNotificationUtil.canShowLockScreenNotifications(AppLaunchInfo.getContext())) {
            PvLOG.logInfo("push_", "没有锁屏页面展示通知的权限，不处理")
            return
        }
        // Both checks run on the calling thread; only the cache handling by the package-level
        // tryPopCachePush moves to an IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            com.torbedor.read.welriria.push.impl.tryPopCachePush()
        }
    }

    fun isNotificationShowing(context: Context?, id: Int): Boolean {
        // A null context falls back to the application context, so callers outside an activity can
        // still check.
        val ctx = context ?: AppLaunchInfo.getContext()
        val activeIds = getActiveNotificationIds(ctx)
        return activeIds.contains(id)
    }

    override fun isNotificationEnabled(context: Context): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The badging setting defaults to 1 when absent. The result is true only when
                // badging is on and at least one notification of this app is showing; before API
                // 26, or after any exception, it is false.
                val bad = Settings.Secure.getInt(
                    context.contentResolver,
                    "notification_badging",
                    1
                ) == 1//判断是否开启显示角标
                return (getActiveNotificationIds(context).isNotEmpty() && bad)
            }
        } catch (e: Throwable) {
            PvLOG.logError("push_", "hasBadge exception: ${e.message}")
        }
        return false
    }

    fun updateCountdownNotification(notificationId: Int, formattedTime: String) {
        // Cached data is keyed by notification id; after clearAllNotifications has cleared the
        // map, every later tick returns here with a warning.
        val notificationData = CountdownManager.countdowns[notificationId]
        
        if (notificationData == null) {
            PvLOG.logWarn(
                "push_", "【倒计时】未找到通知缓存数据: notificationId=$notificationId"
            )
            return
        }
        
        try {
            // 重新构建视图，更新倒计时显示
            val expandedView = buildExpandedRemoteViews(
                notificationData.cover, notificationData.rightIcon, notificationData.notification, formattedTime
            )
            // Both views are rebuilt with formattedTime, which takes precedence over count_down.
            // Posting with the same notificationId replaces the shown notification,
            // setOnlyAlertOnce stops each tick from sounding or vibrating again, and setWhen keeps
            // the original creation time so the timestamp does not move.
            val normalView = PvPushManager.buildNormalRemoteViews(
                notificationData.cover, notificationData.coverV, notificationData.notification, formattedTime
            )
            
            // 重新构建通知
            val notificationBuilder = NotificationCompat.Builder(
                AppLaunchInfo.getContext(), notificationData.channelId
            )
                .setSmallIcon(DrawableRes2.push_small_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setOngoing(notificationData.notification.no_clear)
                .setContentTitle(notificationData.notification.title)
                .setGroup(notificationData.channelName)
                .setColorized(true)
                .setCustomBigContentView(normalView)
                .setCustomContentView(expandedView)
                .setContentIntent(notificationData.pendingIntent)
                .setPriority(if (notificationData.notification.isMaxChannel()) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setWhen(notificationData.createTimeMillis)
            
            // 根据品牌设置自定义HeadsUP视图
            val manufacturer = Build.BRAND ?: ""
            // For one brand value no custom heads-up view is set, so the heads-up falls back to
            // the platform's default rendering of this notification.
            if (manufacturer.lowercase() != "redmi") {
                notificationBuilder.setCustomHeadsUpContentView(expandedView)
            }
            
            // 设置音效
            notificationData.soundUri?.also {  notificationBuilder.setSound(it) }
            
            // 更新通知
            NotificationManagerCompat.from(AppLaunchInfo.getContext()).notify(notificationId, notificationBuilder.build())
            
            PvLOG.logDebug(
                "push_", "【倒计时】更新通知显示: notificationId=$notificationId, countdown=$formattedTime"
            )
        } catch (e: Exception) {
            // A failed update is only logged, so the previously posted notification stays visible
            // with its last countdown value.
            PvLOG.logErrorWithThrowable("push_", "【倒计时】更新通知失败", e)
        }
    }

    // 实现 Trackable 接口
    override fun onTrackEvent(trackable: Trackable, event: String, data: JSONObject?): Boolean {
        // 不拦截事件
        return false
    }
}
