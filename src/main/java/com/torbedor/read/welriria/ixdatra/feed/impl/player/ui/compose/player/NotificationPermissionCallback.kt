/*
 * Handles the result of a notification permission request. Both outcomes record a click on the
 * system dialog through trackClickWindow. A denial shows the denied toast and clears the pending
 * scene. A full grant passes the view model, pager state, flags and the three states to
 * initNotificationDialog, then reports through the optional notifyProvider with the consumed
 * scene.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import app.ctx.NotifyProvider
import app.ctx.PendingScene
import app.theme.StringRes2
import app.track.viewTrack
import app.ToastUtil
import com.hjq.permissions.OnPermissionCallback
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.trackClickWindow

class NotificationPermissionCallback(
    private val view: View,
    private val notifyProvider: NotifyProvider?,
    private val viewModel: PvLordeRexPlayerViewModel,
    private val stateA: MutableState<Boolean>,
    private val pagerState: PagerState,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val stateB: MutableState<Boolean>,
    private val stateC: MutableState<Boolean>
) : OnPermissionCallback {

    override fun onDenied(
        permissions: MutableList<String>,
        doNotAskAgain: Boolean
    ) {
        ToastUtil.showStringRes(StringRes2.permissionDenied)
        PendingScene.clearScene()
        // 关闭-弹窗
        trackClickWindow(
            view, view.viewTrack,
            content = "关闭",
            type = "系统弹窗",
        )
    }

    override fun onGranted(
        permissions: MutableList<String>,
        allGranted: Boolean
    ) {
        trackClickWindow(
            view, view.viewTrack,
            content = "进入",
            type = "系统弹窗",
        )
        // allGranted is false when only some permissions were granted; that case shows no dialog
        // and only clears the pending scene, like a denial.
        if (allGranted) {
            initNotificationDialog(
                viewModel,
                stateA,
                pagerState,
                flagA,
                flagB,
                stateB,
                stateC
            )
            // With a null notifyProvider the safe call skips its argument, so consumeScene is
            // never called and nothing is reported.
            notifyProvider?.reportGrantedTaskEvent(
                PendingScene.consumeScene("未解锁集退出挽留")
            )
        } else {
            PendingScene.clearScene()
        }
    }
}
