/*
 * Shows a full-screen, non-cancelable offer dialog for one priced gear passed in its arguments,
 * with a countdown, a struck-through original price, a savings line and a purchase button. On
 * first creation, setup reads the gear, records the show and expiry times, collects the view
 * model's product flow and binds the prices; onStart then plays the entry animation and onResume
 * starts the countdown. The purchase button hands the gear to the view model, whose loading and
 * result states drive a progress dialog, toasts, the caller's pay callback and closing. Every
 * close path goes through the overridden dismiss methods, which refuse while paying or animating
 * and otherwise play the exit animation first.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import account.MineProvider
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvReturnUsrPayData
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvRetentionViewModel
import pay.retention.ReturnUserPayConfig
import databinding.PvDialogBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.libbase.checkNetworkAvailable
import operation.tab.OperationManager
import org.json.JSONObject
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import app.incentive.PayProviderRouter
import app.grade.model.CommonPrefs
import app.grade.model.UserBehaviorPrefs
import app.pricing.PriceParser
import app.theme.ColorRes
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import track.ViewTracker
import app.track.viewTrack
import app.track.putIfAbsent
import track.trackViewTrack
import app.MainThreadHandler
import app.ToastUtil
import app.density.setGone
import app.density.setVisible

class PvReturningUsrDialog : DialogFragment() {

    /**
     * Assigned in onCreateView; any access before that throws, so view work belongs in
     * onViewCreated or later.
     */
    private lateinit var viewBinding: PvDialogBinding
    /**
     * Holds the loading flag and payment service; the loading flag gates both dismiss overrides.
     */
    private val viewModelLazy: PvRetentionViewModel by viewModels()
    /**
     * Read from arguments in onViewCreated; when null, prices, countdown, purchase and the pay
     * callback all do nothing.
     */
    private var payData: PvReturnUsrPayData? = null
    private var progressDialog: PvOverseaProgressDialog? = null
    /**
     * Set only by show before the dialog is attached; it is invoked only when the gear is
     * non-null.
     */
    private var payListener: ((Boolean, PaymentInfo) -> Unit)? = null
    /**
     * Invoked from onDismiss, so it fires once the dialog has really closed, not when a close is
     * merely requested.
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * Non-null means a countdown is already running; startCountdown relies on this to avoid a
     * second timer on each onResume.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * Kept so onDestroy can cancel an entry or exit animation that is still running.
     */
    private var enterAnimator: AnimatorSet? = null
    private var exitAnimator: AnimatorSet? = null

    /** 当前是否正在入场动画中（入场动画未完成时不允许关闭） */
    private var isEntering = false
    /** 当前是否正在退场动画中（退场动画未完成时不允许重复关闭） */
    private var isExiting = false
    /** 是否已经播过入场动画（防止 onStart 重复播放） */
    private var hasEntered = false

    /** 倒计时定时器 */
    inner class Countdown(total: Long): CountDownTimer(total, 1000) {
        /**
         * millisUntilFinished is truncated to whole seconds, so 3,599,999 ms becomes 3599 s, shown
         * as 00:59:59.
         */
        override fun onTick(millisUntilFinished: Long) {
            updateCountdown(millisUntilFinished / 1000)
        }

        override fun onFinish() {
            // The last tick can land above zero, so the display is forced to 00:00:00 here.
            updateCountdown(0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = PvDialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Releases everything that could outlive the fragment or call back into it: animators, the
     * timer, a still-showing progress dialog and both caller listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        enterAnimator?.cancel()
        enterAnimator = null
        exitAnimator?.cancel()
        exitAnimator = null
        countdownTimer?.cancel()
        countdownTimer = null
        progressDialog?.dismiss()
        progressDialog = null
        payListener = null
        dismissListener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached only after the exit animation, because the overrides call the base dismiss from
        // animateOut's end callback.
        dismissListener?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume; startCountdown's null check turns repeated calls into no-ops
        // while a timer exists.
        startCountdown()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // With cancel disabled, touches outside and the default back handling don't close the
            // dialog.
            isCancelable = false
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(ColorDrawable(it.context.getColor(ColorRes.dialog_mask)))
            it.setGravity(Gravity.CENTER)
        }
        // Consuming the back key-up means the back key never closes the dialog.
        dialog?.setOnKeyListener { _, keyCode, event ->
            isBackKey(keyCode, event)
        }
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()
        // hasEntered limits this to the first start, so returning from the background doesn't
        // replay the animation.
        animateIn()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 added the typed getParcelable overload; older releases use the untyped one.
        payData = arguments?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getParcelable(KEY_PARAM_DATA, PvReturnUsrPayData::class.java)
            } else {
                this.getParcelable(KEY_PARAM_DATA)
            }
        }
        //记录定时时间
        if (savedInstanceState == null) {
            ReturnUserPayConfig.saveReturnUsrDialogTime()
            // Expiry is now plus countTime seconds in ms; countTime 600 gives now + 600,000.
            payData?.let {
                //设置过期时间
                ReturnUserPayConfig.saveReturnUsrExpiredTime(System.currentTimeMillis() + it.gear.countTime * 1000L)
            }
        }
        // Each view starts with the flag false; while it is true, both dismiss overrides refuse to
        // close.
        viewModelLazy.loading.set(false)
        // Collection is tied to the view lifecycle; a null service or flow means nothing is
        // collected.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModelLazy.payService?.productFlow?.collect {
                val pdg = dialog
                // Emissions arriving while the dialog is missing or hidden are dropped, results
                // included, so no toast or callback runs for them.
                if (pdg == null || !pdg.isShowing) return@collect
                when (it) {
                    is LoadingState.ShowLoading -> {
                        // Any earlier progress dialog is closed before a new one replaces it, so
                        // at most one is tracked; runCatching swallows a failed show.
                        runCatching {
                            if (progressDialog != null) progressDialog?.dismiss()
                            progressDialog = PvOverseaProgressDialog()
                            progressDialog?.show(requireActivity().supportFragmentManager, "")
                        }
                    }
                    is LoadingState.HideLoading -> {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }
                    is LoadingState.Result -> {
                        progressDialog?.dismiss()
                        progressDialog = null
                        // Must be cleared before the success branch, because
                        // dismissAllowingStateLoss below returns early while it is true.
                        viewModelLazy.loading.set(false)
                        if (it.status.isOrderStatusPollOk) {
                            OperationManager.Manager?.refresh()
                            UserBehaviorPrefs.incrementTopUpCount()

                            PayProviderRouter.payProvider?.dismissAll()
                            // Source type decides the toast: a recharge toast, a VIP toast plus a
                            // VIP refresh, or no toast for other types.
                            if (it.isSourceType1050Paid) {
                                ToastUtil.showText(LocalizedStrings.getString2(StringRes2.recharge_success))
                            } else if (it.isSourceType1060Paid) {
                                ToastUtil.showStringRes(StringRes2.vip_success)
                                // 购买了VIP，刷新用户信息
                                viewModelLazy.viewModelScope.launch(Dispatchers.IO) {
                                    // Errors and a missing provider are swallowed, so a failed VIP
                                    // refresh doesn't affect the payment flow.
                                    runCatching {
                                        val mineProvider = MineProvider.provider ?: return@runCatching
                                        mineProvider.refreshVipStatus()
                                    }
                                }
                            }

                            PvLOG.logDebug("Retention_return_usr", "pay success")
                            // The callback runs before the close request; the close still passes
                            // through the loading and animation guard.
                            MainThreadHandler.post {
                                if (payData?.gear != null) {
                                    payListener?.invoke(true, it.paymentInfo)
                                }
                                dismissAllowingStateLoss()
                            }
                        } else {
                            PvLOG.logDebug("Retention_return_usr", "支付失败，支付结果码：${it.status.code}, 支付信息：${it.status.msg}")
                            // On failure the dialog stays open for another attempt, and the caller
                            // gets false with the payment info.
                            runCatching {
                                ToastUtil.showText(it.status.displayMessage)
                                MainThreadHandler.post {
                                    if (payData?.gear != null) {
                                        payListener?.invoke(false, it.paymentInfo)
                                    }
                                }
                            }
                        }
                    }
                    else -> { }
                }
            }
        }
        bindGearInfo()
        // Tapping the root closes; the views on the next line get empty listeners, so taps on them
        // are consumed and don't reach this one.
        with(viewBinding.root) { setDebounceClickListener { onCloseClicked(it) } }
        listOf(viewBinding.pvContentLayout, viewBinding.pvTvTitle, viewBinding.pvIvDecorStart, viewBinding.pvIvDecorEnd, viewBinding.pvContentArea).forEach { it.setOnClickListener { onBlankClicked(it) } }
        with(viewBinding.pvBtnGetNow) { setDebounceClickListener { onGetNowClicked(it) } }
        // Supplies shared fields for events raised from this root; putIfAbsent keeps keys already
        // present, and the lambda returns false.
        ViewTracker(viewBinding.root) { _, _, ext ->
            ext?.run {
                putIfAbsent("window_name", "优惠弹窗")
                putIfAbsent("duanju_id", payData?.event_juId.orEmpty())
                putIfAbsent("duanju_name", payData?.event_juName.orEmpty())
                putIfAbsent("juji_id", payData?.event_episodeId.orEmpty())
                putIfAbsent("juji_name", payData?.event_episodeName.orEmpty())
                payData?.gear?.let{ gear ->
                    when (gear.source_type) {
                        1050 -> {
                            putIfAbsent("gear_id", gear.pid)
                        }
                        1060 -> {
                            put("subscribe_vip_type_gear_id", gear.pid)
                        }
                    }
                    putIfAbsent("list_price", gear.base_price.toString())
                    putIfAbsent("price", gear.real_price.toString())
                    putIfAbsent("platform_name", gear.rechargeType.toString())
                    putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
                }
                putIfAbsent("cashier_id", payData?.schemeId.orEmpty())
                payData?.event_page?.also { putIfAbsent("page", it) }
                payData?.event_pageType?.also { putIfAbsent("page_type", it) }
            }
            false
        }.addParentTrack(parentFragment?.view?.viewTrack)
        (viewBinding.root as View).viewTrack?.trackViewTrack("pop_window", JSONObject())
    }

    /** 上报弹窗点击事件 */
    private fun trackClick(content: String) {
        (viewBinding.root as View).viewTrack?.trackViewTrack("click_window", JSONObject().apply { putIfAbsent("content", content) })
    }

    private fun showOriginalPrice(text: String?) {
        // A null price leaves the view as the layout has it; otherwise the whole text, 0 to
        // length, is struck through and the view is shown.
        text?.also {
            val ss = SpannableString(it).apply {
                setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            viewBinding.pvTvOriginalPrice.text = ss
            viewBinding.pvTvOriginalPrice.setVisible()
        }
    }

    private fun startCountdown() {
        if (countdownTimer != null) return
        // A missing gear or a countTime of zero or less starts no timer, leaving the digits as the
        // layout has them.
        val rest = payData?.gear?.countTime ?: 0L
        if (rest * 1000L <= 0L) {
            return
        }
        // countTime is in seconds; 600 gives a 600,000 ms timer updating every second.
        countdownTimer = Countdown(rest * 1000L).apply { start() }
    }

    /**
     * 关闭动画，结束后执行 [onEnd]。
     * 原地缩小 + 渐隐。
     */
    private fun animateOut(onEnd: () -> Unit) {
        // Set before anything starts, so both dismiss overrides refuse further calls during the
        // exit; the listener clears it on end or cancel.
        isExiting = true
        val container = viewBinding.pvDialogContainer
        val topBg = viewBinding.pvTopBgIv
        val alphaOut = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f)
        val scaleXOut = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0.01f)
        val scaleYOut = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0.01f)
        val bgAlphaOut = ObjectAnimator.ofFloat(topBg, "alpha", 1f, 0f)
        val exitSet = AnimatorSet().apply {
            playTogether(alphaOut, scaleXOut, scaleYOut, bgAlphaOut)
            duration = 350
            interpolator = LinearInterpolator()
        }

        // 退场动画结束后再等待 150ms 才回调 onEnd
        val dummy = ValueAnimator.ofFloat(0f, 1f).apply { duration = 150 }
        // The 350 ms exit runs first and the 150 ms gap second, so onEnd, the real dismissal, runs
        // about 500 ms after the request.
        val anim = AnimatorSet().apply {
            playSequentially(exitSet, dummy)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(anim: Animator) {}
                override fun onAnimationEnd(anim: Animator) {
                    isExiting = false
                    onEnd()
                }
                override fun onAnimationCancel(anim: Animator) {
                    isExiting = false
                }
                override fun onAnimationRepeat(anim: Animator) {}
            })
        }
        anim.start()
        exitAnimator = anim
    }

    /**
     * 入场动画：内容层与顶部层同步缩放 + 透明度
     * alpha 0→1, scale 0.01→1.0, duration 350ms, interpolator LINEAR
     */
    private fun animateIn() {
        if (hasEntered) return
        // Flags are set before starting, so a close tap during the 350 ms entry is refused, not
        // queued.
        hasEntered = true
        isEntering = true
        val container = viewBinding.pvDialogContainer
        val topBg = viewBinding.pvTopBgIv

        // 初始状态
        container.alpha = 0f
        container.scaleX = 0.01f
        container.scaleY = 0.01f
        topBg.alpha = 0f

        val alpha = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f)
        val scaleX = ObjectAnimator.ofFloat(container, "scaleX", 0.01f, 1f)
        val scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0.01f, 1f)
        val bgAlpha = ObjectAnimator.ofFloat(topBg, "alpha", 0f, 1f)
        enterAnimator = AnimatorSet().apply {
            playTogether(alpha, scaleX, scaleY, bgAlpha)
            duration = 350
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(anim: Animator) {}
                override fun onAnimationEnd(anim: Animator) {
                    isEntering = false
                }
                override fun onAnimationCancel(anim: Animator) {
                    isEntering = false
                }
                override fun onAnimationRepeat(anim: Animator) {}
            })
            start()
        }
    }

    /**
     * 系统返回键事件：拦截返回键抬起事件，返回键不关闭弹窗
     */
    private fun isBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key's ACTION_UP is consumed; every other key or action returns false and
        // gets default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) true else false
    }

    override fun dismissAllowingStateLoss() {
        // Requests made while paying or animating are dropped, not deferred; otherwise the real
        // dismissal waits for animateOut to finish.
        if (viewModelLazy.loading.get() || isEntering || isExiting) return
        animateOut {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * 重写父类 dismiss()，只有退场动画播完后才真正关闭弹窗
     */
    override fun dismiss() {
        // Same guard as dismissAllowingStateLoss, so both entry points share the refusal rules and
        // the exit animation.
        if (viewModelLazy.loading.get() || isEntering || isExiting) return
        animateOut {
            super.dismiss()
        }
    }

    private fun onCloseClicked(v: View) {
        trackClick("关闭")
        // The click is reported before the close attempt, so it is recorded even when the guard
        // refuses to close.
        dismissAllowingStateLoss()
    }

    private fun onGetNowClicked(v: View) {
        // When offline it returns before tracking; a missing payData also returns before the click
        // is reported.
        if (!checkNetworkAvailable()) return

        val data = payData ?: return
        trackClick("进入")
        // Progress and results come back through the product flow collected in onViewCreated,
        // which closes the dialog or keeps it open.
        viewModelLazy.startPay(
            activity = requireActivity(),
            schemeId = data.schemeId,
            item = data.gear,
            eventParam = PurchaseEventParams(
                position = data.event_position.orEmpty(),
                extJsonParam = JSONObject().apply {
                    putIfAbsent("short_play_id", data.event_juId.orEmpty())
                    putIfAbsent("episode_order", data.event_episodeName.orEmpty())
                },
                duanjuId = data.event_juId?.ifEmpty { null },
                duanjuName = data.event_juName?.ifEmpty { null },
                jujiId = data.event_episodeId?.ifEmpty { null },
                jujiName = data.event_episodeName?.ifEmpty { null }
            ),
            payToken = data.payermaxToken
        )
    }

    /**
     * Empty body; having a listener is what makes these views consume taps, so taps on the card
     * don't trigger the root's close.
     */
    private fun onBlankClicked(v: View) { }

    /** 格式化倒计时显示 */
    private fun updateCountdown(totalSeconds: Long) {
        // 3725 s gives 1 h, 2 min and 5 s, shown as 01, 02, 05; hours aren't capped, so 100 h
        // shows three digits.
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        viewBinding.pvTvHour.text = "%02d".format(hours)
        viewBinding.pvTvMinute.text = "%02d".format(minutes)
        viewBinding.pvTvSecond.text = "%02d".format(seconds)
    }

    private fun bindGearInfo() {
        val info = payData ?: return
        val gear = info.gear ?: return

        // Posted so the title has its laid-out width when the gradient is built.
        viewBinding.pvTvTitle.post { applyPriceGradient() }

        //设置初始透明度
        viewBinding.pvDialogContainer.alpha = 0f
        // Both layers start hidden, so nothing flashes at full size before animateIn fades them
        // in.
        viewBinding.pvTopBgIv.alpha = 0f

        // 原价
        showOriginalPrice(gear.local_price)

        // 现价
        viewBinding.pvTvOfferPrice.text = gear.local_price_offer

        // 第三方货币信息
        if (gear.isOfficialPayment) {
            viewBinding.pvTvLocalPrice.setGone()
        } else {
            // For non-official payments the converted price line shows only when its string is
            // non-empty; its text is set either way.
            if (!gear.thirdCurrencyPriceStr.isNullOrEmpty()) viewBinding.pvTvLocalPrice.setVisible()
            else viewBinding.pvTvLocalPrice.setGone()
            viewBinding.pvTvLocalPrice.text = gear.thirdCurrencyPriceStr
        }

        // 优惠差价
        val offerPrice = gear.local_price_offer
        val localPrice = gear.local_price
        if (!offerPrice.isNullOrEmpty() && !localPrice.isNullOrEmpty()) {
            val currency = PriceParser.parsePrice(offerPrice)
            val originPrice = PriceParser.parsePrice(localPrice)
            // Missing amounts become 0 and fail the check below; numeric values 9.99 and 4.99 give
            // 5.0, formatted with the offer's currency info, while equal prices or a higher offer
            // leave the save tip unchanged.
            val offerNumberValue = currency.numericValue ?: 0f
            val originNumberValue = originPrice.numericValue ?: 0f
            val diffPrice = originNumberValue - offerNumberValue
            if (offerNumberValue > 0 && originNumberValue > 0 && diffPrice > 0) {
                val offerInfo = PriceParser.formatPriceInfo(diffPrice, currency)
                viewBinding.pvTvSaveTip.text = StringResources.getFormattedString(StringRes2.save_amount_format, offerInfo)
            }
        }
    }

    /**
     * 价格文本水平渐变：#FFFAE5 → #FFDD76
     * 在 post 中调用，以获取布局后的 width。
     */
    private fun applyPriceGradient() {
        val w = viewBinding.pvTvTitle.width.toFloat()
        // The gradient spans the title's measured width; CLAMP extends the end colours past that
        // span.
        val shader = LinearGradient(
            0f, 0f, w, 0f,
            intArrayOf(
                0xFFFFFAE5.toInt(),
                0xFFFFDD76.toInt()
            ),
            null,
            Shader.TileMode.CLAMP
        )
        // A shader on the paint overrides the text colour; invalidate redraws with it.
        viewBinding.pvTvTitle.paint.shader = shader
        viewBinding.pvTvTitle.invalidate()
    }

    companion object {
        private const val KEY_PARAM_DATA = "key_param_data"

        /**
         * The gear travels in the arguments bundle, but the listeners are only fields on this
         * instance; runCatching drops any exception from show, leaving no dialog and no callback.
         */
        fun show(fragmentManager: FragmentManager, data: PvReturnUsrPayData, payListener: (Boolean, PaymentInfo) -> Unit, dismissListener: (() -> Unit)?) {
            runCatching {
                PvReturningUsrDialog().apply {
                    this.payListener = payListener
                    this.dismissListener = dismissListener
                    this.arguments = Bundle().apply { this.putParcelable(KEY_PARAM_DATA, data) }
                    this.show(fragmentManager, "Retention_return_usr")
                }
            }
        }
    }
}
