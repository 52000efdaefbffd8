/*
 * Shows a full-screen upgrade prompt and drives the Google Play in-app update flow from it. The
 * static showUpgradeDialog checks shouldShowUpgrade, attaches the caller's callbacks to a new
 * fragment, shows it on the top FragmentActivity, stores the show time and pauses playback. Later
 * lifecycle steps read UpgradeInfo from the app config, bind the text and the force flag, and
 * prefetch AppUpdateInfo in onResume. A confirm click then chooses between an immediate update and
 * opening the store page. Two timestamps in KeyValueStore throttle optional prompts, and
 * currentInstance tracks the live dialog so that the static helpers can query or cancel it.
 */
package com.torbedor.read.welriria.main.impl.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.ActivityStack
import app.config2.AppSettingsProvider
import app.config2.UpgradeInfo
import app.ctx.MainCfgProviderLoader
import app.theme.ColorRes
import com.google.android.gms.tasks.Task
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ext.setDebounceClickListener
import storage.KeyValueStore
import player.control.PlayerControlPublisher
import databinding.UpgradeDialogBinding
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import java.util.Calendar
import kotlin.math.abs

/**
 * 应用升级Fragment弹窗
 *
 * 全屏展示的升级提示弹窗，支持强制升级和可选升级两种模式，具备防重复显示机制和配置驱动的升级检测。
 *
 * - shouldShowUpgrade()：判断是否需要显示升级弹窗（显示前检查）
 * - showUpgradeDialog()：显示升级弹窗（主要入口）
 * - dismissDialog()：关闭弹窗（静态方法）
 * - isCurrentResumed()：检查弹窗是否在前台
 * - isUpgradeDialogShowing()：检查弹窗是否在显示
 *
 * @see DialogFragment
 */

class PvAPPUpgradeDialogFragment : DialogFragment() {
    /**
     * Callers supply these three callbacks only through showUpgradeDialog, and onDestroy clears
     * them.
     */
    private var onDismissCallback: (() -> Unit)? = null
    private var onConfirmCallback: (() -> Unit)? = null
    private var onCloseCallback: (() -> Unit)? = null

    private var upgradeInfo: UpgradeInfo? = null
    /**
     * This is set in onViewCreated from UpgradeInfo.isForceUpgrade(). When true, the close icon is
     * hidden, the dialog cannot be canceled, and no click path dismisses the dialog.
     */
    private var isForceUpdate = false

    // 应用更新相关
    private var updateLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    /**
     * checkUpdate creates this and fetches the info. checkAndHandleUpdate treats a null value
     * here, or in appUpdateInfo, as a reason to fetch again.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var updateInfoTask: Task<AppUpdateInfo>? = null
    private var appUpdateInfo: AppUpdateInfo? = null

    /**
     * onResume sets this to true, and onPause and onDestroy set it to false. isCurrentResumed
     * reads it.
     */
    private var isResumed: Boolean = false

    private lateinit var viewBinding: UpgradeDialogBinding

    companion object {

        // 使用静态属性存储当前显示的fragment实例
        private var currentInstance: PvAPPUpgradeDialogFragment? = null

        // 自定义时间间隔（毫秒）
        private val intervalMillis: Long
            get() {
                // With an active main config provider, the period is 5 minutes, which is 300000
                // ms. With an inactive or missing provider, it is one day, which is 86400000 ms.
                return MainCfgProviderLoader.findMainCfgProvider()?.let {
                    if (it.isActive()) {
                        5 * 60 * 1000L  // 5分钟
                    } else {
                        // 1天
                        24 * 60 * 60 * 1000L
                    }
                } ?: (24 * 60 * 60 * 1000L)
            }

        /**
         * 根据需求判断是否需要显示升级弹窗
         *
         * 判断逻辑：
         * 1. 非强制更新：若当前周期内已经展示过，或最近7个时间间隔内用户主动关闭过，则不再显示
         * 2. 其他情况：按正常逻辑展示
         *
         * @return 是否需要显示升级弹窗
         */
        fun shouldShowUpgrade(): Boolean {
            // A missing settings provider, init config or upgradeCheck means that no prompt is
            // shown.
            val appInitConfig = AppSettingsProvider.getInstance()?.appInitConfig ?: return false
            val upgradeCheck = appInitConfig.upgradeCheck ?: return false

            // 如果不需要升级，直接返回false
            if (!upgradeCheck.isNeedUpgrade()) {
                return false
            }

            // Forced upgrades skip both throttles and are offered on every call.
            if (!upgradeCheck.isForceUpgrade()) {
                val lastShowDate = KeyValueStore.getInstance()
                    .getLong("key_upgrade_last_show_time", 0L)

                // A stored value of 0, meaning the prompt was never closed, gives a difference of
                // about the whole epoch span, so recentClosed is false.
                val lastCloseTime = KeyValueStore.getInstance()
                    .getLong("key_upgrade_last_close_time", 0L)

                val sameDay = isSameShowPeriod(lastShowDate, System.currentTimeMillis())
                // The close window is seven periods. With an active provider, this is 7 × 5 min =
                // 35 min. Otherwise, it is 7 days. A close 3 days ago therefore blocks the prompt
                // only when the provider is inactive.
                val recentClosed = System.currentTimeMillis() - lastCloseTime < 7 * intervalMillis
                PvLOG.logDebug("APPUpgrade", "needShow: 非强制升级，当日是否展示过：$sameDay\n 七日内是否关闭过：$recentClosed")
                if (sameDay || recentClosed) {
                    return false
                }
            }

            return true
        }
        /**
         * 显示升级弹窗
         *
         * 功能：
         * - 检查当前是否已有弹窗在显示
         * - 检查是否需要显示升级弹窗
         * - 获取当前活动页面
         * - 创建并显示弹窗
         * - 记录显示时间用于防重复显示
         * - 通知播放暂停
         *
         */
        @Suppress("unused")
        @JvmOverloads
        @JvmStatic
        fun showUpgradeDialog(
            onConfirmClick: (() -> Unit)? = null,
            onCloseClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            // 已有弹窗在显示时不再弹出
            if (isUpgradeDialogShowing()) {
                return
            }
            // The showing check runs first, so a prompt that is already visible is never stacked,
            // even when a forced upgrade is required.
            if (!shouldShowUpgrade()) {
                return
            }
            // 获取当前顶层活动
            val topActivity = ActivityStack.getInstance().getTopActivity()
            val activity = topActivity as? FragmentActivity
            PvLOG.logDebug("APPUpgrade", "showUpgrade: topActivity: $activity")
            if (activity == null) {
                return
            }
            // The fragment tag is fixed, but duplicates are avoided only through the
            // currentInstance checks, not through a tag lookup.
            val fragmentManager = activity.supportFragmentManager ?: return
            // 创建并显示弹窗
            val fragment = PvAPPUpgradeDialogFragment()
            fragment.onConfirmCallback = onConfirmClick
            fragment.onCloseCallback = onCloseClick
            fragment.onDismissCallback = onDismiss
            // show() commits the transaction, so the view and the dialog are created later. This
            // is why onViewCreated sets currentInstance again and loads the config itself.
            fragment.show(fragmentManager, "PvAPPUpgradeDialogFragment")

            // 设置当前实例为静态属性
            currentInstance = fragment
            // 记录当前显示时间
            KeyValueStore.getInstance()
                .putLong("key_upgrade_last_show_time", System.currentTimeMillis())
            // 弹窗展示后触发暂停
            PlayerControlPublisher.postPauseNoAutoResume("升级弹窗显示")
        }

        /**
         * 判断两个时间点是否在同一个展示周期
         * @param timestamp1 时间戳（毫秒）
         * @param timestamp2 时间戳（毫秒）
         * @return 布尔值，true表示同一周期，false表示不在同一周期
         */
        private fun isSameShowPeriod(timestamp1: Long, timestamp2: Long): Boolean {
            // The provider is read on each call, so the period rule can switch between calls.
            val mainProvider = MainCfgProviderLoader.findMainCfgProvider()
            val isActive = mainProvider?.isActive() ?: false
            // 激活时使用时间间隔规则
            if (isActive) {
                // In active mode, the period is a sliding window around the last show. For
                // example, shows at 10:00 and 10:04 are 4 min apart, which is less than 5 min, so
                // they count as the same period.
                val timeSpan = abs(timestamp1 - timestamp2)
                return timeSpan < intervalMillis
            }

            // 否则使用自然日规则
            val firstCal = Calendar.getInstance().apply { timeInMillis = timestamp1 }
            val secondCal = Calendar.getInstance().apply { timeInMillis = timestamp2 }
            return firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR) &&
                    firstCal.get(Calendar.MONTH) == secondCal.get(Calendar.MONTH) &&
                    firstCal.get(Calendar.DATE) == secondCal.get(Calendar.DATE)
        }

        /**
         * 检查升级弹窗是否正在显示
         *
         * @return Boolean 如果升级弹窗正在显示返回true，否则返回false
         */
        fun isUpgradeDialogShowing(): Boolean {
            // 检查Dialog是否存在且正在显示
            val shownInstance = currentInstance
            // The first check covers a dialog that has already been created and is showing.
            if (shownInstance != null) {
                val dialog = shownInstance.getDialog()
                if (dialog != null && dialog.isShowing()) {
                    return true
                }
            }
            val addedInstance = currentInstance
            if (addedInstance == null) {
                return false
            }

            // The second check covers a fragment that is attached and visible but has no showing
            // dialog.
            if (addedInstance.isAdded) {
                val visibleInstance = currentInstance
                if (visibleInstance?.isVisible == true) {
                    return true
                }
            }
            return false
        }

        /**
         * 关闭升级弹窗
         */
        @JvmStatic
        fun dismissDialog() {
            // Exceptions raised during cancellation are caught here, so that callers are not
            // affected.
            try {
                // Cancels the Dialog, so onCancel below runs the callback and playback resume, and
                // the fragment is removed allowing state loss as before. Failures are only logged.
                currentInstance?.getDialog()?.cancel()
            } catch (e: Exception) {
                PvLOG.logError("APPUpgrade", "dismissDialog: ${e.message}")
            }
        }

        /**
         * 检查升级弹窗是否在前台（可见状态）
         *
         * @return Boolean 如果升级弹窗在前台返回true，否则返回false
         */
        @Suppress("unused")
        fun isCurrentResumed(): Boolean {
            val fragment = currentInstance
            // This returns false once onDestroy has cleared currentInstance.
            return fragment != null && fragment.isResumed
        }
    }

    /**
     * 检查更新状态的回调
     * @param callback 更新信息回调
     */
    private fun checkUpdate(callback: ((AppUpdateInfo?) -> Unit)? = null) {
        // A new manager and task are created on every call: once in each onResume, and again from
        // checkAndHandleUpdate.
        appUpdateManager = AppUpdateManagerFactory.create(requireContext())
        updateInfoTask = appUpdateManager?.appUpdateInfo

        // On success, the info is cached for checkAndHandleUpdate and startImmediateUpdate, and
        // the optional callback receives it.
        updateInfoTask?.addOnSuccessListener { info ->
            appUpdateInfo = info
            val updateAvailability = info.updateAvailability()
            val installStatus = info.installStatus()
            PvLOG.logDebug(
                "APPUpgrade",
                "checkUpgrade: 更新状态： $updateAvailability --InstallStatus $installStatus"
            )
            callback?.invoke(info)
        }?.also {
            // The failure listener is attached only when the task exists. It passes null so that
            // the caller can fall back to the store page.
            updateInfoTask?.addOnFailureListener { exception ->
                PvLOG.logErrorWithThrowable("APPUpgrade", "Failed to get app update info", exception)
                callback?.invoke(null)
            }
        }
    }
    
    // 绑定UpgradeInfo数据
    private fun bindUpgradeInfo() {
        // Missing UpgradeInfo fields are shown as empty text.
        viewBinding.tvTitle.text = upgradeInfo?.title ?: ""
        viewBinding.tvMessage.text = upgradeInfo?.message ?: ""
        viewBinding.pvBtnConfirm.text = upgradeInfo?.confirmText ?: ""

        // 根据强制升级标志设置UI
        if (isForceUpdate) {
            viewBinding.pvIvClose.visibility = View.GONE
        } else {
            viewBinding.pvIvClose.visibility = View.VISIBLE
        }
    }

    private fun openGooglePlay() {
        try {
            val topActivity = ActivityStack.getInstance().getTopActivity()
            // The store URL is built from the top activity's package name. FLAG_ACTIVITY_NEW_TASK
            // lets the store page start outside this dialog's task. Any failure is only logged.
            val packageName = topActivity.packageName
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            topActivity.startActivity(intent)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("APPUpgrade", "跳转到Google Play应用失败", e)
        }
    }
    /**
     * 启动立即更新流程
     */
    private fun startImmediateUpdate() {
        // The launcher is registered in onViewCreated. Without it, the call returns silently, and
        // nothing else happens.
        if (updateLauncher == null) return

        // The two `!!` operators throw if the info or the launcher is null. The catch block then
        // only logs the error.
        try {
            // 更新类型 1：立即更新
            appUpdateManager?.startUpdateFlowForResult(
                appUpdateInfo!!,
                updateLauncher!!,
                AppUpdateOptions.newBuilder(1).setAllowAssetPackDeletion(true).build()
            )
            PvLOG.logDebug("APPUpgrade", "Started immediate update flow")
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("APPUpgrade", "Failed to start update flow", e)
        }
    }

    /**
     * 处理应用更新结果
     */
    private fun onUpdateResult(result: ActivityResult) {
        // A successful result closes only an optional prompt. A forced prompt stays open.
        if (result.resultCode == Activity.RESULT_OK) {
            PvLOG.logDebug("APPUpgrade", "App update completed successfully")
            if (!isForceUpdate) {
                // 更新成功后关闭弹窗
                dismiss()
            }
        } else {
            PvLOG.logWarn("APPUpgrade", "App update failed or was cancelled, result code: ${result.resultCode}")
            if (isForceUpdate) {
                // 强制更新失败时记录错误
                PvLOG.logError("APPUpgrade", "Force update failed, user cannot proceed")
            }
        }
    }

    /**
     * 设置UI事件监听
     */
    private fun setupClickListeners() {
        // 确认按钮点击事件（带防抖）
        setDebounceClickListener(viewBinding.pvBtnConfirm) {
            // 执行确认回调
            onConfirmCallback?.let {
                // The confirm callback runs before the dialog is dismissed and before the update
                // check begins.
                it.invoke()
            }
            // 只有可选升级时才关闭弹窗，强制升级不允许拒绝
            if (!isForceUpdate) {
                dismiss()
            }
            // 处理应用更新
            checkAndHandleUpdate()
        }

        // 关闭按钮点击事件（可选升级时显示）（带防抖）
        setDebounceClickListener(viewBinding.pvIvClose) {
            // Dismissing first fires the dismiss callback and resumes playback before the close
            // callback runs.
            dismiss()
            // 执行关闭回调
            onCloseCallback?.let {
                it.invoke()
            }
            // This close time drives the seven-period recentClosed throttle in shouldShowUpgrade.
            KeyValueStore.getInstance().putLong("key_upgrade_last_close_time", System.currentTimeMillis())
        }

        // 防止内容区域点击穿透
        viewBinding.emptyView.setOnClickListener { }
        // 点击空白区域关闭弹窗（可选升级时）
        viewBinding.root.setOnClickListener {
            // Clicks on the dimmed area outside the content close only an optional prompt. The
            // empty listener on emptyView consumes clicks on the content, so they never reach this
            // listener.
            if (!isForceUpdate) {
                dismiss()
            }
        }
    }

    /**
     * 检查应用更新
     */
    private fun checkAndHandleUpdate() {
        // If nothing is cached, for example because the onResume fetch has not finished, the code
        // fetches once. On success, it re-enters with the fresh info. On failure, it falls back to
        // the store page.
        if (appUpdateManager == null || appUpdateInfo == null) {
            // 如果更新信息为空，重新获取一次
            checkUpdate { info ->
                appUpdateInfo = info
                if (info != null) {
                    checkAndHandleUpdate()
                } else {
                    PvLOG.logError("APPUpgrade", "updateImmediate: update failed")
                    openGooglePlay()
                }
            }
            return
        }

        // Null info maps to -1, which reaches the else branch and opens the store page.
        val updateAvailability = appUpdateInfo?.updateAvailability() ?: -1

        // 1：无可用更新 2：有新版本 3：更新已在进行中
        when (updateAvailability) {
            // An update is available. The in-app flow is used only when the immediate type (1) is
            // allowed. Otherwise the store page is opened.
            2 -> {
                PvLOG.logDebug("APPUpgrade", "New version available")
                // 是否允许立即更新（类型1）
                if (appUpdateInfo?.isUpdateTypeAllowed(1) == true) {
                    startImmediateUpdate()
                } else {
                    PvLOG.logWarn("APPUpgrade", "Immediate update not allowed")
                    openGooglePlay()
                }
            }
            1 -> {
                PvLOG.logDebug("APPUpgrade", "No update available")
                openGooglePlay()
            }
            // An update is already in progress, so the immediate flow is started again to resume
            // it.
            3 -> {
                PvLOG.logDebug("APPUpgrade", "Update already in progress")
                startImmediateUpdate()
            }
            else -> {
                PvLOG.logDebug("APPUpgrade", "Update availability: $updateAvailability")
                openGooglePlay()
            }
        }
    }

    /**
     * 重写dismiss方法，添加销毁监听
     */
    override fun dismiss() {
        // Both this path and onCancel invoke the dismiss callback and post a playback resume. Back
        // presses and outside touches go through onCancel instead of this method.
        super.dismiss()
        // 执行消失回调
        onDismissCallback?.let {
            it.invoke()
        }
        // 弹窗关闭，触发播放恢复流程
        PlayerControlPublisher.postResumeAutoPlay("升级弹窗关闭")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissCallback?.invoke()
        PlayerControlPublisher.postResumeAutoPlay("升级弹窗关闭")
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        viewBinding = UpgradeDialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理静态引用，防止内存泄漏
        if (currentInstance === this) {
            currentInstance = null
        }
        // 清理回调引用
        onDismissCallback = null
        onConfirmCallback = null
        onCloseCallback = null
        // 清理状态
        isResumed = false
    }

    override fun onPause() {
        super.onPause()
        // Fragment暂停时设置为false
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        // 获取应用更新信息
        checkUpdate()
            // Fragment恢复时设置为true
        isResumed = true
    }

    override fun onStart() {
        super.onStart()
        // 设置对话框样式
        dialog?.setCanceledOnTouchOutside(!isForceUpdate)
        dialog?.setCancelable(!isForceUpdate)
        // 获取Dialog的Window，设置全屏宽度
        val window = dialog?.window
        if (window != null) {
            // 设置窗口宽度和高度
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,  // 满宽度
                ViewGroup.LayoutParams.MATCH_PARENT   // 满高度
            )
            val transparentColor = window.context.getColor(ColorRes.tagTextColor)
            // 设置Window背景色
            window.setBackgroundDrawable(ColorDrawable(transparentColor))
            // 设置内容垂直居中
            window.setGravity(Gravity.CENTER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The config is re-read here rather than passed in, so the UI reflects the upgrade
        // settings as they are when the view is created.
        currentInstance = this
        
        // 初始化UpgradeInfo
        val appInitConfig = AppSettingsProvider.getInstance()?.appInitConfig
        upgradeInfo = appInitConfig?.upgradeCheck

        isForceUpdate = upgradeInfo?.isForceUpgrade() ?: false

        bindUpgradeInfo()
        setupClickListeners()
        
        // 注册Google Play应用更新结果回调
        updateLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result: ActivityResult ->
            onUpdateResult(result)
        }
    }
}
