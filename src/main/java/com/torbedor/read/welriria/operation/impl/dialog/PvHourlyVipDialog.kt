/*
 * Shows a promotional dialog for a time-limited VIP offer read from a PvOperationTaskBean, with a
 * localized or US-dollar price, a duration label, a pulsing pay button and purchase handling. The
 * companion show() stores the shared ViewTrack, puts the bean into the arguments and attaches the
 * dismiss listener. onCreateView then parents a tracking node to that ViewTrack, and onViewCreated
 * reads the bean back, reports exposure, subscribes to the billing flow and binds the views.
 * Tapping the content starts a purchase guarded by the paying flag. A Result arriving on the
 * billing flow resets that flag and shows a toast, and on success it refreshes VIP status and
 * closes the dialog.
 */
package com.torbedor.read.welriria.operation.impl.dialog

import databinding.PvHourlyVipBinding
import account.MineProvider
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ToastUtil
import app.billing.pricing.BillingProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.Product
import app.billing.pricing.ProductIdHelper
import app.billing.pricing.PurchaseEventParams
import app.libbase.SoldaTiaUtils
import app.request.toHourMinute
import app.theme.StringRes2
import app.unlock.stat.getFormattedString
import app.track.ViewTrack
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackViewEvent
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.components.BaseDialogFragment
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import org.json.JSONObject

class PvHourlyVipDialog : BaseDialogFragment() {

    /**
     * Read from the "key_param_data" argument in onViewCreated and null before that, so tracking
     * params and purchase checks must tolerate null.
     */
    private var taskBean: PvOperationTaskBean? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Assigned in onCreateView; every later method touches it, so none of them may run before the
     * view exists.
     */
    private lateinit var binding: PvHourlyVipBinding
    /**
     * Holds the current pulse loop so it can be cancelled before a restart and in onDestroy.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Fetched once when the fragment is constructed; when it is null, no purchase is sent and the
     * result flow is never collected.
     */
    private val payManager: BillingProvider? = BillingProvider.getProvider()
    /**
     * True from the moment a purchase is launched until a Result arrives on the billing flow or
     * the fragment is destroyed; it blocks repeated purchase taps in between.
     */
    private var paying = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // 使用 ViewBinding 填充布局
        binding = PvHourlyVipBinding.inflate(inflater, container, false)

        // The callback fills default window, task, gear, platform and price fields into each
        // event's params; putIfAbsent keeps any value the event already set, so event-specific
        // fields win over these defaults.
        ViewTrackBase(binding.root) { trackable, eventCode, param ->
            param?.apply {
                this.putIfAbsent("window_name", "home_popup_hourly")
                this.putIfAbsent("peizhi_id", taskBean?.taskId ?: "")
                this.putIfAbsent("gear_id", taskBean?.simpleGear?.pid ?: "")
                this.putIfAbsent("platform_name", taskBean?.simpleGear?.rechargeType?.toString() ?: "36")
                this.putIfAbsent("recharge_amount", taskBean?.simpleGear?.realPrice.toString())
            }
            false
        }.apply {
            // Links this node to the static viewTrack, which show() sets before creating the
            // dialog.
            setParent(viewTrack)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取从参数传递的业务数据
        taskBean = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable("key_param_data", PvOperationTaskBean::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_param_data")
        }
        taskBean?.apply {
            // Runs in the view's lifecycle scope, so the report is cancelled if the view is
            // destroyed first; a missing play id is sent as an empty string.
            viewLifecycleOwner.lifecycleScope.launch {
                OperationManager.Manager?.reportOperationEvent(this@apply.resType, this@apply.eventPos, this@apply.taskId, this@apply.getCurShowPlayInfo()?.playId ?: "")
            }
        }
        // 监听支付状态并更新
        setupPurchaseListener()

        // 应用渐变色到标题文字
        binding.titleText.post {
            // Read inside post so the text view has been laid out; before layout its width is zero
            // and the gradient would span nothing.
            val titleWidth = binding.titleText.width.toFloat()
            val gradient = LinearGradient(
                0f, 0f, titleWidth, 0f,
                intArrayOf(0xFFFFFAE5.toInt(), 0xFFFFDD76.toInt()),
                null, Shader.TileMode.CLAMP
            )
            // The shader is set on this view's paint only, and invalidate forces a redraw that
            // uses it.
            binding.titleText.paint.shader = gradient
            binding.titleText.invalidate()
        }

        // 设置时长和价格
        taskBean?.simpleGear?.apply {
            // 获取真实地区价格，如果有地区价格则显示地区价格，否则显示 US$ 价格
            val priceString =
                BillingProvider.getProvider()?.priceMap?.get(ProductIdHelper.buildProductId(sourceType, productId, planId))
            // A non-empty entry from the provider's price map, keyed by the id built from
            // sourceType, productId and planId, wins; otherwise realPrice is treated as cents.
            val finalPriceText = if (!priceString.isNullOrEmpty()) {
                getFormattedString(StringRes2.priceFormat, priceString)
            } else {
                // Example: realPrice 499 gives 4.99 and "US$4.99"; realPrice 1000 gives 10.0,
                // stripTrailingZeros yields 1E+1, and toPlainString turns that into "10".
                val usDollarPriceString = BigDecimal.valueOf(realPrice / 100.0).stripTrailingZeros().toPlainString()
                getFormattedString(StringRes2.priceFormat, "US\$$usDollarPriceString")
            }
            // 拆分时分
            val (hours, minutes) = toHourMinute()
            // Example: 1 hour 30 minutes uses the combined format, 2 hours 0 minutes only the
            // hours format, 0 hours 45 minutes only the minutes format, and zero for both leaves
            // the text empty.
            val durationText = when {
                hours > 0 && minutes > 0 -> getFormattedString(
                    StringRes2.hoursMinutesFormat,
                    hours,
                    minutes
                )

                hours > 0 -> getFormattedString(StringRes2.hoursFormat, hours)
                minutes > 0 -> getFormattedString(StringRes2.minutesFormat, minutes)
                else -> ""
            }

            // 显示文案
            binding.durationText.text = durationText
            binding.payButton.text = finalPriceText
        }

        // 设置按钮点击事件
        binding.pvContentLayout.setDebounceClickListener { view ->
            reportClick("1")
            // The click is reported as action "1" before this call, so it is logged even when
            // startPurchase returns early.
            startPurchase()
        }

        binding.pvIvClose.setDebounceClickListener { view ->
            reportClick("2")
            // Dismissing runs onDismiss, which forwards to the caller's listener.
            dismiss()
        }

        // Started here because payButton only exists once the binding is inflated.
        startPulseAnimation()
        taskBean?.apply {
            // The exposure event is sent only when argument data was present.
            binding.root.trackViewEvent("pop_window", JSONObject())
        }
    }

    /**
     * 启动心跳缩放动画
     */
    private fun startPulseAnimation() {
        // Cancels any earlier loop so two sets never animate the same button at once.
        animatorSet?.cancel()

        // 创建缩放下动画：1.0 -> 0.9
        val scaleDownX = ObjectAnimator.ofFloat(binding.payButton, "scaleX", 1.0f, 0.9f).apply {
            duration = 650
            interpolator = LinearInterpolator()
        }
        val scaleDownY = ObjectAnimator.ofFloat(binding.payButton, "scaleY", 1.0f, 0.9f).apply {
            duration = 650
            interpolator = LinearInterpolator()
        }

        // 创建缩放上动画：0.9 -> 1.0
        val scaleUpX = ObjectAnimator.ofFloat(binding.payButton, "scaleX", 0.9f, 1.0f).apply {
            duration = 650
            interpolator = LinearInterpolator()
        }
        val scaleUpY = ObjectAnimator.ofFloat(binding.payButton, "scaleY", 0.9f, 1.0f).apply {
            duration = 650
            interpolator = LinearInterpolator()
        }

        // 创建 AnimatorSet 并循环播放
        animatorSet = AnimatorSet().apply {
            // 先缩小再放大
            play(scaleDownX).with(scaleDownY)
            // Each half lasts 650 ms, so one shrink-and-grow pulse takes 1300 ms.
            play(scaleUpX).with(scaleUpY).after(scaleDownX)

            // 设置循环监听
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // 动画结束时，如果Fragment还存在，则重新开始动画
                    if (isAdded && !isDetached) {
                        animation.start()
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })

            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and dropping the set stops the restart loop and frees the fragment's
        // reference to it.
        animatorSet?.cancel()
        animatorSet = null
        dismissListener = null
        paying = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwards to the listener given in show(); onDestroy later clears that field.
        dismissListener?.onDismiss(dialog)
        // Clears the shared companion reference so it does not outlive this dialog; the next
        // show() sets it again.
        viewTrack = null
    }

    /**
     * Action click report
     *
     * @param action Action ID, "1" purchase, "2" close
     */
    private fun reportClick(
        action: String,
    ) {
        // Only the action is put here; the ViewTrackBase callback adds the window, task and gear
        // fields.
        binding.root.trackViewEvent("click_window", JSONObject().apply {
            this.putIfAbsent("content", action)
        })
    }

    private fun startPurchase() {
        // A second or later tap while a purchase is pending is logged and ignored.
        if (paying) {
            PvLOG.logDebug(TAG, "正在支付中，忽略重复点击")
            return
        }
        val activity = activity
        val gear = taskBean?.simpleGear
        if (activity == null || gear == null) {
            PvLOG.logError(TAG, "Activity 或 PvGear 为空，无法发起支付")
            return
        }
        // Returns silently when offline and leaves paying false, so the user can tap again.
        if (!SoldaTiaUtils.checkNetworkAvailable()) {
            return
        }

        // Set before the coroutine launches so a quick second tap already sees it.
        paying = true
        // Runs in the fragment's lifecycle scope rather than the view's.
        lifecycleScope.launch {
            payManager?.purchaseProduct(
                activity,
                Product(
                    sourceType = gear.sourceType,
                    rechargeType = 36,
                    rechargeName = "Google",
                    productId = gear.productId,
                    eventParams = PurchaseEventParams(
                        "pay_operation", JSONObject().apply {
                            // pos_id is added only when the bean has a task id.
                            taskBean?.taskId?.let {
                                this.putIfAbsent("pos_id", it)
                            }
                        }
                    ),
                    schemeId = "",
                    gearToken = gear.gearToken ?: "",
                    itemId = gear.pid,
                    subBasePlanId = gear.planId
                )
            )
        }

    }

    private fun setupPurchaseListener() {
        lifecycleScope.launch {
            // Without a billing provider the coroutine ends and no state is ever handled.
            val payFlow = payManager?.productFlow ?: return@launch
            payFlow.collect { result ->
                when (result) {
                    // The initial state needs no UI change.
                    LoadingState.Init -> Unit
                    is LoadingState.ShowLoading -> showProgress()
                    is LoadingState.HideLoading -> dismissProgress()
                    is LoadingState.Result -> {
                        dismissProgress()
                        // Reset on every result, success or failure, so a new purchase can start.
                        paying = false
                        if (result.status.isOrderStatusPollOk) {
                            PvLOG.logDebug(TAG, "pay success")
                            ToastUtil.showStringRes(StringRes2.paySuccessToast)
                            // runCatching keeps a failing VIP refresh from skipping dismiss, so
                            // the dialog closes either way.
                            lifecycleScope.launch(Dispatchers.Main) {
                                runCatching {
                                    MineProvider.provider?.refreshVipStatus()
                                }
                                dismiss()
                            }
                            // Called right after the refresh coroutine is launched, not after it
                            // finishes.
                            OperationManager.resetTimer("点击运营位弹窗")
                        } else {
                            PvLOG.logDebug(
                                TAG,
                                "支付失败，支付结果码：${result.status.code}, 支付信息：${result.status.msg}"
                            )
                            // On failure the status's display message is shown and the dialog
                            // stays open for another try.
                            ToastUtil.showText(result.status.displayMessage)
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Serves both as log tag and as the fragment tag in show().
         */
        private const val TAG = "PvHourlyVipDialog"

        /**
         * Static, so it is shared by every instance; show() sets it and onDismiss clears it.
         */
        private var viewTrack: ViewTrack? = null

        /**
         * 设置 ViewTrack 实例（用于埋点）
         */
        public fun setViewTrack(viewTrack: ViewTrack?) {
            this.viewTrack = viewTrack
        }

        /**
         * 显示 PvHourlyVipDialog
         *
         * @param fragmentManager FragmentManager
         * @param data 业务数据
         * @return PvHourlyVipDialog 实例，失败时为 null
         */
        public fun show(
            fragmentManager: FragmentManager,
            data: PvOperationTaskBean,
            viewTrack: ViewTrack?,
            dismissListener: DialogInterface.OnDismissListener
        ): PvHourlyVipDialog? {
            // Any Throwable while creating or showing the dialog yields null instead of
            // propagating.
            return try {
                setViewTrack(viewTrack)
                val dialog = PvHourlyVipDialog()
                val bundle = Bundle().apply {
                    putParcelable("key_param_data", data)
                }
                dialog.arguments = bundle
                // The listener is set on the instance directly, not stored in the arguments
                // bundle.
                dialog.setDismissListener(dismissListener)
                dialog.show(fragmentManager, TAG)
                dialog
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Kept only in a field, so a fragment recreated by the system starts without a listener.
     */
    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }
}
