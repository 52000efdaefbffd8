/*
 * Hosts the social sign-in screen, offering Facebook and Google buttons that start a login through
 * the view model and reporting each outcome through its login state. onCreate builds the view,
 * wires the click handlers and decides whether the Facebook button is visible. It then draws the
 * account tags from view-model data and subscribes to login state changes. A single static
 * callback, held in the companion and set either by register or by an intent extra, is notified on
 * success and cleared when any instance is destroyed.
 */
package com.torbedor.read.welriria.mine.ui.activity.login

import databinding.PvLoginBinding
import loginres.DrawableRes2
import app.theme.ColorRes
import app.theme.StringRes2
import app.density.ViewUtils
import app.unlock.stat.LocalizedStrings
import app.AppLaunchInfo
import app.MainThreadHandler
import app.ToastUtil
import app.config2.AppSettingsProvider
import app.account.LoginSource
import account.LoginBindProvider
import account.MineProviderAccess
import auth.PlatformAuthenticator
import auth.login.model.LoginEventParams
import app.track.TrackInfo
import app.track.trackWithFlags
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.mine.api.provider.PvProviderLoginCallback
import com.torbedor.read.welriria.mine.authlogin.PvAccountRepo
import com.torbedor.read.welriria.mine.authlogin.auth.facebook.PvFacebookAuthAgent
import com.torbedor.read.welriria.mine.authlogin.auth.google.PvGoogleAuthAgent
import com.torbedor.read.welriria.mine.base.PvMineVMBaseActivity
import com.torbedor.read.welriria.router.annotation.Route
import org.json.JSONObject

@Route(path = "/main/mine_module/page_login")
class PvLoginActivity : PvMineVMBaseActivity<PvLoginViewModel, PvAccountRepo>(), TrackInfo {

    companion object {
        /**
         * Static slot shared by every instance of this screen, so the latest register call or
         * intent extra wins. onDestroy resets it to null.
         */
        private var loginCallback: PvProviderLoginCallback? = null

        fun register(callback: PvProviderLoginCallback?) {
            loginCallback = callback
        }
    }

    private lateinit var binding: PvLoginBinding

    private val positionLazy by lazy { resolvePosition() }

    /**
     * Styles the label as a highlighted tag with a leading icon, 2dp of icon padding and the given
     * text, then makes it visible.
     */
    private fun showTag(view: TextView, tips: String) {
        view.apply {
            setBackgroundResource(DrawableRes2.mine_tag_bg)
            setTextColor(AppLaunchInfo.getApplication().getColor(ColorRes.mine_tag))
            text = tips
            setCompoundDrawablesWithIntrinsicBounds(
                AppLaunchInfo.getApplication().getDrawable(DrawableRes2.mine_tag_icon),
                null,
                null,
                null
            )
            compoundDrawablePadding = ViewUtils.dpFloatToPx(2).toInt()
            visibility = View.VISIBLE
        }
    }

    /**
     * Styles the label with the plain background, white text and a fixed localized text, with no
     * icon.
     */
    private fun showPlainTag(view: TextView) {
        view.apply {
            setBackgroundResource(DrawableRes2.mine_tag_plain_bg)
            setTextColor(AppLaunchInfo.getApplication().getColor(ColorRes.mine_white))
            text = LocalizedStrings.getString2(StringRes2.mine_login_plain_tag)
            visibility = View.VISIBLE
        }
    }

    /**
     * Must run after onCreate has set the Facebook button's visibility, because both branches
     * check it before touching the Facebook tag. A positive account id, such as 3, becomes the
     * text "+3" (or "3+") on the Facebook tag. An id of zero or less falls back to the user name,
     * and only the exact values "google" or "facebook" show a plain tag.
     */
    private fun updateLoginTags() {
        val accountId = mViewModel.getAccountId()
        if (accountId > 0) {
            if (binding.pvLoginBtnFacebook.visibility == View.VISIBLE) {
                // right-to-left layouts put the plus sign after the count
                showTag(binding.pvLoginTagFacebook, "${if (LanguageHelper.isRtl()) "$accountId+" else "+$accountId"}")
            }
        } else {
            val tag = mViewModel.getUserName()
            if (tag == "google") {
                showPlainTag(binding.pvLoginTagGoogle)
            } else if (tag == "facebook") {
                if (binding.pvLoginBtnFacebook.visibility == View.VISIBLE) {
                    showPlainTag(binding.pvLoginTagFacebook)
                }
            }
        }
    }

    /**
     * Every login attempt carries the cached screen position in its event parameters, so both
     * buttons report the same position.
     */
    private fun loginWith(auth: PlatformAuthenticator) {
        mViewModel.loginByAgent(
            this@PvLoginActivity,
            auth,
            LoginEventParams(getPosition())
        )
    }

    override fun getViewModelClass(): Class<PvLoginViewModel> {
        return PvLoginViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before super.onCreate and before setContentView is
        // called.
        supportRequestWindowFeature(1)
        super.onCreate(savedInstanceState)
        binding = PvLoginBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        ImmersionBar.with(this@PvLoginActivity)
            .navigationBarColorInt(-16777216)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .titleBarMarginTop(binding.pvLoginBackIv)
            .init()
        binding.pvLoginBackIv.setDebounceClickListener {
            finish()
        }
        binding.pvLoginBtnFacebook.setDebounceClickListener {
            // The tracking payload records the platform and the button's current text, read from
            // the clicked view.
            val arg = JSONObject()
            arg.put("position", "登录平台")
            arg.put("login_platform_account_type", "facebook")
            arg.put("content", (it as TextView).text)
            this@PvLoginActivity.trackWithFlags("click_login_content", arg)
            loginWith(PvFacebookAuthAgent)
        }
        // Hidden by default, so a missing settings provider or init config leaves Facebook login
        // unavailable. When the config is present, its fbLoginSwitch alone decides visibility.
        binding.pvLoginBtnFacebook.visibility = View.GONE
        AppSettingsProvider.getInstance()?.appInitConfig?.let {
            binding.pvLoginBtnFacebook.visibility = if (!it.fbLoginSwitch) View.GONE else View.VISIBLE
        }
        binding.pvLoginBtnGoogle.setDebounceClickListener {
            val arg = JSONObject()
            arg.put("position", "登录平台")
            arg.put("login_platform_account_type", "google")
            arg.put("content", (it as TextView).text)
            this@PvLoginActivity.trackWithFlags("click_login_content", arg)
            loginWith(PvGoogleAuthAgent)
        }
        updateLoginTags()
        observeViewModel()
    }

    override fun getDisplayType(): String {
        return "登录页"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared callback even if another instance registered it later.
        loginCallback = null
    }

    override fun getDisplayName(): String {
        return "login"
    }

    /**
     * Tracks a page entry on each resume, so returning to the screen counts again.
     */
    override fun onResume() {
        super.onResume()
        this@PvLoginActivity.trackWithFlags("enter_login_page", JSONObject())
    }

    fun getPosition(): String {
        return positionLazy
    }

    /**
     * Resolved once through positionLazy. A missing extra or a value that is not a String yields
     * an empty string.
     */
    private fun resolvePosition(): String {
        intent.extras?.let {
            if (it.containsKey("position")) {
                val position = it.get("position")
                if (position is String) {
                    return position
                }
            }
        }
        return ""
    }

    private fun observeViewModel() {
        // An intent extra that is a PvProviderLoginCallback replaces any callback set earlier
        // through register.
        intent?.getSerializableExtra("loginCallback_key")?.let {
            if (it is PvProviderLoginCallback) {
                loginCallback = it
            }
        }

        mViewModel.getLoginState().observe(this, object : Observer<PvLoginState?> {
            override fun onChanged(value: PvLoginState?) {
                when (value) {
                    // Any existing dialog is dismissed before a new one is stored and shown, so
                    // only one progress dialog is tracked. A finishing activity gets no dialog.
                    PvLoginState.LOADING -> {
                        if (isFinishing) {
                            return
                        }
                        getProgressDialog()?.dismiss()
                        setProgressDialog(PvOverseaProgressDialog())
                        getProgressDialog()?.show(supportFragmentManager, "")
                    }
                    PvLoginState.SUCCESS -> {
                        // All success handling waits 300 ms on the main thread before it dismisses
                        // the dialog.
                        MainThreadHandler.postDelayed(300L) {
                            getProgressDialog()?.dismiss()
                            setProgressDialog(null)
                            MainThreadHandler.post {
                                showSuccessToast()
                            }
                            // Exceptions thrown by the callback are printed and swallowed, so the
                            // bind dialog and finish still run.
                            try {
                                loginCallback?.onLoginResult(null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // takeIf keeps the provider only when showLoginBindDialog returns
                            // true, and the dialog then receives finish as its closing action. A
                            // null provider or a false result finishes the screen at once.
                            LoginBindProvider.provider
                                ?.takeIf {
                                    it.showLoginBindDialog(
                                        supportFragmentManager,
                                        LoginSource.LoginActBindEmailSource,
                                        getViewTrack()
                                    ) { finish() }
                                }
                                ?: run { finish() }
                        }
                    }
                    // Failure and the VIP binding case both clear the dialog first and post their
                    // follow-up UI to the main thread.
                    PvLoginState.FAILURE -> {
                        getProgressDialog()?.dismiss()
                        setProgressDialog(null)
                        MainThreadHandler.post {
                            showFailureToast()
                        }
                    }
                    PvLoginState.VIP_ACCOUNT_BIND_NOT_ALLOW -> {
                        getProgressDialog()?.dismiss()
                        setProgressDialog(null)
                        MainThreadHandler.post {
                            showVipBindDialog()
                        }
                    }

                    else -> Unit
                }
            }
        })
    }

    private fun showSuccessToast() {
        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.mine_login_success_toast))
    }

    private fun showFailureToast() {
        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.mine_login_failed_toast))
    }

    private fun showVipBindDialog() {
        // The binding error dialog is shown on this activity's fragment manager.
        MineProviderAccess.getMineProvider()
            .showBindingErrorDialog(this.supportFragmentManager)
    }

}
