/*
 * Shows a bottom-sheet login dialog with Facebook and Google buttons, and reacts to the login view
 * model's state with a progress dialog, toasts, an error dialog or closing itself. The companion's
 * show() uses static fields to block duplicate display and to hold the dismiss listener and parent
 * track. It passes the title, content and allowClose to the new fragment as arguments, which
 * onViewCreated reads. dismiss() and onDestroy reset the shared static state, but onDestroy keeps
 * it during a configuration change.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import auth.PlatformAuthenticator
import auth.login.model.LoginEventParams
import account.MineProviderAccess
import app.MainThreadHandler
import app.ToastUtil
import app.account.PopupConfig
import app.theme.StringRes
import app.unlock.stat.LocalizedStrings
import app.track.ParentTrack
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.databinding.PvLoginDialogBinding
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.mine.PvInnerLoginBindProvider
import com.torbedor.read.welriria.mine.authlogin.auth.facebook.PvFacebookAuthAgent
import com.torbedor.read.welriria.mine.authlogin.auth.google.PvGoogleAuthAgent
import com.torbedor.read.welriria.mine.ui.activity.login.PvLoginState
import com.torbedor.read.welriria.mine.ui.activity.login.PvLoginViewModel
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import org.json.JSONObject
import app.ctx.MainProvider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 登录弹窗（BottomDialog风格）
 * - 点击 Facebook 登录
 * - 点击 Google 登录
 * - 登录成功之后关闭弹窗
 * - 登录失败时提示失败
 */
@Module("mine_module")
@Route(path = "/main/mine_module/loginFragment")
class PvLoginDialogFragment : BaseBottomDialogFragment() {

    private lateinit var binding: PvLoginDialogBinding
    private val loginViewModel: PvLoginViewModel by viewModels()

    /**
     * Set in onViewCreated from allowClose, then added as window_name to tracked params by the
     * ViewTrackBase callback.
     */
    private var windowName: String = ""   // 埋点上报用的弹窗名称
    /**
     * When false, the close button is hidden, the content line limit is lifted and a different
     * event label goes to the login call.
     */
    private var allowClose: Boolean = true

    companion object {
        /**
         * Set right after fragment.show() is requested, so a second call that comes before the
         * dialog window appears still sees it as showing; cleared in dismiss() and onDestroy.
         */
        private val showing: AtomicBoolean = AtomicBoolean(false)
        /**
         * Set in show() and again in onViewCreated, so a fragment recreated by the system is
         * tracked as well; cleared in onDestroy.
         */
        private var instance: PvLoginDialogFragment?= null
        private var dismissListener: (()-> Unit)? = null
        private var allowShow: Boolean = true
        private var viewTrack: ParentTrack? = null
        private const val ROUTER_LOGIN_BIND = "/main/mine_module/loginFragment"

        /**
         * 是否允许弹出
         */
        fun isAllowShow(): Boolean {
            return allowShow
        }

        /**
         * 是否正在显示
         */
        fun isDialogShowing(): Boolean {
            // && binds tighter than ||, so this is windowShowing || (added && visible) || flag;
            // any one of them counts as showing.
            return instance?.dialog?.isShowing == true
                    || instance?.isAdded == true && instance?.isVisible == true
                            || showing.get()
        }

        /**
         * 设置可否弹出
         */
        fun setAllowShow(allow: Boolean) {
            PvLoginDialogFragment.allowShow = allow
        }

        fun setDismissListener(onDismiss: (() -> Unit)?) {
            dismissListener = onDismiss
        }

        fun setViewTrack(track: ParentTrack?) {
            viewTrack = track
        }

        /**
         * 显示登录页面，若已经显示，则不再显示。外部可以利用这个避免快速双击导致弹出多个窗体
         */
        fun show(
            fragmentManager: FragmentManager,
            viewTrack: ParentTrack? = null,
            data: PopupConfig,
            allowClose: Boolean = true,
            dismissListener: (() -> Unit)? = null
        ): Boolean {
            // An already-showing dialog also returns true, and its listener and track are not
            // replaced.
            if (isDialogShowing()) return true
            return runCatching {
                val fragment = PvLoginDialogFragment()
                // These static values overwrite whatever an earlier show() call left.
                setDismissListener(dismissListener)
                setViewTrack(viewTrack)
                fragment.arguments = Bundle().apply {
                    putString("key_param_title", data.title)
                    putString("key_param_content", data.content)
                    putBoolean("key_allow_close", allowClose)
                }
                // If this throws, the lines after it are skipped, so the flag, allowShow and
                // instance stay unchanged and getOrElse returns false.
                fragment.show(fragmentManager, ROUTER_LOGIN_BIND)
                showing.set(true)
                // allowShow receives the allowClose value passed to this call.
                setAllowShow(allowClose)
                instance = fragment

                //更新一下PvAccountService 的显示值
                MainProvider.getInstance()?.getDismissFlow()?.value = true

                true
            }.getOrElse { throwable ->
                PvLOG.logError("login_bind", "show: 登录弹窗显示失败：${throwable.message}")
                false
            }
        }
    }

    private fun loginWithAgent(authAgent: PlatformAuthenticator) {
        // 确保 activity 不为空且未结束
        val currentActivity = this.activity ?: return
        if (currentActivity.isFinishing) return

        // Any other agent type gives an empty label, which trackEvent leaves out of the payload.
        trackEvent("click_window", if(authAgent is PvGoogleAuthAgent) "Google" else if (authAgent is PvFacebookAuthAgent)"Facebook" else "")
        loginViewModel.loginByAgent(currentActivity, authAgent, LoginEventParams(
            if (allowClose)"登录引导弹窗" else "账户冻结登录弹窗"))
    }

    override fun dismiss() {
        // Reverses the true written to the same flow in show().
        MainProvider.getInstance()?.getDismissFlow()?.value = false
        showing.set(false)
        try {
            // If any of these three steps throws, the exception is logged and the steps after it
            // are skipped.
            PvInnerLoginBindProvider.markExposed()
            super.dismiss()
            dismissListener?.invoke()
        }catch (e: Exception){
            PvLOG.logErrorWithThrowable("PvAccountProvider", "dismiss: ", e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PvLoginDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // This drops the companion's references to this fragment and its callbacks once it is
        // destroyed. They are kept across a configuration change so the recreated dialog uses them.
        if (activity?.isChangingConfigurations == true) return
        // Runs only on a real destroy, because the configuration-change case returned above.
        dismissListener = null
        viewTrack = null
        instance = null
        showing.set(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated fragment re-registers itself, since show() stored the earlier instance.
        instance = this

        // 点击关闭
        binding.pvLoginDialogClose.setDebounceClickListener {
            trackEvent("click_window", "关闭")
            dismiss()
        }

        // 点击 Facebook 登录
        binding.pvLoginDialogBtnFacebook.setDebounceClickListener {
            loginWithAgent(PvFacebookAuthAgent)
        }

        // 点击 Google 登录
        binding.pvLoginDialogBtnGoogle.setDebounceClickListener {
            loginWithAgent(PvGoogleAuthAgent)
        }

        // 设置badge
        val badgeNum = loginViewModel.getAccountId()
        // For example, a value of 5 shows "+5" in left-to-right languages and "5+" in
        // right-to-left ones; zero or negative hides the badge.
        if (badgeNum > 0) {
            // RTL 语言下 "+" 放在数字之后
            binding.pvLoginDialogBadge.text = if (LanguageHelper.isRtl()) "${badgeNum}+" else "+${badgeNum}"
            binding.pvLoginDialogBadge.visibility = View.VISIBLE
        } else {
            binding.pvLoginDialogBadge.visibility = View.GONE
        }

        // The true default applies only when arguments is null; a bundle without the key gives
        // false.
        allowClose = arguments?.getBoolean("key_allow_close") ?: true
        binding.pvLoginDialogTitle.text = arguments?.getString("key_param_title")
        // A closable dialog cuts the content at 3 lines; the frozen-account variant shows all of
        // it.
        binding.pvLoginDialogContent.maxLines = if (allowClose) 3 else Int.MAX_VALUE

        binding.pvLoginDialogContent.text = arguments?.getString("key_param_content")

        binding.pvLoginDialogClose.visibility = if (allowClose) View.VISIBLE else View.GONE

        windowName = if (allowClose) "引导登录" else "账户冻结"

        // 布局完成后根据行数调整对齐方式
        binding.pvLoginDialogContent.post {
            // Posted so it runs after layout, when lineCount reflects the wrapped text.
            adjustContentGravity()
        }

        // Uses the fragment itself as lifecycle owner, so updates stop once it is destroyed.
        loginViewModel.getLoginState().observe(this) { loginState ->
            when(loginState) {
                PvLoginState.LOADING -> {
                    // Any earlier progress dialog is dismissed first, so only one is open at a
                    // time.
                    if (dialog?.isShowing != true) return@observe
                    progressDialog?.dismiss()
                    progressDialog = PvOverseaProgressDialog()
                    progressDialog?.show(childFragmentManager, "") // 使用当前 fragment 的 childFragmentManager

                }
                PvLoginState.SUCCESS -> {
                    // After a 300 ms delay, it closes the progress dialog, posts the success toast
                    // and closes this dialog.
                    MainThreadHandler.postDelayed(300) {
                        progressDialog?.dismiss()
                        progressDialog = null
                        // Toast 在 UI 线程上显示
                        MainThreadHandler.post {
                            ToastUtil.showText(LocalizedStrings.getString(StringRes.bindSuccess))
                        }
                        // 登录成功后，关闭登录弹窗
                        dismiss()
                    }
                }
                // On failure the login dialog stays open so the user can retry.
                PvLoginState.FAILURE -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                    // Toast 在 UI 线程上显示
                    MainThreadHandler.post  {
                        ToastUtil.showText(LocalizedStrings.getString(StringRes.bindFailure))
                    }
                }
                PvLoginState.VIP_ACCOUNT_BIND_NOT_ALLOW -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                    // 在 UI 线程上显示绑定错误弹窗
                    MainThreadHandler.post  {
                        // The error dialog is attached to this fragment's child manager.
                        MineProviderAccess.getMineProvider().showBindingErrorDialog(childFragmentManager)
                    }
                }
                else -> {
                }
            }

        }

        // 窗口埋点追踪，附带弹窗名称
        ViewTrackBase(binding.root) { _, _, paramValue ->
            paramValue?.putIfAbsent("window_name", windowName)
            false
        }.apply {
            // viewTrack here is the companion's static field set by show(), and it may be null.
            setParent(viewTrack)
        }

        // Sent on every view creation, including after recreation.
        trackEvent("pop_window")

    }

    /**
     * 上报埋点
     */
    private fun trackEvent(eventName: String, content: String = "") {
        (binding.root as View).viewTrack?.trackWithFlags(eventName, JSONObject().apply {
            // An empty content string adds no "content" key.
            if (content.isNotEmpty()) {
                putIfAbsent("content", content)
            }
        })
    }

    /**
     * 判断文本布局是否居中
     * * 布局策略：
     * * 1. 文本无换行（单行）：居中；
     * * 2. 文本有换行（多行）：走 start → 文本从左对齐，符合多行文本排版习惯。
     */
    private fun adjustContentGravity(){
        val contentText = binding.pvLoginDialogContent.text.toString()
        // Empty text leaves the gravity from the layout unchanged.
        if (contentText.isNotEmpty()) {
            // A line count of 0 or 1 centres the text; two or more lines align it to the start.
            val gravityValue = if (binding.pvLoginDialogContent.lineCount <=1)  {
                Gravity.CENTER
            }else{
                Gravity.START
            }
            binding.pvLoginDialogContent.gravity = gravityValue
        }
    }
}
