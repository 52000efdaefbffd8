/*
 * Shows a dimmed, non-cancelable dialog that asks the user to turn on notifications. The
 * companion's show() stores the tracker, report data, scene and result callback in static fields,
 * and the single fragment instance reads them later. Tapping close records a denial, reports false
 * and logs a click. On API 26+, tapping allow opens the app's system notification settings with a
 * guide activity on top. When settings returns, a delayed check reports the permission result and
 * dismisses. onDestroy clears most of the shared state.
 */
package com.torbedor.read.welriria.main.impl.view

import databinding.NotificationGuideBinding
import app.ctx.PendingScene
import app.ctx.PvOpportunity
import app.theme.StringRes2
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.notify.PvNotificationGuideActivity
import com.torbedor.read.welriria.ext.setDebounceClickListener
import permission.PermissionManager
import storage.KeyValueStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class PvNotificationGuideDialog : DialogFragment() {


    /**
     * The static fields are shared between show() and whichever instance is live, so only one
     * dialog's state exists at a time.
     */
    companion object DialogHelper {
        private var instance: PvNotificationGuideDialog? = null
        private var viewTrack: Trackable? = null
        private var resultCallback: ((Boolean) -> Unit)? = null
        private var extraData: JSONObject? = null
        /**
         * Chooses the description text in onViewCreated. onDestroy leaves it as is, and the next
         * show() overwrites it.
         */
        private var opportunity: PvOpportunity? = null
        /**
         * Set separately from show(). It is cleared in onDestroy, so it must be set again for each
         * dialog that needs it.
         */
        private var dismissCallback: (() -> Unit)? = null

        /**
         * 设置弹窗消失时的回调
         * @param callback 弹窗消失时的回调
         */
        fun setDismissCallback(callback: (() -> Unit)?) {
            dismissCallback = callback
        }

        fun show(
            fragmentManager: FragmentManager,
            viewTrack: Trackable?,
            extraData: JSONObject?,
            opportunity: PvOpportunity,
            resultCallback: ((Boolean) -> Unit)?
        ) {
            // 检查是否已经显示了弹窗
            if (isDialogShowing()) {
                // Returns before storing anything, so the callback and tracker passed in this call
                // are dropped while another dialog is visible.
                return
            }

            // 检查FragmentManager状态，避免Fragment transaction冲突
            if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
                PvLOG.logWarn(
                    "PvNotificationGuideDialog",
                    "FragmentManager 状态已保存或已销毁，跳过显示弹窗"
                )
                // Nothing is stored and no show time is recorded when the manager can no longer
                // take transactions.
                return
            }

            // 保存回调和数据
            this.resultCallback = resultCallback
            this.viewTrack = viewTrack
            this.extraData = extraData
            this.opportunity = opportunity
            // 创建Fragment实例
            instance = PvNotificationGuideDialog()

            // 使用更安全的显示方式
            try {
                val transaction = fragmentManager.beginTransaction()
                transaction.add(instance!!, "PvNotificationGuideDialog")
                // The commit runs asynchronously, so isAdded and isDialogShowing become true only
                // after pending transactions execute.
                transaction.commitAllowingStateLoss()
            } catch (e: Exception) {
                PvLOG.logError("PvNotificationGuideDialog", "显示通知权限弹窗失败: ${e.message}")
                // On failure the callbacks stay stored, and the show time is not recorded.
                return
            }

            // 记录弹窗显示时间
            NotificationPermissionGuide.recordShowTime()
        }


        /**
         * 判断弹窗是否正在显示
         */
        fun isDialogShowing(): Boolean {
            // Counts as showing if the dialog window is up, or if the fragment is both added and
            // visible. A null instance gives false.
            return (instance?.dialog?.isShowing == true) ||
                    (instance?.isAdded == true && instance?.isVisible == true)
        }

    }

    /**
     * Registered in onCreate, because an activity result launcher has to be registered before the
     * fragment reaches STARTED.
     */
    private lateinit var notificationSettingsLauncher: androidx.activity.result.ActivityResultLauncher<Intent>


    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared state so callbacks and trackers do not outlive the dialog. opportunity
        // is not cleared here.
        DialogHelper.instance = null
        DialogHelper.viewTrack = null
        DialogHelper.resultCallback = null
        DialogHelper.extraData = null
        DialogHelper.dismissCallback = null
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps do not close it, so only the buttons or the
        // settings-return check dismiss it.
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化ActivityResultLauncher
        notificationSettingsLauncher = registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // 从设置页返回后，检查通知权限状态
            PvLOG.logDebug(
                "PvNotificationGuideDialog",
                "从设置页返回，检查通知权限状态: ${result.resultCode}"
            )
            // Runs for any result code, because the permission is checked directly and the code is
            // only logged.
            checkPermissionAfterSettingsReturn()
        }
    }

    private lateinit var viewBinding: NotificationGuideBinding
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 去除标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 设置背景为透明
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置背景遮罩透明度为0.85
        dialog.window?.setDimAmount(0.85f)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because DialogFragment places the returned root in the dialog
        // itself.
        viewBinding = NotificationGuideBinding.inflate(inflater, container, false)

        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 关闭
        viewBinding.pvIvClose.setDebounceClickListener {
            // Order: clear the scene, dismiss (which also fires dismissCallback), record the
            // denial, return false to the caller, then report a "关闭" click if a tracker exists.
            PendingScene.clearScene()
            dismissAllowingStateLoss()
            val instance = NotificationPermissionGuide
            instance.recordDenyTime()
            DialogHelper.resultCallback?.invoke(false)
            val viewTrack = DialogHelper.viewTrack
            if (viewTrack != null) {
                // 弹窗点击上报
                val clickJson =
                    instance.buildReportJson(DialogHelper.extraData, "自研弹窗")
                clickJson.putIfAbsent("content", "关闭")
                viewTrack.trackWithFlags("click_window", clickJson)
            }
        }
        // 开启通知
        viewBinding.pvBtnAllow.setDebounceClickListener {
            // 未指定回调且不跳转设置页时关闭弹窗，否则由调用方或设置页返回后决定
            if (DialogHelper.resultCallback == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Below API 26 the dialog closes only when no result callback is set. With a
                // callback, it stays open and only the click is reported.
                dismissAllowingStateLoss()
            }

            // 跳转到系统通知权限设置页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The dialog stays open here. checkPermissionAfterSettingsReturn closes it after
                // the user comes back.
                openNotificationSettings()
            }
            val viewTrack = DialogHelper.viewTrack
            if (viewTrack != null) {
                // 弹窗点击上报
                val clickJson = NotificationPermissionGuide.buildReportJson(
                    DialogHelper.extraData,
                    "自研弹窗"
                )
                clickJson.putIfAbsent("content", "进入")
                viewTrack.trackWithFlags("click_window", clickJson)
            }

        }

        // 根据场景设置不同的描述文案
        when (DialogHelper.opportunity) {
            // A null or unlisted opportunity falls through to the default description.
            PvOpportunity.PlayTimeOpportunity -> {
                viewBinding.pvTvDesc.text = resources.getString(StringRes2.guide_desc_play_time)
            }

            PvOpportunity.WelfareOpportunity -> {
                viewBinding.pvTvDesc.text = resources.getString(StringRes2.guide_desc_welfare)
            }

            else -> {
                viewBinding.pvTvDesc.text = resources.getString(StringRes2.guide_desc_default)
            }
        }

    }

    /**
     * Every dismissal made through this method also clears the pending scene and fires
     * dismissCallback, including the one from the settings-return check.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // 防守：确保退出时清空暂存并释放
        PendingScene.clearScene()

        // 调用弹窗消失回调
        DialogHelper.dismissCallback?.invoke()
    }

    /**
     * 启动通知引导动画页面
     */
    private fun startGuideActivity() {
        // A failed launch is only logged, so the settings page still opens without the guide on
        // top.
        try {
            val intent = Intent(requireContext(), PvNotificationGuideActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            PvLOG.logError(
                "PvNotificationGuideDialog",
                "启动通知引导动画页面失败: ${e.message}"
            )
        }
    }


    /**
     * 从设置页返回后检查通知权限状态
     */
    private fun checkPermissionAfterSettingsReturn() {
        // 添加延迟检查，确保系统设置已更新
        CoroutineScope(Dispatchers.Main).launch {
            // 延迟 300ms，等待系统设置生效
            delay(300)
            // The coroutine scope is not tied to the fragment's lifecycle. If the fragment was
            // removed during the delay, requireContext would throw, so the check stops here.
            if (!isAdded) return@launch

            // A missing PermissionManager counts as not granted, so the caller receives false.
            val hasNotificationPermission =
                PermissionManager.PermissionManagerHolder.get()?.areNotificationsEnabled(requireContext()) ?: false
            PvLOG.logDebug(
                "PvNotificationGuideDialog",
                "从设置页返回后，通知权限状态: $hasNotificationPermission"
            )

            if (hasNotificationPermission) {  //用户已授权
                // 记录已授权
                KeyValueStore.getInstance().putBoolean("grant_permission_true", true)
                PvLOG.logDebug("PvNotificationGuideDialog", "用户已授权通知权限")

                val instance = NotificationPermissionGuide
                // The result callback is handed to uploadPushPermissionResult rather than invoked
                // with true here.
                instance.uploadPushPermissionResult(DialogHelper.resultCallback)


                // The scene is consumed under the guide's scene name. The dismiss that follows
                // clears any remaining scene.
                instance.reportOpenNotification(
                    PendingScene.consumeScene(instance.getSceneName())
                )
            } else {   //用户未授权
                DialogHelper.resultCallback?.invoke(false)
            }
            // 关闭引导弹窗
            dismissAllowingStateLoss()
        }
    }

    /**
     * 跳转到系统通知权限设置页
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.O)
    private fun openNotificationSettings() {
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE exists only from API 26, which
        // is why this method is annotated for O.
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        }

        // 使用registerForActivityResult启动Activity，无需手动检查权限
        notificationSettingsLauncher.launch(intent)
        // Started right after the settings launch, so the guide activity appears above the
        // settings page. Its result does not trigger the launcher callback.
        startGuideActivity()
        PvLOG.logDebug(
            "PvNotificationGuideDialog",
            "已跳转到通知权限设置页，等待用户返回"
        )
    }
}
