/*
 * Shows a dialog that asks for an email address, checks its format on the device, and posts it
 * with the current account name to the fill endpoint. The companion keeps one instance, the
 * dismiss listener and the parent track in static fields, so a second show() call while the dialog
 * is visible creates nothing new. show() sets the shared dismiss flow to true and dismiss() sets
 * it back to false. onViewCreated fills the text from the arguments, wires the listeners and
 * attaches tracking. Input edits turn the clear and submit buttons on or off and reset the error
 * colour that validation sets.
 */
package com.torbedor.read.welriria.mine.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ToastUtil
import app.AppLaunchInfo
import app.account.PopupConfig
import app.api.PvApiUrls
import app.ctx.MainProvider
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import res.DRes
import app.theme.ColorRes
import app.theme.StringRes2
import app.track.ParentTrack
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import databinding.PvBindEmailDialogBinding
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.mine.PvInnerLoginBindProvider
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 绑定邮箱弹窗
 */
class PvBindEmailDialogFragment : BaseBottomDialogFragment() {

    /**
     * Set when an invalid address turns the text red. The next edit resets the colour once, not on
     * every keystroke.
     */
    private var showingEmailError = false

    /**
     * Assigned in onCreateView. Any member that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: PvBindEmailDialogBinding

    companion object {
        /**
         * These static fields are shared by every instance, and each successful show() overwrites
         * them.
         */
        private var viewTrack: ParentTrack? = null
        private var dismissListener: (() -> Unit)? = null
        private var instance: PvBindEmailDialogFragment? = null


        private fun isDialogVisible(): Boolean {
            // && binds tighter than ||, so this is "dialog showing" or "added and visible".
            return instance?.dialog?.isShowing == true ||
                    instance?.isAdded == true && instance?.isVisible == true
        }

        fun setDismissListener(listener: (() -> Unit)?) {
            dismissListener = listener
        }

        fun setViewTrack(track: ParentTrack?) {
            viewTrack = track
        }

        fun show(fragmentManager: FragmentManager,viewTrack: ParentTrack?,data: PopupConfig,dismissListener: (() -> Unit)?
        ): Boolean {
            // Returns true for an existing dialog, so callers see success. The listener and track
            // passed in are then dropped, and the old ones stay.
            if (isDialogVisible()) return true
            return runCatching {
                val dialog = PvBindEmailDialogFragment()
                // The statics are set before show() commits, so onViewCreated's
                // setParent(viewTrack) reads the new track.
                setDismissListener(dismissListener)
                setViewTrack(viewTrack)
                dialog.arguments = Bundle().apply {
                    putString("key_param_title", data.title)
                    putString("key_param_content", data.content)
                }
                dialog.show(fragmentManager, "/main/mine_module/bindEmailFragment")
                // onViewCreated assigns instance again, which covers a fragment recreated by the
                // system.
                instance = dialog
                // Paired with the false written in dismiss().
                MainProvider.getInstance()?.getDismissFlow()?.value = true
                true
            }.getOrElse { e ->
                PvLOG.logError(
                    "login_bind",
                    "show: 绑定邮箱弹窗展示失败:${e.message}"
                )
                // Any exception from creating or committing the dialog, such as state loss after
                // onSaveInstanceState, is logged and reported as false.
                false
            }
        }
    }

    private fun isValidEmail(email: String): Boolean {
        // matches() needs the whole string to be an address. validateAndSubmit trims the input
        // before calling this.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun trackEvent(eventName: String, content: String? = "") {
        (viewBinding.root as View).viewTrack?.trackWithFlags(eventName, JSONObject().apply {
            // With the default "" or null, the event is sent without a content key.
            if (!content.isNullOrEmpty()) putIfAbsent("content", content)
        })
    }

    private fun postAdjustGravity() {
        // lineCount is 0 until layout, so the check is posted. For example, text that fits on one
        // line is centred, and text that wraps to two lines is start-aligned.
        viewBinding.content.post {
            val text = viewBinding.content.text.toString()
            if (text.isNotEmpty()) {
                val lineCount = viewBinding.content.lineCount
                viewBinding.content.gravity = if (lineCount <= 1) Gravity.CENTER else Gravity.START
            }
        }
    }

    private fun setupListeners() {
        viewBinding.pvBindDialogClose.setDebounceClickListener {
            trackEvent("click_window", "关闭")
            dismiss()
        }

        viewBinding.pvBindDialogClear.setDebounceClickListener {
            // Clearing fires afterTextChanged, which hides this button and disables submit.
            viewBinding.emailInput.setText("")
            viewBinding.emailInput.requestFocus()
        }

        viewBinding.pvBindDialogBtn.setDebounceClickListener {
            validateAndSubmit()
        }

        viewBinding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val email = s?.toString() ?: ""
                // The raw text is tested here, not the trimmed text. Whitespace alone enables
                // submit, but validateAndSubmit then returns early.
                viewBinding.pvBindDialogClear.visibility = if (email.isNotEmpty()) View.VISIBLE else View.GONE
                viewBinding.pvBindDialogBtn.isEnabled = email.isNotEmpty()
                viewBinding.pvBindDialogBtn.alpha = if (email.isNotEmpty()) 1f else 0.35f

                if (showingEmailError) {
                    showingEmailError = false
                    viewBinding.emailInput.setTextColor(
                        AppLaunchInfo.application.getColor(ColorRes.emailText)
                    )
                }
            }
        })
    }

    private fun initViews() {
        viewBinding.pvBindDialogClear.visibility = View.GONE
        // Mirrors the close icon in right-to-left languages.
        viewBinding.pvBindDialogClose.scaleX = if (LanguageHelper.isRtl()) -1f else 1f

        viewBinding.pvBindDialogBtn.apply {
            // Starts disabled and dimmed to match the empty input. afterTextChanged uses the same
            // 0.35 alpha.
            isEnabled = false
            alpha = 0.35f
        }

        val title = arguments?.getString("key_param_title")
        val content = arguments?.getString("key_param_content")

        // A missing argument leaves the view empty.
        viewBinding.title.text = title
        viewBinding.content.text = content

        postAdjustGravity()
    }

    private fun validateAndSubmit() {
        val email = viewBinding.emailInput.text.toString().trim()
        if (email.isEmpty()) return

        // Tracked before validation, so invalid attempts are counted as well.
        trackEvent("click_window", "绑定")

        if (!isValidEmail(email)) {
            // The error colour comes from DRes, while the reset in afterTextChanged uses
            // ColorRes.emailText.
            viewBinding.emailInput.setTextColor(AppLaunchInfo.application.getColor(DRes.emailErrorText))
            showingEmailError = true
            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.emailInvalid))
            return
        }

        submitEmail(email)
    }

    private fun submitEmail(email: String) {
        // If the dialog is not showing, nothing is sent and no toast appears.
        if (dialog?.isShowing == true) {
            // Dismisses any earlier progress dialog first, so repeated taps do not stack them.
            progressDialog?.dismiss()
            progressDialog = PvOverseaProgressDialog()
            progressDialog?.show(childFragmentManager, "")
            lifecycleScope.launch {
                // Every exception maps to -1. That includes network errors, a status of 400 or
                // more, a null body, a parse failure or a throw from requireAccount. The UI only
                // tells 0 apart from everything else.
                val code = withContext(Dispatchers.IO) {
                    try {
                        val fillUrl = PvApiUrls.emailFillUrl
                        val response = getFetcher().fetch {
                            setUrl(fillUrl)
                            setMethod(Method.POST)
                            setPostBody(
                                mutableMapOf(
                                    "email" to email,
                                    "usr" to requireAccount().name,
                                )
                            )
                        }
                        val body = withContext(Dispatchers.IO) {
                            // Codes below 400, redirects included, go on to body parsing.
                            if (response.code >= 400) {
                                throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                            }
                            response.body.string
                                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                        }
                        // This is the code from the response body, not the HTTP status.
                        ParsedResponse<String>(body, String::class.java).apply { this.response = response }.code
                    } catch (e: Exception) {
                        -1
                    }
                }
                // lifecycleScope cancels this block if the fragment is destroyed first, so neither
                // toast appears then.
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    // The status is recorded before the success toast and the dismiss.
                    if (code == 0) {
                        PvInnerLoginBindProvider.updateStatus(1)
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.bindSuccess))
                        dismiss()
                    } else {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.bindFailed))
                    }
                }
            }
        }
    }

    override fun dismiss() {
        // Cleared before super.dismiss(), so the flow resets even if the dismiss throws.
        MainProvider.getInstance()?.getDismissFlow()?.value = false
        // If super.dismiss() throws, runCatching swallows it and the listener is not invoked.
        runCatching { super.dismiss()
            dismissListener?.invoke() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = PvBindEmailDialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Clears the companion references so they do not outlive this fragment. They are kept across a
     * configuration change so the recreated dialog still uses them.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations == true) return
        viewTrack = null
        dismissListener = null
        instance = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window resizes for the keyboard, and the keyboard starts hidden.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taking over instance here makes a recreated fragment the one that isDialogVisible
        // checks.
        instance = this
        initViews()
        setupListeners()
        // The window_name attribute is added only if absent. The tracker's parent is the track
        // stored by show().
        ViewTrackBase(viewBinding.root, action = { _, _, attr ->
            attr?.putIfAbsent("window_name", "绑定邮箱")
            false
        }).setParent(viewTrack)
        // Runs after the tracker is built on the root view, which trackEvent reads through
        // viewTrack.
        trackEvent("pop_window")
    }
}
