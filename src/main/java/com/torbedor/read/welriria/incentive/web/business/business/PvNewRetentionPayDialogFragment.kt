/*
 * Shows a full-screen retention pay offer with a one-second countdown, and handles the purchase
 * result. onViewCreated reads the PvNewRetainPayInfo argument and starts collecting the view
 * model's payService productFlow, which shows or hides a progress dialog and reacts to the result.
 * onResume starts the countdown once; its length comes from the RetentionPayConfig cache, and each
 * tick goes to subclasses through onCountDownTick. A successful payment refreshes state, reports
 * through the static payResultCallback and closes the dialog. A failed one closes it only if the
 * countdown has already run out.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.AppLaunchInfo
import app.InstallSourceUtil
import app.MainThreadHandler
import app.ToastUtil
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.grade.model.UserBehaviorPrefs
import app.incentive.PayProviderRouter
import app.theme.ColorRes
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import account.MineProvider
import com.gyf.immersionbar.ImmersionBar
import operation.tab.OperationManager
import pay.retention.RetentionPayConfig
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvRetentionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class PvNewRetentionPayDialogFragment : DialogFragment() {
    /**
     * 倒计时定时器
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 是否支付成功变量
     */
    private var paySucceeded: Boolean = false

    /**
     * Holds at most one progress dialog; ShowLoading replaces it, and HideLoading, Result and
     * onDestroy dismiss it and clear it.
     */
    private var progressDialog: PvOverseaProgressDialog? = null

    /**
     * These callbacks are static, so any instance invokes whatever was set last. Any instance's
     * onDestroy sets both to null, so they must be set again before the next dialog is shown.
     */
    companion object {
        /**
         * 支付结果回调：isPaySuccess 是否支付成功，paymentInfo 支付信息
         */
        var payResultCallback: ((isPaySuccess: Boolean, paymentInfo: PaymentInfo?) -> Unit)? = null

        /**
         * 弹窗关闭时回调：isPaySuccess 是否支付成功，newTimeStamp 剩余倒计时秒数加 1
         */
        var dismissCallback: ((isPaySuccess: Boolean, newTimeStamp: Long) -> Unit)? = null
    }

    /**
     * 倒计时更新时回调，参数为剩余秒数
     */
    protected open fun onCountDownTick(leftSeconds: Long) {
        // The default does nothing; subclasses override it to draw the countdown. onFinish also
        // calls it with 0.
        return
    }

    /**
     * 倒计时已结束且不在加载中时关闭弹窗
     */
    private fun dismissIfExpired() {
        // Both checks are needed so a purchase still in progress is not cut off. A failed Result
        // sets loading to false and then calls this again.
        if (viewModel.timestamp <= 0 && viewModel.loading.get().not()) {
            dismiss()
        }
    }

    /**
     * Lazy so the font asset is read at most once, on the first access to typeface.
     */
    private val typefaceLazy = lazy { loadTypeface() }

    protected val typeface: Typeface?
        get() = typefaceLazy.value

    protected var payInfo: PvNewRetainPayInfo? = null
    protected val viewModel: PvRetentionViewModel by viewModels()

    /**
     * Called from every onResume, but the null check on countDownTimer means only the first call
     * creates a timer. Only onDestroy sets it back to null.
     */
    private fun startCountDown() {
        val gear = payInfo?.gear
        val gearId = gear?.gearId
        val eventPosition = payInfo?.event_position
        val eventScene = payInfo?.event_scene
        val timeStamp = gear?.countDown?.toLong()
        // If gear or its countDown is missing, no timer runs and viewModel.timestamp keeps its
        // existing value.
        if (countDownTimer == null && gear != null && timeStamp != null) {   //防止多次启动
            // 根据缓存计算剩余倒计时（秒）
            val retainTimeStamp = RetentionPayConfig.getRetentionPurchaseCountDownTime(timeStamp)
            if (app.InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("Retention_", "startCountDownTimer：缓存的倒计时剩余：$retainTimeStamp 秒，当前策略：$gear")
            }
            // The purchase time is saved only when the cached remaining time is at least the full
            // countdown.
            if (retainTimeStamp >= timeStamp) {
                RetentionPayConfig.saveRetentionPurchaseTime()
            }
            // For example, 30 seconds left gives a 30,000 ms timer that ticks every 1,000 ms. A
            // tick at 29,999 ms stores 29, because integer division rounds down.
            countDownTimer = object : CountDownTimer(retainTimeStamp * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    viewModel.timestamp = millisUntilFinished / 1000
                    if (app.InstallSourceUtil.sourceResolved) {
                        PvLOG.logDebug("Retention_", "倒计时更新：${viewModel.timestamp} 秒")
                    }
                    onCountDownTick(viewModel.timestamp)
                }

                // Sets the value to 0 before trying to dismiss. If a payment is still loading, the
                // dialog stays open until a failed Result calls dismissIfExpired again.
                override fun onFinish() {
                    viewModel.timestamp = 0
                    onCountDownTick(0)
                    dismissIfExpired()
                }
            }.also { it.start() }
        }
    }

    /**
     * Reports the remaining seconds plus one; with 29 left, dismissCallback receives 30. Uses
     * dismissAllowingStateLoss so closing after the state is saved does not throw. Any exception,
     * including one from the callback, is logged.
     */
    override fun dismiss() {
        runCatching {
            dismissCallback?.invoke(paySucceeded, viewModel.timestamp + 1)
            super.dismissAllowingStateLoss()
        }.onFailure {
            PvLOG.logErrorWithThrowable("Retention_", "关闭异常",it)
        }
    }

    /**
     * Returns null if there is no application, if it has no assets, or if loading the font throws.
     */
    private fun loadTypeface(): Typeface? = runCatching {
        AppLaunchInfo.application?.assets?.let {
            Typeface.createFromAsset(it, "fonts/MiSansLatin-Bold.otf")
        }
    }.getOrNull()

    /**
     * Cancels the timer and the progress dialog and drops the static callbacks, so later events do
     * not reach a destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        payResultCallback = null
        dismissCallback = null
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Runs after onViewCreated, so payInfo has already been read when the countdown starts.
     */
    override fun onResume() {
        super.onResume()
        startCountDown()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            isCancelable = false
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(window.context.getColor(ColorRes.tagTextColor)))
            window.setGravity(Gravity.CENTER)
        }
        // 拦截返回键抬起事件
        dialog?.setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP }
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From API 33 the typed getParcelable is used; older versions fall back to the untyped
        // one.
        payInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_param_data", PvNewRetainPayInfo::class.java)
        } else {
            arguments?.getParcelable("key_param_data")
        }
        // Clears the stored retention purchase time before onResume reads the countdown cache.
        RetentionPayConfig.clearLastRetentionPurchaseTime()

        // Collection is tied to the view lifecycle and stops when the view is destroyed. If
        // payService is null, nothing is collected.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.payService?.productFlow?.collect {
                // Events that arrive while the dialog is not showing are ignored.
                if (dialog?.isShowing != true) return@collect
                when (it) {
                    is LoadingState.ShowLoading -> {
                        // The old dialog is dismissed first so only one is shown. runCatching
                        // absorbs the exception requireActivity throws when the fragment is
                        // detached.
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
                        viewModel.loading.set(false)
                        // Success path: refreshes operations, counts the top-up and closes every
                        // dialog known to the pay provider.
                        if (it.status.isOrderStatusPollOk) {
                            OperationManager.Manager?.refresh()
                            UserBehaviorPrefs.incrementTopUpCount()
                            PayProviderRouter.payProvider?.dismissAll()

                            // Only source types 1050 and 1060 show a success toast, each with a
                            // different string; other source types show none.
                            if (it.sourceType == 1050) {
                                ToastUtil.showText(LocalizedStrings.getString(StringRes2.paySuccessMessage))
                            } else if (it.sourceType == 1060) {
                                ToastUtil.showStringRes(StringRes2.paySuccessToast)
                                if (it.isSubscriptionBenefitType1Active) {
                                    // Runs in the view model's scope on the IO dispatcher, so the
                                    // VIP refresh can finish after this dialog is gone; its errors
                                    // are swallowed.
                                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                                        runCatching {
                                            MineProvider.provider?.refreshVipStatus()
                                        }
                                    }
                                }
                            }
                            paySucceeded = true
                            PvLOG.logDebug(PvRetentionViewModel.retentionPrefix, "pay success")
                            // Posted to the main thread, so the callback and dismiss run after the
                            // current step of the flow finishes. The callback fires only when an
                            // offer gear exists.
                            MainThreadHandler.post {
                                if (payInfo?.gear != null) {
                                    payResultCallback?.invoke(true, it.paymentInfo)
                                }
                                dismiss()
                            }
                        } else {
                            PvLOG.logDebug(PvRetentionViewModel.retentionPrefix, "支付失败，支付结果码：${it.status.code}, 支付信息：${it.status.msg}")
                            // Failure path: the user sees the status message, and the dialog stays
                            // open unless the countdown has already reached zero.
                            runCatching {
                                ToastUtil.showText(it.status.displayMessage)
                                MainThreadHandler.post {
                                    if (payInfo?.gear != null) {
                                        payResultCallback?.invoke(false, it.paymentInfo)
                                    }
                                    dismissIfExpired()
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
