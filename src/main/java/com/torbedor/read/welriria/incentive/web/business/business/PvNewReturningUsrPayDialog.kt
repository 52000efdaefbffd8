/*
 * Shows a full-screen payment offer for one gear, with a struck-through original price, a discount
 * line and a countdown, and runs its checkout through PvRetentionViewModel. The companion show
 * puts the data in the arguments under "key_param_data" and sets the listeners on the instance.
 * onViewCreated reads that data, records the dialog and expiry times on first creation, binds
 * prices, wires clicks and tracking, and collects the view model's product flow. onStart plays the
 * enter animation once and onResume starts the countdown. Each dismissal runs the exit animation
 * first and is refused while a payment is loading or an animation is running.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import databinding.PvDialogBinding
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
import app.MainThreadHandler
import app.ToastUtil
import app.density.ViewUtils
import app.grade.model.CommonPrefs
import app.grade.model.UserBehaviorPrefs
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import app.incentive.PayProviderRouter
import app.libbase.SoldaTiaUtils
import app.pricing.CouponFormatter
import app.pricing.PriceParser
import app.theme.ColorRes
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvNewReturningUsrPayData
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvRetentionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import org.json.JSONObject
import pay.retention.ReturnUserPayConfig

/**
 * 新召回弹窗
 */
class PvNewReturningUsrPayDialog : DialogFragment() {

    /**
     * Set in onCreateView, so every other member may only touch it after the view has been
     * created.
     */
    private lateinit var viewBinding: PvDialogBinding

    /**
     * Scoped to this fragment. The collector in onViewCreated is tied to the view lifecycle and
     * still checks that the dialog is showing before acting.
     */
    private val viewModelLazy: PvRetentionViewModel by viewModels()
    /**
     * Called with true and the payment info after a successful result and with false after a
     * failed one, in both cases posted to the main thread and only when payData is non-null.
     */
    private var payListener: ((Boolean, PaymentInfo?) -> Unit)? = null
    private var progressDialog: PvOverseaProgressDialog? = null
    private var countDownTimer: CountDownTimer? = null
    private var payData: PvNewReturningUsrPayData? = null
    /**
     * Invoked from onDismiss, so it fires on every dismissal path, including the one that follows
     * a successful payment.
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * Kept only so onDestroy can cancel the running animation.
     */
    private var enterAnimatorSet: AnimatorSet? = null
    private var exitAnimatorSet: AnimatorSet? = null
    /**
     * isEntering and isExiting are true while an enter or exit animation runs; dismiss and
     * dismissAllowingStateLoss return without doing anything while either is set.
     */
    private var isEntering: Boolean = false
    private var isExiting: Boolean = false
    /**
     * Makes animateIn a one-time call per instance, because onStart, which calls it, runs again
     * each time the host comes back to the foreground.
     */
    private var hasEntered: Boolean = false

    /**
     * The binding is inflated without attaching to the container; the DialogFragment attaches the
     * returned root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = PvDialogBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Runs after onViewCreated, so bindPayInfo has already set the container and top image to
     * alpha 0 before animateIn fades them in.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Together with the back-key listener below, this keeps the back key and outside
            // touches from closing the dialog; only the root tap, the button flow or code can
            // close it.
            isCancelable = false
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(context.getColor(ColorRes.dialogBackground)))
            setGravity(Gravity.CENTER)
        }
        // onKeyBack consumes both halves of the back key, so the dialog's own back handling never
        // runs.
        dialog?.setOnKeyListener { dialog, keyCode, event -> onKeyBack(dialog, keyCode, event) }
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()
        animateIn()
    }

    /**
     * super.onDismiss runs first so the fragment is removed before the caller's listener reacts.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // startCountdown returns early once a timer exists, so later resumes don't start a second
        // timer.
        startCountdown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The TIRAMISU branch uses the typed getParcelable; older releases only have the untyped,
        // deprecated form. Both read the key that show writes.
        payData = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("key_param_data", PvNewReturningUsrPayData::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable("key_param_data")
            }
        }

        // These run on the first view creation only, not on a re-creation. The expiry is computed
        // from now, e.g. countDown 3600 gives now + 3,600,000 ms. The 1000L keeps the product in
        // Long arithmetic.
        if (savedInstanceState == null) {
            // Both saves are skipped on a re-creation, so the stored expiry keeps the value from
            // the first showing instead of being pushed forward.
            ReturnUserPayConfig.saveReturnUsrDialogTime()
            payData?.gear?.let { detail ->
                val endTime = System.currentTimeMillis() + detail.countDown * 1000L
                ReturnUserPayConfig.saveReturnUsrExpiredTime(endTime)
            }
        }

        // Clears any stale loading flag left in the view model, since a true value would block
        // every dismissal of this dialog.
        viewModelLazy.loading.set(false)

        // Tied to the view lifecycle, so collection stops when the view is destroyed. If
        // payService is null, nothing is collected and the dialog only shows prices.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModelLazy.payService?.productFlow?.collect { state ->
                if (dialog?.isShowing != true) {
                    return@collect
                }
                when (state) {
                    is LoadingState.ShowLoading -> {
                        // Any previous progress dialog is dismissed before a new one is shown, so
                        // at most one is held in progressDialog. Failures to show are swallowed.
                        runCatching {
                            progressDialog?.dismiss()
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
                        // The loading flag has to be false before the posted
                        // dismissAllowingStateLoss below runs, because the dismiss guard refuses
                        // to close while it is true.
                        viewModelLazy.loading.set(false)
                        // On success the order is: refresh operations, count the top-up, close
                        // every pay-provider screen, show a toast for source type 1050 or 1060,
                        // notify the listener, then close. Any other source type gets no toast.
                        if (state.status.isOrderStatusPollOk) {
                            OperationManager.Manager?.let { operationManager ->
                                operationManager.refresh()
                            }
                            UserBehaviorPrefs.incrementTopUpCount()
                            PayProviderRouter.payProvider?.dismissAll()
                            when {
                                state.isSourceType1050Paid -> ToastUtil.showText(LocalizedStrings.getString2(StringRes2.rechargeSuccessToast))
                                state.isSourceType1060Paid -> {
                                    ToastUtil.showStringRes(StringRes2.subscribeSuccessToast)
                                    // The VIP refresh runs on the view model's scope on the IO
                                    // dispatcher, so it is not cancelled when this dialog's view
                                    // goes away. Its errors are swallowed.
                                    viewModelLazy.viewModelScope.launch(Dispatchers.IO) {
                                        runCatching {
                                            MineProvider.provider?.refreshVipStatus()
                                        }
                                    }
                                }
                            }
                            PvLOG.logDebug(LOG_TAG, "pay success")
                            // Posting defers the listener call and the close until after the
                            // current collect call has returned.
                            MainThreadHandler.post {
                                if (payData != null) {
                                    payListener?.invoke(true, state.paymentInfo)
                                }
                                // This can still be refused if an enter or exit animation is
                                // running at that moment.
                                dismissAllowingStateLoss()
                            }
                        } else {
                            // On failure the dialog stays open so the user can try again; only a
                            // toast and the false callback are produced.
                            PvLOG.logDebug(LOG_TAG, "支付失败，支付结果码：${state.status.code}, 支付信息：${state.status.msg}")
                            runCatching {
                                ToastUtil.showText(state.status.displayMessage)
                                MainThreadHandler.post {
                                    if (payData != null) {
                                        payListener?.invoke(false, state.paymentInfo)
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }

        bindPayInfo()

        // A debounced tap anywhere on the full-screen root counts as closing.
        viewBinding.root.setDebounceClickListener { 
            onCloseClicked(it)
        }

        // Swallows clicks inside the card so the root's close listener doesn't fire.
        listOf(
            viewBinding.cardContainer,
            viewBinding.gradientText,
            viewBinding.imageHead,
            viewBinding.imageFoot,
            viewBinding.contentArea
        ).forEach { view ->
            view.setOnClickListener {
                // These views only need a listener so that they take the click; the handler itself
                // does nothing.
                onNoopClick(it)
            }
        }

        viewBinding.pvBtnGetNow.setDebounceClickListener { 
            onGetNowClicked(it)
        }

        // The lambda fills each tracking event's parameters through buildTrackParams. The tracker
        // is parented to the hosting fragment's tracker when one exists.
        val trackBase = ViewTrackBase(viewBinding.root) { _, _, params -> buildTrackParams(params) }
        trackBase.setParent(parentFragment?.view?.viewTrack)
        (viewBinding.root as View).viewTrack?.trackWithFlags("pop_window", JSONObject())
    }

    /**
     * Cancels both animations before dropping them. Cancelling the exit set runs only its cancel
     * branch, so its dismiss callback is not called.
     */
    override fun onDestroy() {
        super.onDestroy()
        enterAnimatorSet?.cancel()
        enterAnimatorSet = null
        exitAnimatorSet?.cancel()
        exitAnimatorSet = null
        countDownTimer?.cancel()
        countDownTimer = null
        progressDialog?.dismiss()
        progressDialog = null
        // The listeners are cleared last so that nothing posted after destruction can reach the
        // caller.
        payListener = null
        dismissListener = null
    }

    override fun dismiss() {
        // A refused call returns silently, so a caller cannot tell the dialog stayed open. When it
        // is allowed, the real dismissal happens only after the 500 ms exit sequence ends.
        if (viewModelLazy.loading.get() || isEntering || isExiting) {
            return
        }
        animateOut {
            super.dismiss()
        }
    }

    /**
     * Same guard and exit animation as dismiss, but it finishes with the state-loss-tolerant
     * dismissal.
     */
    override fun dismissAllowingStateLoss() {
        if (viewModelLazy.loading.get() || isEntering || isExiting) {
            return
        }
        animateOut {
            super.dismissAllowingStateLoss()
        }
    }

    private fun onNoopClick(v: View) {
    }

    private fun onCloseClicked(v: View) {
        reportClick("关闭")
        dismissAllowingStateLoss()
    }

    /**
     * Does nothing when there is no network or no data. Otherwise it reports the click and starts
     * checkout with the first pay way, which may be null if the gear lists none.
     */
    private fun onGetNowClicked(v: View) {
        val isInternetAvailable = SoldaTiaUtils.checkNetworkAvailable()
        if (!isInternetAvailable) {
            return
        }

        val payModelData = payData ?: return

        reportClick("进入")

        val activity = requireActivity()
        val schemeId = payModelData.schemeId
        val gear = payModelData.gear
        val payWay = payModelData.gear.payWays?.firstOrNull()
        val winLocation = payModelData.event_position ?: ""
        val customParams = JSONObject().apply {
            putIfAbsent("short_play_id", payModelData.event_juId ?: "")
            putIfAbsent("episode_order", payModelData.event_episodeName ?: "")
            putIfAbsent("ui_variant", "combined_single_step")
        }
        // Empty strings become null here, so the purchase event sees missing values rather than
        // blank ones, unlike customParams, which keeps "".
        val drameId = payModelData.event_juId?.takeIf { it.isNotEmpty() }
        val drameName = payModelData.event_juName?.takeIf { it.isNotEmpty() }
        val episodeId = payModelData.event_episodeId?.takeIf { it.isNotEmpty() }
        val episodeName = payModelData.event_episodeName?.takeIf { it.isNotEmpty() }
        viewModelLazy.startCheckoutPay(activity, schemeId, gear, payWay, PurchaseEventParams(winLocation, customParams, drameId, drameName, episodeId, episodeName))
    }

    /**
     * Binds nothing, not even the hidden alphas, when the data, the gear or a pay method is
     * missing.
     */
    private fun bindPayInfo() {
        val payModelData = payData ?: return
        val gear = payModelData.gear ?: return
        val payMethod = gear.findPayMethod(null) ?: return

        // Posted so it runs after layout, when gradientText has a real width to span the gradient
        // across.
        viewBinding.gradientText.post {
            applyPriceGradient()
        }
        viewBinding.pvDialogContainer.alpha = 0f
        viewBinding.pvTopBgIv.alpha = 0f

        val localPriceInfo = payMethod.localPriceInfo
        // Phased-recharge methods and prices whose symbol is "US$" show the original price as is.
        // Any other price gets a "≈" prefix, e.g. "≈9.99".
        val originPriceText = if (payMethod.isPhasedRechargeType() || localPriceInfo?.symbols == "US$") {
            localPriceInfo?.originFormatStr
        } else {
            localPriceInfo?.originFormatStr?.let { "≈$it" }
        }
        showOriginalPrice(originPriceText)
        viewBinding.priceText.text = payMethod.getLocalPriceText()
        // The secondary price line is hidden for phased recharge, and also whenever getUsPriceText
        // yields null or empty.
        if (payMethod.isPhasedRechargeType()) {
            ViewUtils.setGone(viewBinding.pvTvLocalPrice)
        } else {
            val usPriceText = payMethod.getUsPriceText()
            if (usPriceText.isNullOrEmpty()) {
                ViewUtils.setGone(viewBinding.pvTvLocalPrice)
            } else {
                ViewUtils.setVisible(viewBinding.pvTvLocalPrice)
                viewBinding.pvTvLocalPrice.text = usPriceText
            }
        }

        val realPrice = localPriceInfo?.realFormatStr
        val originPrice = localPriceInfo?.originFormatStr
        // The discount is only written when both formatted strings exist and both numeric prices
        // are positive with origin above real. For example, origin 9.99 and real 4.99 give a delta
        // of 5.0, which is formatted using what parsePrice returned for the real-price text.
        // Otherwise discountText keeps its layout value.
        if (!realPrice.isNullOrEmpty() && !originPrice.isNullOrEmpty()) {
            val originPriceInfo = PriceParser.parsePrice(realPrice)
            val realPriceValue = payMethod.localPriceInfo?.real ?: 0f
            val originPriceValue = payMethod.localPriceInfo?.origin ?: 0f
            val delta = originPriceValue - realPriceValue
            if (realPriceValue > 0 && originPriceValue > 0 && delta > 0) {
                val deltaPriceInfo = PriceParser.formatPriceInfo(delta, originPriceInfo)
                viewBinding.discountText.text = CouponFormatter.formatCoupon(
                    StringResources.getStringFromRes(StringRes2.discountFormat),
                    deltaPriceInfo
                )
            }
        }
    }

    /**
     * The horizontal gradient runs from x 0 to the view's width and clamps past either end. It is
     * set on the text paint, so it colours the glyphs, not the background.
     */
    private fun applyPriceGradient() {
        val width = viewBinding.gradientText.width.toFloat()
        val colors = intArrayOf(
            0xFFFFFAE5.toInt(),
            0xFFFFDD76.toInt()
        )
        val shader = LinearGradient(
            0f, 0f, width, 0f,
            colors,
            null,
            Shader.TileMode.CLAMP
        )
        viewBinding.gradientText.paint.shader = shader
        viewBinding.gradientText.invalidate()
    }

    /**
     * A null price leaves the view as the layout defines it. Otherwise the whole string, from 0 to
     * its length, is struck through.
     */
    private fun showOriginalPrice(price: String?) {
        if (price != null) {
            val originalText = SpannableString(price)
            originalText.setSpan(StrikethroughSpan(), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            viewBinding.pvTvOriginalPrice.text = originalText
            ViewUtils.setVisible(viewBinding.pvTvOriginalPrice)
        }
    }

    /**
     * Shows the full gear countdown from this moment, not the time left until the saved expiry. A
     * countDown of 0, missing or negative starts nothing, e.g. 0 × 1000 = 0 ms.
     */
    private fun startCountdown() {
        if (countDownTimer != null) {
            return
        }
        val totalSeconds = payData?.gear?.countDown ?: 0
        val millis = totalSeconds * 1000L
        if (millis <= 0) {
            return
        }
        countDownTimer = CountdownTicker(millis).also { it.start() }
    }

    /**
     * Sends a "click_window" event whose "content" tells which control was pressed.
     */
    private fun reportClick(content: String) {
        (viewBinding.root as View).viewTrack?.trackWithFlags("click_window", JSONObject().apply {
            putIfAbsent("content", content)
        })
    }

    /**
     * putIfAbsent keeps values the caller already placed, except the subscribe gear id for source
     * type 1060, which put always overwrites. Gear fields and price fields are added only when a
     * gear, or a pay method of that gear, exists.
     */
    private fun buildTrackParams(params: JSONObject?): Boolean {
        params?.apply {
            putIfAbsent("window_name", "优惠弹窗")
            putIfAbsent("duanju_id", payData?.event_juId ?: "")
            putIfAbsent("duanju_name", payData?.event_juName ?: "")
            putIfAbsent("juji_id", payData?.event_episodeId ?: "")
            putIfAbsent("juji_name", payData?.event_episodeName ?: "")
            payData?.gear?.let { gear ->
                when (gear.sourceType) {
                    1050 -> putIfAbsent("gear_id", gear.gearId ?: "")
                    1060 -> put("subscribe_vip_type_gear_id", gear.gearId ?: "")
                }
                gear.findPayMethod(null)?.also { method ->
                    putIfAbsent("list_price", "${method.basePrice}")
                    putIfAbsent("price", "${method.realPrice}")
                    putIfAbsent("platform_name", "${method.rechargeType}")
                    putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
                }
            }
            putIfAbsent("cashier_id", payData?.schemeId ?: "")
            payData?.event_page?.also { page ->
                putIfAbsent("page", page)
            }
            payData?.event_pageType?.also { pageType ->
                putIfAbsent("page_type", pageType)
            }
            putIfAbsent("type", "combined_single_step")
        }
        return false
    }

    /**
     * The container starts at scale 0.01 and alpha 0 and grows to full size while it and the top
     * image fade in, all linear over 350 ms. isEntering clears on end or cancel, which unblocks
     * dismissal.
     */
    private fun animateIn() {
        if (hasEntered) {
            return
        }
        hasEntered = true
        isEntering = true
        val containerView = viewBinding.pvDialogContainer
        val topBgView = viewBinding.pvTopBgIv
        containerView.alpha = 0f
        containerView.scaleX = 0.01f
        containerView.scaleY = 0.01f
        topBgView.alpha = 0f

        val mainAnim = AnimatorSet()
        val containerAlphaAnim = ObjectAnimator.ofFloat(
            containerView, "alpha", 0f, 1f
        )
        val containerScaleXAnim = ObjectAnimator.ofFloat(
            containerView, "scaleX", 0.01f, 1f
        )
        val containerScaleYAnim = ObjectAnimator.ofFloat(
            containerView, "scaleY", 0.01f, 1f
        )
        val topBgAlphaAnim = ObjectAnimator.ofFloat(
            topBgView, "alpha", 0f, 1f
        )
        mainAnim.playTogether(
            containerAlphaAnim,
            containerScaleXAnim,
            containerScaleYAnim,
            topBgAlphaAnim
        )
        mainAnim.duration = 350L
        mainAnim.interpolator = LinearInterpolator()
        mainAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                isEntering = false
            }
            override fun onAnimationCancel(animation: Animator) {
                isEntering = false
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mainAnim.start()
        enterAnimatorSet = mainAnim
    }

    /**
     * Reverses the enter animation over 350 ms, then runs a 150 ms idle ValueAnimator in sequence,
     * so onComplete fires about 500 ms after the call. isExiting is set at once, so further
     * dismiss calls are refused until the sequence ends or is cancelled.
     */
    private fun animateOut(onComplete: () -> Unit) {
        isExiting = true
        val containerView = viewBinding.pvDialogContainer
        val topBgView = viewBinding.pvTopBgIv

        val mainAnim = AnimatorSet()
        val containerAlphaAnim = ObjectAnimator.ofFloat(
            containerView, "alpha", 1f, 0f
        )
        val containerScaleXAnim = ObjectAnimator.ofFloat(
            containerView, "scaleX", 1f, 0.01f
        )
        val containerScaleYAnim = ObjectAnimator.ofFloat(
            containerView, "scaleY", 1f, 0.01f
        )
        val topBgAlphaAnim = ObjectAnimator.ofFloat(
            topBgView, "alpha", 1f, 0f
        )
        mainAnim.playTogether(
            containerAlphaAnim,
            containerScaleXAnim,
            containerScaleYAnim,
            topBgAlphaAnim
        )
        mainAnim.duration = 350L
        mainAnim.interpolator = LinearInterpolator()

        val delayAnim = ValueAnimator.ofFloat(0f, 1f)
        delayAnim.duration = 150L

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(mainAnim, delayAnim)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                isExiting = false
                onComplete()
            }
            override fun onAnimationCancel(animation: Animator) {
                isExiting = false
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
        exitAnimatorSet = animatorSet
    }

    /**
     * Back key presses return true only for ACTION_UP. ACTION_DOWN returns false, but the dialog
     * handles back on key up, so returning true there consumes the press.
     */
    private fun onKeyBack(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return event.action == KeyEvent.ACTION_UP
        }
        return false
    }

    /**
     * Splits the seconds into zero-padded fields; for example, 3725 gives 3725 / 3600 = 1, (3725 %
     * 3600) / 60 = 2 and 3725 % 60 = 5, shown as 01, 02, 05. Hours are not capped at 24.
     */
    private fun updateCountdownText(remainingSeconds: Long) {
        val hours = remainingSeconds / 3600
        val minutes = (remainingSeconds % 3600) / 60
        val seconds = remainingSeconds % 60
        viewBinding.hourText.text = "%02d".format(hours)
        viewBinding.minuteText.text = "%02d".format(minutes)
        viewBinding.secondText.text = "%02d".format(seconds)
    }

    private inner class CountdownTicker(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000L) {

        /**
         * Integer division truncates, so 5,399,400 ms left shows as 5399 seconds.
         */
        override fun onTick(millisUntilFinished: Long) {
            updateCountdownText(millisUntilFinished / 1000L)
        }

        /**
         * The last tick can come before the full time has passed, so the display is forced to
         * 00:00:00 here.
         */
        override fun onFinish() {
            updateCountdownText(0L)
        }
    }

    companion object {
        private const val LOG_TAG = "Retention_new_return_usr"

        /**
         * The listeners are set on the new instance directly, while the data goes into the
         * arguments for onViewCreated to read. Any exception raised while building or showing is
         * swallowed, and then nothing is shown.
         */
        fun show(
            fragmentManager: FragmentManager,
            data: PvNewReturningUsrPayData,
            payListener: (Boolean, PaymentInfo?) -> Unit,
            dismissListener: (() -> Unit)?
        ) {
            runCatching {
                val dialogFragment = PvNewReturningUsrPayDialog()
                dialogFragment.payListener = payListener
                dialogFragment.dismissListener = dismissListener
                val args = Bundle()
                args.putParcelable("key_param_data", data)
                dialogFragment.arguments = args
                dialogFragment.show(fragmentManager, LOG_TAG)
            }
        }
    }
}
