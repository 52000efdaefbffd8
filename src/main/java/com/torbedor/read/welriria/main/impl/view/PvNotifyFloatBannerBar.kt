/*
 * A bottom banner that asks the user to turn on notifications and pays a welfare reward once they
 * do. showFloat adds the view to a host container, fills the title from the incentive config, and
 * stores the host's close callback. A tap either opens the system notification settings page or
 * sends a runtime permission request, depending on the guide's decision. Both paths meet in the
 * same steps: on success they dismiss the banner, save a per-account closed flag, report the scene
 * and claim the reward. On denial they clear the scene and show a toast. Every tracking event
 * starts from a fresh copy of extraJson.
 */
package com.torbedor.read.welriria.main.impl.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.ActivityStack
import app.ToastUtil
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.getString2
import app.density.ViewUtils
import app.incentive.IncentiveCfgRouter
import app.ctx.PendingScene
import app.track.putIfAbsent
import app.track.trackWithFlags
import permission.PermissionManager
import com.hjq.permissions.OnPermissionCallback
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvEvaActivity
import kotlinx.coroutines.launch
import storage.KeyValueStore
import org.json.JSONObject
import push2.PushProvider
import toast.ToastStyle
import databinding.BannerBarBinding
import res.R

class PvNotifyFloatBannerBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BottomBannerBar(context, attrs, defStyleAttr) {

    companion object PACKAGE

    /**
     * Set by showFloat, invoked by dismissAndMarkClosed and cleared by reset. While it is null, a
     * grant still saves the closed flag but the host is not told.
     */
    private var closeListener: ((BannerType) -> Unit)? = null
    /**
     * Always Notification. The host receives it in its close callback.
     */
    val closeAction: BannerType
        get() = BannerType.Notification

    private val binding by lazy {
        BannerBarBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Accessing binding here forces the lazy inflation at construction time.
     */
    init {
        addView(binding.root)
        // Copies the resources' layout direction onto this view, so an RTL locale gives
        // LAYOUT_DIRECTION_RTL and anything else gives LTR.
        val isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }


    /**
     * 检查通知权限，判断是否显示自定义弹窗
     */
    private fun checkNotificationPermission() {
        // When this is true, the runtime request is skipped and the user goes straight to the
        // settings page.
        val shouldShow = NotificationPermissionGuide.shouldShowCustomDialog()
        // Set before either path runs. A grant consumes it through reportOpenNotification, and a
        // denial clears it.
        PendingScene.setScene("通知任务悬浮条")
        if (shouldShow) {
            openNotificationSettings()
        } else {
            PermissionManager.getInstance()?.requestPermission(object :
                OnPermissionCallback {
                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    super.onDenied(permissions, doNotAskAgain)
                    PendingScene.clearScene()
                    trackPermissionWindow("关闭")
                    // 处理拒绝
                    ToastUtil.showStringRes(R.string.permission_denied_tip)
                }

                override fun onGranted(permissions: List<String>, all: Boolean) {
                    trackPermissionWindow("进入")
                    // 处理同意
                    if (all) {
                        dismissAndMarkClosed()
                        val rewardAdManager = PushProvider.getInstance()
                        // The result is posted to the top activity's UI thread. If that activity
                        // is not a PvEvaActivity, no reward is claimed.
                        rewardAdManager?.uploadOpenNotificationPermission(true) { result ->
                            val topActivity =
                                ActivityStack.getInstance().topActivity as? PvEvaActivity
                            topActivity?.runOnUiThread {
                                if (result) {
                                    PvLOG.logDebug(TAG, "grantedSuccess: 上报成功")
                                    reward()
                                } else {
                                    PvLOG.logDebug(TAG, "grantedSuccess: 上报失败")
                                }
                            }
                        }
                        // Reported at once, without waiting for the upload callback.
                        NotificationPermissionGuide.reportOpenNotification(
                            PendingScene.consumeScene("通知任务悬浮条")
                        )
                    } else {
                        PendingScene.clearScene()
                        // 显示失败理由
                        ToastUtil.showStringRes(R.string.permission_denied_tip)
                    }
                }
            })
            // Only the runtime-request path records a pop_window event. The settings path does
            // not.
            trackPopWindow()
        }
    }

    /**
     * 领取奖励
     */
    private fun reward() {
        val taskId = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule?.taskId
        // Without a task id no query is made and no toast is shown.
        if (taskId.isNullOrEmpty()) return
        val topActivity =
            ActivityStack.getInstance().topActivity as? PvEvaActivity ?: return
        // The query runs in the top activity's lifecycleScope, so it is cancelled if that activity
        // is destroyed.
        topActivity.lifecycleScope.launch {
            // The callback's Boolean decides whether the toast appears. The provider is reset
            // before the toast either way.
            IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.queryTask(taskId) {
                IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.reset()
                showRewardToast(it)
            }
        }
    }

    override fun onShow() {
        // Rebuilding from the string gives an independent object. A null extraJson or a parse
        // failure falls back to an empty object.
        val jo = runCatching {
            extraJson?.toString()?.let { JSONObject(it) }
        }.getOrNull() ?: JSONObject()
        viewTrack?.trackWithFlags("get_mod_notification",jo)
    }

    override fun showFloat(
        container: FrameLayout,
        onCloseClick: (BannerType) -> Unit
    ): Boolean {
        // A visible container means a banner is already up, so nothing is added and false is
        // returned.
        if (ViewUtils.isVisible(container)) {
            PvLOG.logDebug(TAG, "showFloat: 通知悬浮条正在展示")
            return false
        }
        this.closeListener = onCloseClick
        // 显示
        container.addView(this)
        container.visibility = View.VISIBLE
        // 设置数据
        val welfareTaskModule = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule
        val title = welfareTaskModule?.extraTextMap?.floatBannerTitle ?: ""
        val bonusUnit = LocalizedStrings.getString(R.string.bonus_unit)
        val bonus = welfareTaskModule?.giftConf?.firstOrNull()?.count ?: 0
        // For example, the title "Get {{count}}{{bonus}}" with count 50 and unit "coins" becomes
        // "Get 50 coins". The space comes from "$bonus ". A missing config gives an empty title
        // and a bonus of 0.
        val newTitle = title.replace("{{count}}", "$bonus ").replace("{{bonus}}", bonusUnit)
        binding.tvTitle.text = newTitle
        binding.root.setOnClickListener(::onContainerClick)
        // The close button uses onCloseClick directly rather than closeListener. It then saves the
        // same per-account flag that dismissAndMarkClosed writes.
        binding.ivClose.setOnClickListener {
            trackNotificationClick("关闭")
            onCloseClick(
                closeAction
            )
            // 标记关闭
            KeyValueStore.getInstance()
                .putBoolean("key_closed_notify_banner_bar_${requireAccount().name}", true)
        }
        return true
    }

    /**
     * 创建跳转通知设置页的Intent
     * @return Intent
     */
    private fun createNotificationSettingsIntent(): Intent {
        // Below API 26 the Intent has no action, but openNotificationSettings returns before it
        // would be used.
        return Intent().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
        }
    }

    /**
     * 打开通知设置页面
     */
    private fun openNotificationSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        (ActivityStack.getInstance().topActivity as? PvEvaActivity)?.launchSettings(
            createNotificationSettingsIntent()
        ) { hasPermission, reportSuccess ->
            onSettingsResult(hasPermission, reportSuccess)
        }

    }

    /**
     * 处理设置页返回的结果
     */
    private fun onSettingsResult(hasPermission: Boolean, reportSuccess: Boolean) {
        PvLOG.logDebug(TAG, "openSettings: 返回 has permission: $hasPermission , report success: $reportSuccess")
        // Unlike the runtime path, the reward here depends on the reportSuccess value passed back
        // by launchSettings.
        if (hasPermission) {
            NotificationPermissionGuide.reportOpenNotification(
                PendingScene.consumeScene("通知任务悬浮条")
            )
            dismissAndMarkClosed()
            if (reportSuccess) {
                reward()
            }
        } else {
            PendingScene.clearScene()
            ToastUtil.showStringRes(R.string.permission_denied_tip)
        }
    }

    private fun onContainerClick(view: View) {
        trackNotificationClick("进入")
        checkNotificationPermission()
    }


    private fun dismissAndMarkClosed() {
        closeListener?.invoke(closeAction)
        // The key includes the account name, so the flag applies only to the current account.
        KeyValueStore.getInstance()
            .putBoolean("key_closed_notify_banner_bar_${requireAccount().name}", true)
    }

    /**
     * 展示奖励toast
     */
    private fun showRewardToast(queryResult: Boolean) {
        // A false query result shows nothing.
        if (queryResult) {
            // Uses the first gift entry, the same one the title uses, so the toast amount matches
            // the banner text.
            val bonusCount =
                IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule?.giftConf?.getOrNull(0)?.count
                    ?: 0
            val bonusUnit = R.string.bonus_unit.getString2()
            val rewardText = R.string.reward_text.getString2()
            ToastUtil.showIconToast(
                rewardText,
                ToastStyle.iconStyle,
                "+$bonusCount $bonusUnit"
            )
        }
    }


    /**
     * 上报通知浮窗点击事件
     */
    private fun trackNotificationClick(msg: String) {
        val jo = runCatching {
            extraJson?.toString()?.let { JSONObject(it) }
        }.getOrNull() ?: JSONObject()
        // With no view track nothing is sent. putIfAbsent keeps any "content" key already present
        // in extraJson.
        viewTrack?.let { vt ->
            jo.putIfAbsent("content", msg)
            vt.trackWithFlags("click_mod_notification", jo)
        }
    }

    /**
     * 上报权限窗口点击事件
     */
    private fun trackPermissionWindow(msg: String) {
        val jo = runCatching {
            extraJson?.toString()?.let { JSONObject(it) }
        }.getOrNull() ?: JSONObject()
        viewTrack?.let { vt ->
            jo.putIfAbsent("type", "系统弹窗")
            jo.putIfAbsent("window_name", "通知权限")
            jo.putIfAbsent("scene", "通知任务悬浮条")
            jo.putIfAbsent("content", msg)
            vt.trackWithFlags("click_window", jo)
        }
    }

    /**
     * 上报弹窗展示事件
     */
    private fun trackPopWindow() {
        val jo = runCatching {
            extraJson?.toString()?.let { JSONObject(it) }
        }.getOrNull() ?: JSONObject()
        viewTrack?.let { vt ->
            jo.putIfAbsent("type", "系统弹窗")
            jo.putIfAbsent("window_name", "通知权限")
            jo.putIfAbsent("scene", "通知任务悬浮条")
            // Carries the same window fields as click_window, but no content.
            vt.trackWithFlags("pop_window", jo)
        }
    }


    override fun reset() {
        // The parent call clears viewTrack and extraJson. Tracking stays silent until bindTrack is
        // called again.
        super.reset()
        closeListener = null
    }
}
