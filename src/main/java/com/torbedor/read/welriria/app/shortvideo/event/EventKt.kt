/*
 * Reports the init_app analytics event once per process, and checks whether the device has a codec
 * for a MIME type. sendLaunchEvent runs on the IO dispatcher and holds launchMutex for the whole
 * check-build-send sequence, so concurrent calls run one after another, and only the first call
 * that reaches the tracker sets launchReported. setLaunchReported can clear the flag to allow
 * another report.
 */
@file:JvmName("EventKt")

package com.torbedor.read.welriria.app.shortvideo.event

import analytics.AnalyticsTracker
import android.media.MediaCodecList
import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import permission.PermissionManager
import push2.PushProvider

private var launchReported = false
private val launchMutex = Mutex()
val isLaunchReported: Boolean
    get() = launchReported


/**
 * Returns the launched Job. The returns inside withLock leave the coroutine but still release the
 * mutex; an empty account name or a JSONException leaves the flag false, so a later call can still
 * report.
 */
fun sendLaunchEvent(startType: String?, startSource: String?, pushId: String? = null, pressureMenuType: String? = null) = GlobalScope.launch(Dispatchers.IO) {
    launchMutex.withLock {

    if (launchReported) {
        PvLOG.logDebug("DramaTrack", "init app 已经上报过了")
        return@launch
    }

    if (requireAccount().name.isEmpty()) {
        PvLOG.logError("DramaTrack", "init_app 没有帐号，不上报")
        return@launch
    }

    try {
        val eventJson = JSONObject()
        eventJson.put("start_type", startType)
        eventJson.put("start_source", startSource)

        // 获取通知总开关状态
        val permissionMgr = PermissionManager.PermissionManagerHolder.getInstance()
        val isNotificationSwitchOpen = permissionMgr?.isPermissionGranted(AppLaunchInfo.getApplication()) == true
        eventJson.put("notification_status",  if (isNotificationSwitchOpen) "true" else "false")


        val pushProvider = PushProvider.getInstance()
        val isHighImportance = pushProvider?.isNotificationEnabled(AppLaunchInfo.getApplication()) == true

        // is_hongdian is stored as a JSON boolean, unlike notification_status above, which is the
        // string "true" or "false". The full_intent_status put below drops its key when
        // canShowFullIntent gives null, since org.json removes any mapping that is put with null.
        eventJson.put("is_hongdian",isHighImportance)

        // 获取全屏意图状态
        eventJson.put("full_intent_status", PermissionManager.PermissionManagerHolder.getInstance()?.canShowFullIntent(AppLaunchInfo.getApplication()))

        if (pushId != null) {
            eventJson.put("push_id", pushId)
        }
        if (pressureMenuType != null) {
            eventJson.put("pressure_menu_type", pressureMenuType)
        }

        AnalyticsTracker.track("init_app", eventJson)
        AnalyticsTracker.flush()
        setLaunchReported(true)
    } catch (e: JSONException) {
        PvLOG.logThrowable(e)
    }

    }
}

fun setLaunchReported(reported: Boolean) {
    launchReported = reported
}

fun isCodecSupported(mimeType: String?, isEncoder: Boolean): Boolean {
    return hasCodecForMime(mimeType, isEncoder);
}

private fun hasCodecForMime(mimeType: String?, isDecoder: Boolean): Boolean {
    val list = MediaCodecList(MediaCodecList.ALL_CODECS)
    for (info in list.codecInfos) {
        // Keeps only codecs whose encoder flag equals the argument, so true searches encoders and
        // false searches decoders; the MIME match ignores case, and a null mimeType matches
        // nothing.
        if (info.isEncoder != isDecoder) {
            continue
        }

        val types = info.supportedTypes
        for (type in types) {
            if (type.equals(mimeType, ignoreCase = true)) {
                return true
            }
        }
    }

    return false
}
