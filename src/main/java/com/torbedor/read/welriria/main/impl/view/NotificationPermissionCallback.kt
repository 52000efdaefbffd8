/*
 * Handles the answer to the system notification permission request started by
 * NotificationPermissionGuide.requestPermission. A denial clears the pending scene, adds one to
 * the stored deny count, stamps the deny time and passes false to the caller's block. A grant
 * resets the stored deny info. If every permission was granted, it saves a flag, uploads the
 * result (the block then gets the upload status) and reports the opened notification with the
 * consumed scene; a partial grant behaves like a denial for the block. Both paths send one
 * click_window event, labelled as the system dialog, with a different content value.
 */
package com.torbedor.read.welriria.main.impl.view

import com.hjq.permissions.OnPermissionCallback
import com.torbedor.read.welriria.PvLOG
import app.ctx.PendingScene
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import storage.KeyValueStore
import org.json.JSONObject

/**
 * block is the caller's result callback, tracking and param feed the click event, and requestTime
 * is the moment the request started, used only in the log.
 */
class NotificationPermissionCallback(
    private val block: ((Boolean) -> Unit)?,
    private val tracking: Trackable?,
    private val param: JSONObject?,
    private val requestTime: Long,
) : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        super.onDenied(permissions, doNotAskAgain)
        // 清除待消费场景
        PendingScene.clearScene()
        // Shows how long the user took to answer, for example a request at 1000 ms answered at
        // 4500 ms logs 3500.
        val interval = System.currentTimeMillis() - requestTime
        PvLOG.logDebug(
            TAG,
            "onDenied: permission: $permissions -- doNotAskAgain: $doNotAskAgain -- interval: $interval",
        )
        // Records the time and adds one to the cumulative deny count.
        NotificationPermissionGuide.recordDenyTime()
        block?.invoke(false)
        tracking?.let {
            // buildReportJson fills and returns param itself when it is non-null, so the keys
            // added here stay in the caller's object.
            val newParam = NotificationPermissionGuide.buildReportJson(param, "系统弹窗")
            newParam.putIfAbsent("content", "关闭")
            it.trackWithFlags("click_window", newParam)
        }
    }

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        PvLOG.logDebug(
            TAG,
            "agree permission: $permissions -- allGranted: $allGranted",
        )
        // Runs before the allGranted check, so even a partial grant clears the deny count and the
        // last deny time.
        NotificationPermissionGuide.resetDenyInfo()
        if (allGranted) {
            KeyValueStore.getInstance().putBoolean("grant_permission_true", true)
            // The block gets the push upload status here, not a fixed true; with no push provider
            // it is never called.
            NotificationPermissionGuide.uploadPushPermissionResult(block)
            // consumeScene takes the scene that the guide's most recent needShow check picked.
            NotificationPermissionGuide.reportOpenNotification(
                PendingScene.consumeScene(NotificationPermissionGuide.getSceneName())
            )
        } else {
            // A partial grant drops the pending scene and answers false, just as onDenied does.
            PendingScene.clearScene()
            block?.invoke(false)
        }
        tracking?.let {
            val newParam = NotificationPermissionGuide.buildReportJson(param, "系统弹窗")
            newParam.putIfAbsent("content", "进入")
            it.trackWithFlags("click_window", newParam)
        }
    }

    private companion object {
        const val TAG = "PvNotificationGuideDialog"
    }
}
