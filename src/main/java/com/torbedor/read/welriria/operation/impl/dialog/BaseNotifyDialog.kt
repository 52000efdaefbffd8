/*
 * Base for operation dialogs that ask the user to turn on notifications, in normal, half-height or
 * full-screen form. The Factory picks a subclass from the task bean's type, or returns null when
 * permission is already granted. It stores the listeners, keeps the result lambda both strongly
 * and weakly, and puts the bean into arguments; onViewCreated reads the bean back and reports an
 * operation event. checkAndShow records the pending scene, then either opens the app's
 * notification settings through the top activity or requests the permission through
 * PermissionManager with a PermissionCallback. Both paths then consume or clear PendingScene and
 * pass the outcome to the weak callback, tracking pop and click events built from bean fields.
 */
package com.torbedor.read.welriria.operation.impl.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import app.ActivityStack
import app.AppLaunchInfo

import com.hjq.permissions.OnPermissionCallback
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvEvaActivity
import com.torbedor.read.welriria.business.base.components.BaseDialogFragment
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean

import app.ctx.NotifyProvider
import app.ctx.PendingScene

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

import operation.tab.OperationManager

import org.json.JSONObject

import permission.PermissionManager

import push2.PushProvider

import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags

/**
 * 运营弹框（普通、半高、全屏）
 */
abstract class BaseNotifyDialog : BaseDialogFragment() {

    // 权限申请回调类
    private class PermissionCallback(
        private val provider: NotifyProvider?,
        private val dialog: BaseNotifyDialog,
        private val trackTrack: ViewTrack?,
        private val statisticsJson: JSONObject
    ) : OnPermissionCallback {

        /**
         * Goes through the weak reference, so if the lambda has been collected, or callback was
         * never set, nothing is invoked.
         */
        private fun invokeCallback(dialog: BaseNotifyDialog, isGranted: Boolean) {
            dialog.callback?.get()?.invoke(isGranted)
        }

        /**
         * With every permission granted, the caller's callback gets the upload result rather than
         * a plain true. With only some granted, the scene is cleared and no callback fires.
         */
        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
            if (allGranted) {
                val pushProviderManager = PushProvider.getInstance()
                pushProviderManager?.uploadOpenNotificationPermission(true) { result ->
                    invokeCallback(dialog, result)
                }
                provider?.reportGrantedTaskEvent(
                    PendingScene.consumeScene(dialog.scene), dialog.taskBean?.taskId
                )
            } else {
                PendingScene.clearScene()
            }

            // The "进入" click is tracked for both full and partial grants.
            if (trackTrack != null) {
                statisticsJson.putIfAbsent(
                    "content", "进入"
                )
                trackTrack.trackWithFlags(
                    event = "click_window", params = statisticsJson
                )
            }
        }

        /**
         * Denial always clears the pending scene, reports false to the callback, and tracks a "关闭"
         * click.
         */
        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
            super.onDenied(permissions, doNotAskAgain)
            PendingScene.clearScene()
            dialog.callback?.get()?.invoke(false)
            if (trackTrack != null) {
                statisticsJson.putIfAbsent(
                    "content", "关闭"
                )
                trackTrack.trackWithFlags(
                    event = "click_window", params = statisticsJson
                )
            }
        }
    }

    private val TAG = "NotifyDialog"
    protected var dismissListener: DialogInterface.OnDismissListener? = null
    protected var cancelCallback: (() -> Unit)? = null


    /**
     * Held weakly; show() and showSignInDialog() also keep the caller's lambda in blockRef.
     */
    protected var callback: WeakReference<((Boolean) -> Unit)?>? = null

    /**
     * A strong reference, set together with callback, so the lambda stays reachable as long as the
     * dialog does and the weak callback can still reach it.
     */
    protected var blockRef: ((Boolean) -> Unit)? = null

    /**
     * 配置详情
     */
    protected var taskBean: PvOperationTaskBean? = null
        /**
         * Assigned only in onViewCreated, from the arguments bundle written by show().
         */
        private set


    /**
     * 埋点追踪
     */
    protected var viewTrack: ViewTrack? = null

    /**
     * 为空时，关闭弹框会上报一次关闭点击
     */
    protected var closeText: String? = null

    /**
     * 来源
     */
    protected var scene: String = "home页运营弹窗"


    /**
     * 记录来源场景，按 provider 状态跳转通知设置页或申请通知权限
     */
    protected fun checkAndShow() {
        val provider = NotifyProvider.obtain()
        // A null provider counts as false, which sends the flow to the runtime permission request.
        val show = provider?.isPlayed() ?: false
        // The scene is stored before either branch so that the result handlers can consume or
        // clear it afterwards.
        PendingScene.setScene(scene)
        if (show) {
            requestNotificationPermission()
        } else {
            val json = JSONObject()
            json.putIfAbsent("window_name", "通知权限")
            json.putIfAbsent("type", "系统弹窗")
            json.putIfAbsent("scene", scene)
            // The callback keeps this dialog so it can read scene, taskBean and callback when the
            // result arrives.
            val callback = PermissionCallback(provider, this, viewTrack, json)
            PermissionManager.PermissionManagerHolder.get()?.requestCallback(callback)
            // The system-permission pop event is tracked right when the request is made, with the
            // window type set to a system dialog.
            viewTrack?.trackWithFlags(event = "pop_window", params = json)
        }
    }

    /**
     * request permission logic.
     */
    private fun requestNotificationPermission() {
        val provider = NotifyProvider.obtain()
        // Only a PvEvaActivity on top can launch settings; otherwise nothing opens, no callback
        // fires, and the scene set by checkAndShow stays pending.
        val activity = ActivityStack.getInstance().topActivity
        (activity as? PvEvaActivity)?.launchSettings(
            createNotificationSettingsIntent()
        ) { isReturn, isGranted ->
            onPermissionResult(provider, this, isReturn, isGranted)
        }
    }


    /**
     * Builds a new object on each call, so click content added by trackClick never leaks into
     * later events; a missing taskId or eventPos is stored as an empty string.
     */
    private fun buildStatsJson(): JSONObject {
        val statsJson = JSONObject()
        statsJson.putIfAbsent("window_name", "运营弹窗")
        statsJson.putIfAbsent("peizhi_id", taskBean?.taskId ?: "")
        statsJson.putIfAbsent("position", taskBean?.eventPos ?: "")
        statsJson.putIfAbsent("config_times", taskBean?.lifeTimeCount)
        statsJson.putIfAbsent("user_times", taskBean?.userLifeTimeCount)
        statsJson.putIfAbsent("type", taskBean?.elementType)
        return statsJson
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the settings screen, so pop_window can
        // be tracked more than once for one dialog.
        viewTrack?.trackWithFlags(event = "pop_window", params = buildStatsJson())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one show() writes; a dialog created without these arguments
        // leaves taskBean null.
        taskBean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_param_data", PvOperationTaskBean::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_param_data")
        }

        // Runs only when a bean was passed; the launch is tied to the view's lifecycle scope, so
        // it is cancelled if the view is destroyed first.
        taskBean?.run {
            viewLifecycleOwner.lifecycleScope.launch {
                OperationManager.Manager?.reportOperationEvent(
                    resType, eventPos, taskId,getCurShowPlayInfo()?.playId.orEmpty()
                )
            }
        }
    }


    private fun createNotificationSettingsIntent(): Intent {
        return Intent().apply {
            // Below API 26 the intent gets no action or package extra and is passed on bare.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
        }
    }

    private fun onPermissionResult(
        provider: NotifyProvider?,
        dialog: BaseNotifyDialog,
        isReturn: Boolean,
        isGranted: Boolean
    ) {
        // Returning from settings reports the granted-task event whatever isGranted says, but the
        // callback receives true only when both flags are true.
        if (isReturn) {
            provider?.reportGrantedTaskEvent(
                scene = PendingScene.consumeScene(dialog.scene),
                taskId = dialog.taskBean?.taskId
            )
        } else {
            PendingScene.clearScene()
        }
        dialog.callback?.get()?.invoke(isReturn && isGranted)
    }


    /**
     * Does nothing when no ViewTrack was supplied.
     */
    protected fun trackClick(content: String) {
        viewTrack?.let { track ->
            val json = buildStatsJson()
            json.putIfAbsent("content", content)
            track.trackWithFlags(event = "click_window", params = json)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.dismissListener = null
        this.cancelCallback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        PvLOG.logDebug(TAG, "onDismiss: dialog dismiss")
        // When closeText is null or empty, every dismissal is tracked as a "关闭" click; a non-empty
        // closeText suppresses it here.
        if (closeText.isNullOrEmpty()) {
            trackClick("关闭")
        }
        dismissListener?.onDismiss(dialog)
    }

    companion object Factory {

        /**
         * 展示运营弹窗
         */
        fun show(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack? = null,
            data: PvOperationTaskBean,
            dismissListener: DialogInterface.OnDismissListener,
            cancel: () -> Unit = {},
            block: ((Boolean) -> Unit)? = null
        ): BaseNotifyDialog? {

            val permissionProvider = PermissionManager.PermissionManagerHolder.get()
            // Returns null without creating a dialog, so in that case the caller's dismiss
            // listener, cancel and block are never called.
            if (permissionProvider?.isGranted(AppLaunchInfo.getApplication()) == true) {
                PvLOG.logDebug("NotifyDialog", "show: 已有通知权限，不需要展示")
                return null
            }

            // The first matching type wins; a bean that matches none yields null and nothing is
            // shown.
            val dialog: BaseNotifyDialog? = when {
                data.isNormalNotify() -> PvNotifyNormalDialog()
                data.isHalfNotify() -> PvNotifyHalfDialog()
                data.isFullScreenNotify() -> PvNotifyFullScreenDialog()
                else -> null
            }

            dialog?.apply {
                this.viewTrack = viewTrack
                cancelCallback = cancel
                this.dismissListener = dismissListener
                this.blockRef = block
                this.callback = WeakReference(block)
                // Arguments are attached before show() so that onViewCreated can read the bean
                // back.
                arguments = with(Bundle()) {
                    putParcelable("key_param_data", data)
                    this
                }
            }

            dialog?.show(fragmentManager, dialog.javaClass.simpleName)
            return dialog
        }


        /**
         * 签到后展示的通知权限弹窗
         */
        fun showSignInDialog(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack?,
            dismissListener: DialogInterface.OnDismissListener,
            cancel: () -> Unit,
            block: ((Boolean) -> Unit)?,
        ): BaseNotifyDialog? {
            // Skips the granted-permission check and always uses the normal dialog, with a scene
            // override that checkAndShow will record.
            val dialog = PvNotifyNormalDialog().apply {
                this.viewTrack = viewTrack
                cancelCallback = cancel
                this.dismissListener = dismissListener
                scene = "福利页签到后"
                blockRef = block
                callback = WeakReference(block)
                // show() is called last, after every field has been set on the new instance.
                show(fragmentManager, PvNotifyNormalDialog::class.java.simpleName)
            }
            return dialog
        }
    }
}
