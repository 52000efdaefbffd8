/*
 * Shows a full-screen, non-cancelable retention payment dialog that runs a countdown while visible
 * and reacts to payment loading states. onViewCreated reads PvRetentionPayData from the arguments,
 * counts an exposure and starts collecting the view model's payService productFlow. onResume then
 * starts the countdown. Each tick writes whole seconds into viewModel.timestamp and calls the
 * onCountDownTick hook. Payment results go out through static callbacks in the companion object,
 * and onDestroy clears them, so callers must set them again before each show.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvRetentionViewModel

import pay.retention.RetentionPayConfig

import app.AppLaunchInfo
import app.DebugConfig
import app.MainThreadHandler
import app.ToastUtil
import app.theme.ColorRes
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.incentive.PayProviderRouter
import app.grade.model.UserBehaviorPrefs
import app.billing.pricing.PaymentInfo
import app.billing.pricing.LoadingState
import operation.tab.OperationManager
import account.MineProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
open class PvRetentionPayDialogFragment : DialogFragment() {

    /**
     * Set true only after a result whose order poll is OK, and reported through dismissCallback
     * when the dialog closes.
     */
    private var paySuccess = false
    /**
     * Null until onViewCreated, and stays null if the argument is absent; then the countdown never
     * starts and the pay result callback is never invoked.
     */
    protected var payData: PvRetentionPayData? = null
        private set
    /**
     * Created at most once per instance, so later onResume calls do not restart a running
     * countdown.
     */
    private var countDownTimer: CountDownTimer? = null
    protected val viewModel: PvRetentionViewModel by viewModels()
    private var progressDialog: PvOverseaProgressDialog? = null
    /**
     * Loaded lazily from assets; a missing application or any load failure yields null.
     */
    protected val typeface: Typeface? by lazy {
        runCatching {
            AppLaunchInfo.getApplication()?.assets?.let {
                Typeface.createFromAsset(it, "fonts/MiSansLatin-Bold.otf")
            }
        }.getOrElse { null }
    }

    /**
     * Closes only when the countdown has reached zero and no payment is loading, so a pending
     * payment keeps the dialog open past expiry.
     */
    private fun dismissIfExpired() {
        if (viewModel.timestamp <= 0 && !viewModel.loading.get()) {
            dismiss()
        }
    }

    private fun startCountDownTimer() {
        // Any missing strategy, position or scene silently skips the countdown, as does an empty
        // position.
        val strategy = payData?.strategy ?: return
        val eventPosition = payData?.event_position ?: return
        val scene = payData?.event_scene ?: return

        if (eventPosition.isEmpty()) {
            return
        }
        if (countDownTimer == null) {
            // A positive cached remaining_countdown_time is used as milliseconds as is; otherwise
            // the config value is taken as seconds, e.g. 30 becomes 30000 ms.
            val remainTime =
                payData?.remaining_countdown_time?.takeIf { it > 0 } ?: (RetentionPayConfig.getRetentionPayCountDownTime(eventPosition, strategy.strategyId, strategy.countDownTime, scene) * 1000L)
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_", "startCountDownTimer：缓存的倒计时剩余：$remainTime 秒，当前策略：$strategy")
            }
            // A full countdown means it starts fresh
            if (remainTime >= strategy.countDownTime * 1000L) {
                // Saved only for a full run, e.g. countDownTime 60 with remainTime 60000; a
                // resumed 45000 ms run does not save.
                RetentionPayConfig.saveRetentionPayCountDownTime(eventPosition, strategy.strategyId, scene)
            }
            countDownTimer = RetentionCountDownTimer(remainTime, this).apply {
                start()
            }
        }
    }

    /**
     * Hook for subclasses that receives whole seconds left, and 0 on finish; the default does
     * nothing.
     */
    protected open fun onCountDownTick(time: Long) {

    }


    private fun isBackKeyUp(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key release, together with setCancelable(false) in onStart, keeps
        // back from closing the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so the timer stops calling into this fragment once it is destroyed.
        countDownTimer?.run {
            cancel()
            countDownTimer = null
        }
        // These callbacks are static and shared by all instances, so destroying any dialog clears
        // them for every caller.
        payResultCallback = null
        dismissCallback = null
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onResume() {
        super.onResume()
        startCountDownTimer()
    }

    override fun dismiss() {
        try {
            // Reports timestamp plus one, e.g. 0 becomes 1. dismissAllowingStateLoss lets timer
            // and posted calls close the dialog after state is saved, and failures are logged
            // rather than thrown.
            dismissCallback?.invoke(paySuccess, viewModel.timestamp + 1)
            super.dismissAllowingStateLoss()
        } catch (t: Throwable) {
            PvLOG.logErrorWithThrowable("Retention_", "关闭异常", t)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            this.setCancelable(false)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Makes the window fill the screen with a solid color, and makes it non-cancelable.
            it.setBackgroundDrawable(ColorDrawable(it.context.getColor(ColorRes.tagTextColor)))
            it.setGravity(Gravity.CENTER)
        }
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            isBackKeyUp(dialog, keyCode, event)
        }
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false)
            .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 and up uses the typed getParcelable; older versions use the untyped overload.
        payData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_param_data", PvRetentionPayData::class.java)
        } else {
            arguments?.getParcelable("key_param_data")
        }
        payData?.let {
            // Runs each time the view is created, so a recreated view counts another exposure; a
            // null position is passed as an empty string.
            RetentionPayConfig.increaseExposeCount(it.event_position ?: "", it.strategy.strategyId, it.event_scene)
        }
        // Collection is tied to the view lifecycle; onPayEvent still checks that the dialog is
        // showing.
        viewLifecycleOwner.lifecycleScope.launch {
            // When payService is null nothing is collected, so no loading or result events reach
            // the dialog.
            viewModel.payService?.productFlow?.collect {
                onPayEvent(it)
            }
        }
    }

    private fun onPayEvent(loadingState: LoadingState) {
        dialog?.run {
            // Events arriving while the dialog is missing or hidden are dropped.
            if (!isShowing) {
                return
            }
            when (loadingState) {
                is LoadingState.ShowLoading -> {
                    // Any previous progress dialog is dismissed first so only one shows;
                    // runCatching covers requireActivity throwing when detached.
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
                    // Clearing loading lets dismissIfExpired close the dialog once the countdown
                    // has ended.
                    viewModel.loading.set(false)
                    if (loadingState.status.isOrderStatusPollOk) {
                        OperationManager.Manager?.run {
                            refresh()
                        }
                        UserBehaviorPrefs.incrementTopUpCount()
                        PayProviderRouter.payProvider?.dismissAll()
                        // sourceType picks which toast to show; any other value shows none.
                        if (loadingState.sourceType == 1050) {
                            ToastUtil.showText(LocalizedStrings.getString(StringRes2.paySuccessTip))
                        } else if (loadingState.sourceType == 1060) {
                            ToastUtil.showStringRes(StringRes2.rechargeSuccessTip)
                            if (loadingState.isSubscriptionBenefitType1Active) {
                                // The VIP refresh runs on the IO dispatcher and its failure is
                                // ignored.
                                viewModel.viewModelScope.launch(Dispatchers.IO) {
                                    runCatching {
                                        MineProvider.provider?.refreshVipStatus()
                                    }
                                }
                            }
                        }
                        paySuccess = true
                        PvLOG.logDebug(PvRetentionViewModel.retentionPrefix, "pay success")
                        // Posted so the callback and dismiss run after this collection step
                        // returns.
                        MainThreadHandler.post {
                            notifyPaySuccess(loadingState)
                        }
                    } else {
                        // On failure a toast is shown, and the dialog stays open unless the
                        // countdown has already expired.
                        PvLOG.logDebug(PvRetentionViewModel.retentionPrefix, "支付失败，支付结果码：${loadingState.status.code}, 支付信息：${loadingState.status.msg}")
                        runCatching {
                            ToastUtil.showText(loadingState.status.displayMessage)
                            MainThreadHandler.post {
                                notifyPayFailure(loadingState)
                            }
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    private fun notifyPayFailure(res: LoadingState.Result) {
        // The callback fires only when payData carries a gear.
        payData?.gear?.let {
            PvRetentionPayDialogFragment.payResultCallback?.invoke(
                false,
                res.paymentInfo
            )
        }
        dismissIfExpired()
    }

    private fun notifyPaySuccess(res: LoadingState.Result) {
        payData?.gear?.let {
            PvRetentionPayDialogFragment.payResultCallback?.invoke(
                true,
                res.paymentInfo
            )
        }
        // Success always closes the dialog, whatever time remains.
        dismiss()
    }

    companion object {

        /**
         * A single static slot, so the last setter wins across all instances.
         */
        private var payResultCallback: ((isSuccess: Boolean, PaymentInfo?) -> Unit)? = null

        fun setDismissCallback(callback: ((isSuccess: Boolean, time: Long) -> Unit)?) {
            dismissCallback = callback
        }

        private var dismissCallback: ((isSuccess: Boolean, time: Long) -> Unit)? = null

        fun getPayResultCallback(): ((isSuccess: Boolean, PaymentInfo?) -> Unit)? {
            return payResultCallback
        }

        fun setPayResultCallback(callback: ((isSuccess: Boolean, PaymentInfo?) -> Unit)?) {
            payResultCallback = callback
        }
    }

    /**
     * Ticks every second and holds a strong reference to the fragment until onDestroy cancels it.
     */
    class RetentionCountDownTimer(
        times: Long,
        private val retentionPayDialogFragment: PvRetentionPayDialogFragment
    ) : CountDownTimer(times, 1000) {

        override fun onFinish() {
            // Zeroes the timestamp before notifying, so dismissIfExpired sees the countdown as
            // expired.
            retentionPayDialogFragment.viewModel.timestamp = 0
            retentionPayDialogFragment.onCountDownTick(0)
            retentionPayDialogFragment.dismissIfExpired()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, e.g. 59999 ms becomes 59 seconds.
            retentionPayDialogFragment.viewModel.timestamp = millisUntilFinished / 1000
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_", "倒计时更新：${retentionPayDialogFragment.viewModel.timestamp} 秒")
            }
            retentionPayDialogFragment.onCountDownTick(retentionPayDialogFragment.viewModel.timestamp)
        }
    }

}
