/*
 * Builds and posts one custom-layout push notification from a PvPushNotificationBean, then
 * optionally hands it to CountdownManager for later updates. Each invoke() runs in order: optional
 * clearing of existing notifications, bitmap loading, sound resolution, choosing and creating a
 * notification channel, building the notification, debug diagnostics, posting, and the countdown
 * start. All working state is local to the call except the per-prefix channel counters kept in
 * PushStorage, which rotate across calls. Any Throwable from any step is logged and reported
 * through ZenraRioPushShowErrorTrace instead of propagating.
 */
package com.torbedor.read.welriria.push.impl

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import app.AppLaunchInfo
import app.density.ViewUtils
import app.theme.DrawableRes2
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.api.PvPushNotificationBean
import com.torbedor.read.welriria.router.api.PvRouter
import countdown.CountdownManager
import countdown.PvNotificationBuildData
import image.ImageRequestBuilder
import push3.PushStorage
import push3.ZenraRioPushShowErrorTrace

/**
 * 自定义通知任务：加载通知图片，配置通知渠道、铃声与震动，构建视图并发送通知。
 * 出错时记录日志并上报；图片加载失败不影响通知发送。
 */
internal class ShowCustomNotificationJob(
    private val bean: PvPushNotificationBean,
    private val contentIntent: PendingIntent,
    private val fullScreenIntent: PendingIntent,
    private val notificationId: Int,
    private val resumeLabel: String
) {
    /**
     * 执行自定义通知构建与发送。
     */
    suspend operator fun invoke() {
        try {
            // PvPushManager is used as a singleton helper for clearing, channel creation, view
            // building and debug checks throughout this method.
            val manager = PvPushManager
            if (bean.clear_history) {
                // 根据推送配置决定是否清除通知栏所有通知
                manager.clearAllNotifications()
            }
            // These stay null when the bean has no URL for that slot or loading fails, and the
            // null values are passed on unchanged to the view builders and the countdown data.
            var coverBitmap: Bitmap? = null
            var bannerBitmap: Bitmap? = null
            var iconBitmap: Bitmap? = null
            // 图片加载失败时忽略，继续发送通知
            runCatching {
                // image is nullable and checked with isNullOrBlank, while the two style URLs below
                // are checked with isNotBlank. All three loads share one runCatching, so a failure
                // in an earlier load also skips the later ones, while bitmaps already assigned are
                // kept.
                if (!bean.image.isNullOrBlank()) {
                    val builder =
                        PvRouter.getInstance().getProvider("/main/image/builder") as? ImageRequestBuilder
                    if (builder != null) {
                        builder.preload(AppLaunchInfo.getApplication())
                        // Target size is given in dp and converted to pixels, e.g. 66x88 dp
                        // becomes 198x264 px on a density-3 screen.
                        builder.override(
                            ViewUtils.dpFloatToPx(66f).toInt(),
                            ViewUtils.dpFloatToPx(88f).toInt()
                        )
                        // With equal radii on all four corners, 8 dp gives 24 px at density 3.
                        val radius: Int = ViewUtils.dpFloatToPx(8f).toInt()

                        builder.setCornerRadii(
                            radius,
                            radius,
                            radius,
                            radius
                        )
                        coverBitmap = builder
                            .load(bean.image).awaitBitmap()
                    }
                }
                // The icon bitmap is square (40x40 dp) and has no corner rounding.
                if (bean.fold_style_img_url.isNotBlank()) {
                    val builder =
                        PvRouter.getInstance().getProvider("/main/image/builder") as? ImageRequestBuilder
                    if (builder != null) {
                        builder.preload(AppLaunchInfo.getApplication())
                        builder.override(
                            ViewUtils.dpFloatToPx(40f).toInt(),
                            ViewUtils.dpFloatToPx(40f).toInt()
                        )
                        iconBitmap = builder
                            .load(bean.fold_style_img_url).awaitBitmap()
                    }
                }
                // The banner bitmap is loaded only for the top-bottom style, so other styles
                // always pass a null banner to buildNormalRemoteViews.
                if (bean.isTopBottomStyle()) {
                    if (bean.unfold_style_img_url.isNotBlank()) {
                        val builder =
                            PvRouter.getInstance().getProvider("/main/image/builder") as? ImageRequestBuilder
                        if (builder != null) {
                            builder.preload(AppLaunchInfo.getApplication())
                            builder.size(24, 17)
                            builder.override(
                                ViewUtils.dpFloatToPx(240f).toInt(),
                                ViewUtils.dpFloatToPx(170f).toInt()
                            )
                            val radius: Int = ViewUtils.dpFloatToPx(18f).toInt()
                            builder.setCornerRadii(
                                radius,
                                radius,
                                radius,
                                radius
                            )
                            bannerBitmap = builder
                                .load(bean.unfold_style_img_url).awaitBitmap()
                        }
                    }
                }
            }
            // 配置通知声音
            val backendSoundName = bean.sound_name
            // A max-channel bean skips the sound lookup below, so its prefix stays "max" and
            // soundUri stays null; every other bean starts with an empty prefix.
            var channelPrefix = if (bean.isMaxChannel()) "max" else ""
            var soundUri: Uri? = null
            var isDefaultSound = false
            val context: Context? = AppLaunchInfo.getApplication()
            // Sound selection needs a non-blank sound name, a non-max bean and a non-null
            // application context; otherwise the prefix remains "max" or "".
            if (backendSoundName.isNotBlank() && !bean.isMaxChannel() && context != null) {
                if (manager.isDefaultSoundName(backendSoundName)) {
                    // 匹配系统默认通知音
                    soundUri = manager.getDefaultSoundUri()
                    isDefaultSound = true
                    // Default-sound notifications get their own channel family, separate from
                    // custom-sound and silent channels.
                    channelPrefix = "system_default_"
                    if (manager.isDebuggable()) {
                        PvLOG.logDebug(
                            "push_",
                            "使用系统默认通知音：$backendSoundName，soundUri=$soundUri"
                        )
                    }
                } else {
                    // 在 raw 资源中匹配自定义音频：先按原始名，未找到再尝试 "pv_" 前缀
                    var resourceId =
                        context.resources.getIdentifier(backendSoundName, "raw", context.packageName)
                    // getIdentifier returns 0 when no resource matches, so 0 triggers the retry
                    // with the prefixed name.
                    if (resourceId == 0) {
                        val prefixed = "pv_" + backendSoundName
                        resourceId =
                            context.resources.getIdentifier(prefixed, "raw", context.packageName)
                    }
                    if (resourceId != 0) {
                        soundUri = ("android.resource://" + context.packageName + "/" + resourceId).toUri()
                        // The app cannot change a channel's sound once the channel exists, so
                        // keying the prefix on the resource id gives each sound its own channel;
                        // resource id 42 gives prefix "42_".
                        channelPrefix = "$resourceId" + "_"
                        if (manager.isDebuggable()) {
                            PvLOG.logDebug(
                                "push_",
                                "使用自定义通知音：$backendSoundName，resourceId：$resourceId"
                            )
                        }
                    } else {
                        if (manager.isDebuggable()) {
                            PvLOG.logDebug("push_", "未找到通知音效资源：$backendSoundName")
                        }
                        // With no matching resource, the prefix stays empty and the notification
                        // falls through to the ordinary channel without a custom sound.
                        soundUri =
                            null
                    }
                }
            }
            val storage = PushStorage
            // Each prefix keeps its own counter, so rotation for one sound does not move the index
            // used by another.
            var channelNextIndex: Int = storage.getChannelNum(channelPrefix)
            // 新频道模式下在 1~5 号频道间轮换
            if (bean.isNewChannel() && AppLaunchInfo.getApplication() != null) {
                // Rotation wraps after 5: a stored 2 becomes 3, a stored 5 becomes 1, and a stored
                // 0 becomes 1. Without the new-channel flag, or when no application exists, the
                // stored index is reused unchanged and nothing is written.
                channelNextIndex = if (channelNextIndex < 5) {
                    channelNextIndex + 1
                } else {
                    1
                }
                storage.setChannelNum(channelPrefix, channelNextIndex)
                PvLOG.logDebug("push_", "使用新频道")
            } else {
                PvLOG.logDebug("push_", "复用旧频道")
            }

            // Prefix "" with index 3 gives channel id idrama_custom_notification_id_3; prefix
            // "42_" with index 2 gives idrama_custom_notification_id_42_2.
            val channelSuffix = "" + channelPrefix + channelNextIndex
            var channelId = "idrama_custom_notification_id_" + channelSuffix
            var channelName = "idrama_custom_notification_name_" + channelSuffix

            // Vibration takes precedence over the max branch, so a vibrating max bean, which never
            // has a sound, lands on the fixed vibrate-only channel.
            if (bean.vibrate) {
                if (soundUri != null) {
                    // 震动+音效：使用独立渠道标识
                    val vibratePrefix = "vibrate_$channelPrefix"
                    // The vibrate+sound counter is stored under "vibrate_" plus the sound prefix,
                    // e.g. "vibrate_42_", and rotates through 1 to 5 just like the main counter.
                    var vibrateSoundNextIndex: Int = storage.getChannelNum(vibratePrefix)
                    if (bean.isNewChannel() && AppLaunchInfo.getApplication() != null) {
                        vibrateSoundNextIndex =
                            if (vibrateSoundNextIndex < 5) vibrateSoundNextIndex + 1 else 1
                        storage.setChannelNum(vibratePrefix, vibrateSoundNextIndex)
                        PvLOG.logDebug("push_", "震动+音效频道使用新频道")
                    } else {
                        PvLOG.logDebug("push_", "震动+音效频道复用旧频道")
                    }
                    val vibrateSuffix = "" + channelPrefix + vibrateSoundNextIndex
                    channelId = "idrama_custom_notification_id_vibrate_sound_" + vibrateSuffix
                    channelName = "idrama_custom_notification_name_vibrate_sound_" + vibrateSuffix
                    PvLOG.logDebug(
                        "push_",
                        "该通知是震动+音效频道，尝试频道id : $channelId"
                    )
                    // This branch passes true and false as the last two flags; the max branch
                    // passes false and true and the plain branch passes false and false, so each
                    // family gets different channel settings.
                    manager.createNotifyChannel(
                        AppLaunchInfo.getApplication(),
                        channelId,
                        channelName,
                        soundUri,
                        true,
                        false
                    )
                } else {
                    // 仅震动：使用固定的震动专属渠道标识
                    channelId = "idrama_custom_notification_id_vibrate"
                    // This channel id has no prefix or index, so every vibrate-only notification
                    // shares a single channel regardless of rotation.
                    channelName = "idrama_custom_notification_name_vibrate"
                    PvLOG.logDebug(
                        "push_",
                        "该通知是震动专属频道，频道id : " + "idrama_custom_notification_id_vibrate"
                    )
                    manager.ensureVibrateChannel(
                        AppLaunchInfo.getApplication(),
                        "idrama_custom_notification_id_vibrate",
                        "idrama_custom_notification_name_vibrate"
                    )
                }
            } else {
                if (bean.isMaxChannel()) {
                    // The max channel still uses the rotated suffix, e.g.
                    // idrama_custom_max_notification_id_max1, but always gets a null sound URI.
                    channelId = "idrama_custom_max_notification_id_" + channelSuffix
                    channelName = "idrama_custom_max_notification_name_" + channelSuffix
                    PvLOG.logDebug(
                        "push_",
                        "该通知是max通道，频道id : $channelId，使用默认声音"
                    )
                    manager.createNotifyChannel(
                        AppLaunchInfo.getApplication(),
                        channelId,
                        channelName,
                        null as Uri?,
                        false,
                        true
                    )
                } else {
                    PvLOG.logDebug("push_", "普通high通道，尝试频道id : $channelId")
                    manager.createNotifyChannel(
                        AppLaunchInfo.getApplication(),
                        channelId,
                        channelName,
                        soundUri,
                        false,
                        false
                    )
                }
            }
            val expandedView =
                manager.buildExpandedRemoteViews(coverBitmap, iconBitmap, bean)
            val normalView =
                manager.buildNormalRemoteViews(
                    coverBitmap,
                    bannerBitmap,
                    bean
                )

            // The group is the channel name, so notifications on the same channel are grouped
            // together. Auto-cancel removes the notification on tap, and no_clear makes it
            // ongoing. The compact slot uses the view built by buildExpandedRemoteViews, and the
            // big slot uses the one built with the banner.
            val builder =
                NotificationCompat.Builder(
                    AppLaunchInfo.getApplication(),
                    channelId
                )
                    .setSmallIcon(DrawableRes2.notificationIcon)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setOngoing(bean.no_clear)
                    .setContentTitle(bean.title)
                    .setGroup(channelName)
                    .setColorized(true)
                    .setCustomBigContentView(normalView)
                    .setCustomContentView(expandedView)
                    .setContentIntent(contentIntent)
                    .setPriority(if (bean.isMaxChannel()) Notification.PRIORITY_MAX else Notification.PRIORITY_HIGH)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            val brand = Build.BRAND
            // A null brand becomes an empty string, and lowercasing makes "Redmi" and "REDMI" both
            // skip the custom heads-up view.
            val brandLower = (brand ?: "").lowercase()
            if (brandLower != "redmi") {
                builder.setCustomHeadsUpContentView(expandedView)
            }
            // 根据系统版本设置声音和震动
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Android O 以下直接在 Builder 上设置声音和震动
                if (soundUri != null) {
                    builder.setSound(soundUri)
                }
                if (bean.vibrate) {
                    // The pattern is delay 0 ms, vibrate 300 ms, pause 200 ms, vibrate 300 ms.
                    builder.setVibrate(longArrayOf(0, 300, 200, 300))
                }
            } else {
                // Android O 及以上声音由 NotificationChannel 决定
                builder.setDefaults(Notification.DEFAULT_LIGHTS.toInt())
                if (bean.vibrate) {
                    // Builder 中同样设置震动模式
                    builder.setVibrate(longArrayOf(0, 300, 200, 300))
                }
                // Builder 中也设置声音作为兜底
                val bestUri = if (isDefaultSound) {
                    // For the default sound, the URI is fetched again from the manager; otherwise
                    // the custom URI is used, or none for silent and max notifications.
                    manager.getDefaultSoundUri()
                } else soundUri

                if (bestUri != null) {
                    builder.setSound(bestUri)
                }
            }
            // 全屏意图
            if (bean.isFullIntent()) {
                PvLOG.logDebug("push_", "全屏意图push")
                // The second argument marks the full-screen intent as high priority.
                builder.setFullScreenIntent(fullScreenIntent, true)
            }
            // 【通知诊断】记录通知发送前的关键信息
            if (manager.isDebuggable()) {
                PvLOG.logDebug("push_", "【通知诊断】notificationId=$notificationId, channelId=$channelId, group=$channelName")
            }
            if (manager.isDebuggable()) {
                // effectiveSoundName is the same backend name, since this path never rewrites it.
                PvLOG.logDebug("push_", "【通知诊断】vibrate=${bean.vibrate}, backendSoundName=${bean.sound_name}, effectiveSoundName=$backendSoundName, soundUri=$soundUri")
            }
            // 记录当前设备音频状态以便排查无声
            manager.logDeviceAudioState(AppLaunchInfo.getApplication())
            // 输出 NotificationChannel 实际生效配置（仅 Oreo+）
            if (manager.isDebuggable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val app = AppLaunchInfo.getApplication()
                // Every lookup is null-chained, so a missing service or a channel that was never
                // created logs null fields instead of throwing.
                val nm = app?.getSystemService(NotificationManager::class.java)
                val ch = nm?.getNotificationChannel(channelId)
                if (manager.isDebuggable()) {
                    PvLOG.logDebug(
                        "push_",
                        "【通知诊断】频道实际属性: sound=${ch?.sound}, shouldVibrate=${ch?.shouldVibrate()}, importance=${ch?.importance}, vibrationPattern=${ch?.vibrationPattern?.contentToString()}, userLockedFields=${manager.readUserLockedFields(ch)}, audioUsage=${ch?.audioAttributes?.usage}, audioContentType=${ch?.audioAttributes?.contentType}"
                    )
                }
                // 【通知诊断】勿扰模式等级
                val filter = nm?.currentInterruptionFilter ?: -1
                // A missing NotificationManager yields -1, which is logged as UNKNOWN(-1).
                val filterDesc = when (filter) {
                    NotificationManager.INTERRUPTION_FILTER_ALL -> "ALL(未开启勿扰)"
                    NotificationManager.INTERRUPTION_FILTER_PRIORITY -> "PRIORITY(仅优先通知)"
                    NotificationManager.INTERRUPTION_FILTER_ALARMS -> "ALARMS(仅闹钟)"
                    NotificationManager.INTERRUPTION_FILTER_NONE -> "NONE(完全静音)"
                    else -> "UNKNOWN($filter)"
                }
                if (manager.isDebuggable()) {
                    PvLOG.logDebug("push_", "【通知诊断】勿扰模式等级: $filterDesc")
                }
                // 【通知诊断】同组通知数量
                val activeNotifications = nm?.activeNotifications
                // groupKey is a key composed by the system around the group name, so it is matched
                // with contains rather than equality.
                val sameGroupCount = activeNotifications?.count { it.groupKey?.contains(channelName) == true } ?: 0
                if (manager.isDebuggable()) {
                    PvLOG.logDebug("push_", "【通知诊断】同组活跃通知数: $sameGroupCount (groupKey=$channelName)")
                }
                // 【通知诊断】列出所有活跃通知
                if (manager.isDebuggable()) {
                    val list = activeNotifications?.map { "id=${it.id}, group=${it.groupKey}" }
                    PvLOG.logDebug("push_", "【通知诊断】所有活跃通知: $list")
                }
            }
            // Posting under an id that is already shown replaces that notification rather than
            // adding a new one.
            NotificationManagerCompat.from(AppLaunchInfo.getApplication())
                .notify(notificationId, builder.build())
            // 【通知诊断】确认 notify 已调用
            if (manager.isDebuggable()) {
                PvLOG.logDebug("push_", "【通知诊断】notify 已调用, notificationId=$notificationId")
            }

            // 启动倒计时更新（如需要）
            if (bean.needCountdown()) {
                // The countdown data carries the same id, bitmaps, intents and channel as the
                // posted notification, so later updates can rebuild it on the same channel. The
                // Long literal keeps the end time in Long arithmetic: count_down 90 gives now plus
                // 90000 ms.
                val buildData = PvNotificationBuildData(
                    notificationId = notificationId,
                    cover = coverBitmap,
                    coverV = bannerBitmap,
                    rightIcon = iconBitmap,
                    notification = bean,
                    pendingIntent = contentIntent,
                    fullPendingIntent = fullScreenIntent,
                    channelId = channelId,
                    channelName = channelName,
                    soundUri = soundUri,
                    endTimeMillis = System.currentTimeMillis() + (bean.count_down * 1000L)
                )
                CountdownManager.startCountdown(notificationId, buildData)
                PvLOG.logDebug("push_", "【倒计时】已启动: notificationId=$notificationId, seconds=${bean.count_down}")
            }
        } catch (e: Throwable) {
            // Failures before notify mean nothing is posted; the report carries resumeLabel and
            // the exception message, which may be null.
            PvLOG.logError("push_", "show custom push fail : " + e)
            ZenraRioPushShowErrorTrace(resumeLabel, e.message).report()
        }
    }
}
