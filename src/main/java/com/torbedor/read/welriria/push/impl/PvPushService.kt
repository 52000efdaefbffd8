/*
 * Handles Firebase Cloud Messaging events for the app. For each incoming message it first drops
 * AppsFlyer uninstall-tracking pings, then parses the "data" and "notification" JSON strings into
 * beans with Gson and records a task_delivery event. It then either shows the notification at once
 * or, when the screen is off or locked, lock-screen notifications are allowed and the push is
 * marked cache_push, writes it to the repository on a background coroutine to show later. Token
 * refreshes go to AppsFlyer, and changed tokens are saved to PushStorage and then uploaded. The
 * coroutine scope lives as long as the service and is cancelled in onDestroy, which stops any
 * unfinished save.
 */
package com.torbedor.read.welriria.push.impl

import permission.PermissionManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.push.api.PvPushBean
import com.torbedor.read.welriria.push.api.PvPushNotificationBean
import com.torbedor.read.welriria.push.impl.db.PvPushMessageRepository
import push.ScreenNotificationUtil
import push3.PushStorage
import app.AppLaunchInfo
import app.ForegroundMonitor
import app.track.putIfAbsent
import app.track.trackWithFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class PvPushService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope for later messages, and the IO
     * dispatcher runs the database work off the main thread.
     */
    private val scope : CoroutineScope? = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson : Gson = GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .create()
    /**
     * The type tokens are built once per service instance and reused for every message.
     */
    private val pushBeanType = object : TypeToken<PvPushBean?>() {}.type
    private val notificationBeanType = object : TypeToken<PvPushNotificationBean?>() {}.type
    override fun onCreate() {
        super.onCreate()
        PvPushManager.openNotificationSettings(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope?.cancel()
    }

    override fun onMessageReceived(message : RemoteMessage) {
        super.onMessageReceived(message)
        PvPushManager.openNotificationSettings(this)
        // Uninstall-tracking messages return before any tracking, so they are never counted or
        // shown.
        val isUninstallTracking = message.data
            .containsKey("af-uinstall-tracking")
        if (isUninstallTracking) {
            PvLOG.logError("push_", "af uninstall onMessageReceived: $message")
            return
        }
        PvLOG.logInfo("push_", "onMessageReceived")

        val dataStr = message.data["data"]
        val notificationStr = message.data["notification"]
        PvLOG.logDebug("push_", "data: $dataStr")
        PvLOG.logDebug("push_", "notification: $notificationStr")
        // Missing or blank strings give a null bean without calling Gson, but malformed JSON makes
        // fromJson throw, and nothing here catches it.
        val dataBean = if (dataStr.isNullOrBlank()) {
            null
        }else {
            gson.fromJson<PvPushBean?>(dataStr, pushBeanType)
        }
        val notificationBeen = if (notificationStr.isNullOrBlank()) {
            null
        }else {
            gson.fromJson<PvPushNotificationBean?>(notificationStr, notificationBeanType)
        }
        // A message needs both beans and a non-empty push_id, which later serves as the storage
        // key.
        if (dataBean == null || notificationBeen == null || dataBean.push_id.isNullOrEmpty()) {
            PvLOG.logDebug("push_", "push 数据异常")
            return
        }
        val json = JSONObject()
        with(PvPushManager) { json.putPushProperties(notificationBeen, dataBean) }
        // putIfAbsent keeps any delivery_status that putPushProperties already set, and otherwise
        // fills in "1".
        json.putIfAbsent("delivery_status", "1")
        // Delivery is tracked before the permission check, so a push that is never displayed is
        // still reported.
        PvPushManager.trackWithFlags("task_delivery", json)
        // The "== false" test lets processing go on when the manager or its result is null.
        if (PermissionManager.get()?.checkNotificationPermission(this) == false) {
            PvLOG.logInfo("push_", "没有通知权限，不处理")
            return
        }
        //是否在前台
        val isForeground = ForegroundMonitor.getInstance().isForeground
        //是否黑屏或者锁屏
        val isScreenOffOrLocked = ScreenNotificationUtil.isScreenOffOrLocked(this)
        //用户是否允许在锁屏页面展示push
        val canShowLockScreenNotifications = ScreenNotificationUtil.canShowLockScreenNotifications(this)
        val isCachePush = notificationBeen.cache_push
        // All three conditions must hold. For example, a locked screen with cache_push false still
        // shows the push immediately.
        if (isScreenOffOrLocked && canShowLockScreenNotifications && isCachePush) {
            PvLOG.logInfo("push_", "存储本条push:${dataBean.push_id}到数据库，等到亮屏的时候再展示")
            // Delete and save run in order inside one coroutine. The push_id!! relies on the
            // earlier non-empty check.
            scope?.launch {
                // 删除已存在的 push
                PvPushMessageRepository.deleteByPushId(dataBean.push_id!!)
                // 存储新的 push
                PvPushMessageRepository.savePushMessage(dataBean, notificationBeen, dataStr, notificationStr)
            }
        }else {
            PvLOG.logInfo(
                "push_",
                "直接正常弹出push,应用是否前台:${isForeground}，用户是否允许在锁屏页面展示通知:${canShowLockScreenNotifications}，是否锁屏" +
                        "${isScreenOffOrLocked},是否cache push:${isCachePush}",
            )
            PvPushManager.showPushNotification(this, dataBean, notificationBeen)
        }
    }

    override fun onNewToken(token : String) {
        super.onNewToken(token)
        PvLOG.logDebug("push_", "onNewToken: $token")
        // The AppsFlyer uninstall token is updated before the blank check, so even a blank token
        // is passed on.
        AppsFlyerLib.getInstance().updateServerUninstallToken(AppLaunchInfo.application, token)
        if (token.isBlank()) {
            return
        }
        // Only a token that differs from the stored one is saved and uploaded. Saving happens
        // first, then the upload.
        if (token != PushStorage.getPushToken()) {
            val oldPushToken = PushStorage.getPushToken()
            PvLOG.logDebug("push_", "PvPushService onNewToken, old push Token: $oldPushToken,\nnew push Token: $token")
            //存储token
            PushStorage.setPushToken(token)
            //上传token
            PvPushManager.uploadPushToken()
        }
    }

}
