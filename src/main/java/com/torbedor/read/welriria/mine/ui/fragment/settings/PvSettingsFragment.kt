/*
 * Drives a settings screen with rows for notification permission, auto-lock, cache clearing,
 * account deletion, a developer entry, logout and a VIP entry. onCreate styles the system bars,
 * onCreateView inflates the binding, onViewCreated wires every row, and onResume re-reads switch
 * states from the permission manager and the "autolock" preference. Most row clicks pass through
 * BlockRunner.runUnlessBlocked before acting. A scene tag is stored in PendingScene before a
 * notification request, and is later either consumed into a granted-task report or cleared,
 * depending on the outcome.
 */
package com.torbedor.read.welriria.mine.ui.fragment.settings

import databinding.FragmentSettingsBinding

import app.theme.ColorRes
import composeui.StringRes

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.lifecycle.lifecycleScope

import account.MineCfgProviderAccess
import account.MineProvider
import app.AppLaunchInfo
import app.DimensionUtil
import app.InstallSourceUtil
import app.ToastUtil
import app.util.CacheCleaner
import app.cache.key.BlockRunner
import app.callback.Callback
import app.callback.ConfirmDialog
import app.ctx.NotifyProvider
import app.ctx.PendingScene
import app.density.setGone
import app.density.setVisible
import app.grade.model.CommonPrefs
import app.service.FeedProviderLocator
import app.track.TrackInfo
import app.unlock.stat.LocalizedStrings
import permission.PermissionManager
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.account.api.isLogin
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvEvaActivity
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.mine.authlogin.auth.facebook.PvFacebookAuthAgent
import com.torbedor.read.welriria.mine.authlogin.auth.google.PvGoogleAuthAgent
import com.torbedor.read.welriria.mine.ui.compose.PvDeleteAccountComposeActivity
import developer.Developer
import push2.PushProvider

import com.hjq.permissions.OnPermissionCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Supplies "setting" and its display type to TrackInfo for tracking. Shows or hides
 * account-dependent rows from requireAccount().isLogin.
 */
class PvSettingsFragment : PvFragmentBase(), TrackInfo {

    /**
     * Assigned in onCreateView. onResume, click handlers and coroutines all read it, so any access
     * before inflation throws.
     */
    private lateinit var viewBind: FragmentSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the layout out of full screen but makes the status bar transparent, with light
        // status text over a black navigation bar.
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        viewBind = FragmentSettingsBinding.inflate(layoutInflater)
        // Because the status bar is transparent, the root's top padding is set to the status bar
        // height so rows start below it; the other paddings are kept.
        viewBind.root.setPadding(viewBind.root.paddingLeft,
            DimensionUtil.getStatusBarHeight(),
            viewBind.root.paddingRight,
            viewBind.root.paddingBottom)

        return viewBind.root

    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume so the delete row follows the current login state.
        updateDeleteAccountVisibility()

        // authSwitch has no change listener and only mirrors the real permission state; a missing
        // PermissionManager shows it as off.
        viewBind.authSwitch.isChecked =
            PermissionManager.get()?.isNotificationEnabled(requireActivity()) ?: false


        // Setting isChecked here fires onAutoLockChanged, which writes the same value back to
        // "autolock" (default true).
        viewBind.autoLockSwitch.isChecked = CommonPrefs.getBooleanPref("autolock", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBind.titleBar.apply {
            setTitle(
                LocalizedStrings.getString(StringRes.settings_title),
                resources.getColor(ColorRes.title_text,null), 16f
            )
            setOnBackClickListener { goBack() }
        }

        viewBind.authRow.setOnClickListener { onAuthSwitchClick(it) }
        // Runs before the listener is attached, so it does not write the preference.
        if (!CommonPrefs.getBooleanPref("autolock", true)) viewBind.autoLockSwitch.isChecked = false
        viewBind.autoLockSwitch.setOnCheckedChangeListener { button, isChecked ->
            onAutoLockChanged(button, isChecked)
        }
        viewBind.autoLockRow.setOnClickListener { onAutoLockRowClick(it) }

        // Leaves the size text unchanged when no context is attached.
        context?.let { viewBind.cacheSizeText.text = CacheCleaner.getCacheSizeText(it) }
        viewBind.clearCacheRow.setOnClickListener { onClearCacheClick(it) }
        viewBind.pvItemDeleteAccount.setOnClickListener { onDeleteAccountClick(it) }
        updateDeleteAccountVisibility()
        // The developer row is visible only when InstallSourceUtil.sourceResolved is true.
        viewBind.developerRow.visibility =
            if (InstallSourceUtil.sourceResolved) View.VISIBLE else View.GONE
        viewBind.developerRow.setOnClickListener { onDeveloperClick(viewBind.developerRow, it) }
        viewBind.logoutRow.visibility =
            if (!requireAccount().isLogin) View.GONE else View.VISIBLE
        viewBind.logoutRow.setOnClickListener { onLogoutClick(it) }

        // Show the VIP entry only while the provider's flow reports it enabled.
        lifecycleScope.launchWhenResumed {
            MineCfgProviderAccess.getMineCfgProviderOrNull()?.observeLoginEnabled()?.collectLatest { enabled ->
                viewBind.vipEntry.visibility = if (enabled) View.VISIBLE else View.GONE
            }
        }
    }

    private fun onClearCacheClick(view: View) {
        BlockRunner.runUnlessBlocked {
            clearCache()
            // clearCache only launches a coroutine, so this reset runs before the IO deletion
            // finishes.
            FeedProviderLocator.getFeedProviderOrNull()?.reset()
        }
    }
    private fun clearCache() {
        val context = context ?: return
        // An empty cache returns early, so there is no toast and the text is left as is.
        if (CacheCleaner.getCacheSize(context) == 0L) return
        // Deletion runs on IO; the label and toast are then updated on Main, in that order.
        lifecycleScope.launch {
            launch {
                withContext(Dispatchers.IO) {
                    CacheCleaner.clearCache(context)
                }
                withContext(Dispatchers.Main) {
                    // Writes a fixed "0B" rather than measuring the cache again.
                    viewBind.cacheSizeText.text = "0B"
                    ToastUtil.showString(LocalizedStrings.getString(StringRes.clear_cache_success))
                }
            }
        }
    }

    private fun onDeleteAccountClick(view: View) {
        BlockRunner.runUnlessBlocked { openDeleteAccount() }
    }

    private fun openDeleteAccount() {
        activity?.let { host ->
            host.startActivity(Intent(host, PvDeleteAccountComposeActivity::class.java))
        }
    }

    private fun onDeveloperClick(row: View, clicked: View) {
        Developer.create().openDeveloper(row.context)
    }

    private fun onLogoutClick(view: View) {
        BlockRunner.runUnlessBlocked { showLogoutDialog() }
    }

    private fun onAuthSwitchClick(view: View) {
        BlockRunner.runUnlessBlocked { toggleAuthLogin() }
    }

    /**
     * If notifications are already enabled, this only disables them. Otherwise it stores the scene
     * tag and asks for enabling through one of two paths.
     */
    private fun toggleAuthLogin() {
        val provider = NotifyProvider.obtain()
        if (PermissionManager.get()?.isNotificationEnabled(requireContext()) == true) {
            PermissionManager.get()?.disableNotifications()
            return
        }
        PendingScene.setScene("我的页设置开关")
        // A provider that reports isPlayed hides the card and opens the system notification page,
        // with the result sent to onAuthResult. This only happens when the host is a
        // PvEvaActivity.
        if (provider != null && provider.isPlayed()) {
            MineCfgProviderAccess.getMineCfgProviderOrNull()?.setCardVisible(false)
            (requireActivity() as? PvEvaActivity)?.launchSettings(notificationSettingsIntent()) { isOpen, isPlay ->
                onAuthResult(provider, isOpen, isPlay)
            }
        } else {
            // Otherwise the runtime permission request is made, and its result goes to
            // NotificationPermissionCallback.
            PermissionManager.get()?.requestNotificationPermission(NotificationPermissionCallback(provider))
        }
    }

    private fun onAutoLockChanged(button: CompoundButton, isChecked: Boolean) {
        CommonPrefs.putBooleanPref("autolock", isChecked)
    }

    private fun onAutoLockRowClick(view: View) {
        BlockRunner.runUnlessBlocked { toggleAutoLockSwitch() }
    }

    /**
     * Flipping the switch fires its listener, so the new value is persisted by onAutoLockChanged.
     */
    private fun toggleAutoLockSwitch() {
        viewBind.autoLockSwitch.isChecked = !viewBind.autoLockSwitch.isChecked
    }

    /**
     * On API 26 and above this targets the app's own notification settings. Below that it returns
     * an Intent with no action.
     */
    private fun notificationSettingsIntent(): Intent {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        }
        return intent
    }

    private fun onAuthResult(
        provider: NotifyProvider?,
        isOpen: Boolean,
        isPlay: Boolean
    ) {
        // An open result consumes the stored scene tag into the report; any other result discards
        // it.
        if (isOpen) {
            provider?.reportGrantedTaskEvent(PendingScene.consumeScene("我的页设置开关"))
        } else {
            PendingScene.clearScene()
        }
    }

    /**
     * Routes to the main screen's mine tab using the application context.
     */
    private fun openMineTab() {
        PvIMainTabProvider.getProvider()?.jumpToMainTab(
            AppLaunchInfo.getContext(),
            PvIMainTabProvider.PvTab.MainMine.index
        )
    }

    /**
     * The callback's onStart only dismisses the dialog, while onStop performs the whole logout.
     * Touches outside the dialog do not close it.
     */
    private fun showLogoutDialog() {
        val dialog = ConfirmDialog(requireContext())
        dialog.setMessage(LocalizedStrings.getString(StringRes.logout_confirm))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCallback(object : Callback {
            override fun onStart() {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            override fun onStop() {
                // The page source picks the third-party sign-out: "facebook" runs on the calling
                // thread, and "google" runs on an IO coroutine that is not awaited. Any other
                // value skips this step.
                when (MineProvider.provider?.getPageSource()) {
                    "facebook" -> {
                        PvFacebookAuthAgent.logout()
                    }
                    "google" -> {
                        lifecycleScope.launch(Dispatchers.IO) {
                            PvGoogleAuthAgent.logout(AppLaunchInfo.getContext())
                        }
                    }
                }
                // The local account is reset for every source.
                requireAccount().resetAccount(false)
                ToastUtil.showString(LocalizedStrings.getString(StringRes.logout_success))
                // The tab jump and hiding the logout row happen only if the dialog is still
                // showing.
                if (dialog.isShowing) {
                    dialog.dismiss()
                    openMineTab()
                    viewBind.logoutRow.visibility = View.GONE
                }
            }
        })
        dialog.show()
    }

    override fun getDisplayName(): String? = "setting"

    override fun getDisplayType(): String? = "设置页"

    /**
     * Static nested class, so it holds no fragment reference; the provider may be null.
     */
    class NotificationPermissionCallback(private val notifyProvider: NotifyProvider?) :
        OnPermissionCallback {
        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
            // A denial drops the stored scene tag so it cannot be reported later.
            super.onDenied(permissions, doNotAskAgain)
            PendingScene.clearScene()
        }

        override fun onGranted(permissions: List<String?>, allGranted: Boolean) {
            // Only a full grant uploads the permission state, hides the card and reports the
            // consumed scene; a partial grant clears the tag.
            if (allGranted) {
                PushProvider.getInstance()?.uploadOpenNotificationPermission(true)
                MineCfgProviderAccess.getMineCfgProviderOrNull()?.setCardVisible(false)
                notifyProvider?.reportGrantedTaskEvent(
                    PendingScene.consumeScene("我的页设置开关")
                )
            } else {
                PendingScene.clearScene()
            }
        }

    }

    /**
     * Shown when logged in and gone otherwise; called on both view creation and every resume.
     */
    private fun updateDeleteAccountVisibility() {
        if (requireAccount().isLogin) {
            viewBind.pvItemDeleteAccount.setVisible()
        } else {
            viewBind.pvItemDeleteAccount.setGone()
        }
    }

    companion object

    /**
     * Closes the screen through the host activity's back handling; does nothing when detached.
     */
    private fun goBack() {
        activity?.onBackPressed()
    }
}
