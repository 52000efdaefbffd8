/*
 * Shows a non-cancelable retention payment dialog for one gear carried in PvRetentionPayData, lets
 * the user pay for it or close it, and reports the result to a caller-supplied listener. show()
 * stores the listener on the instance and parcels the data into arguments; onViewCreated reads the
 * data back, counts an exposure, starts collecting the view model's product flow, binds either the
 * coin layout or the subscription layout, and wires the close and pay buttons. A pay click calls
 * startPay, and the resulting LoadingState values come back through handlePayResult, which drives
 * a progress dialog and then calls onPaySuccess or onPayFailure. payData, progressDialog and
 * payListener are shared across these methods, and onDestroy clears the last two.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import binding.PvRetentionPayBinding

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import account.MineProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import app.unlock.stat.LocalizedStrings
import app.libbase.SoldaTiaUtils
import operation.tab.OperationManager
import app.incentive.PayProviderRouter
import app.grade.model.CommonPrefs
import app.grade.model.UserBehaviorPrefs
import payment.gear.formatDailyPrice
import payment.gear.formatPriceCatching
import payment.gear.getCycleName
import payment.gear.getThirdCurrencyDailyPrice
import payment.isFeatureEnabled
import app.theme.StringRes2
import pay.retention.RetentionPayConfig
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.MainThreadHandler
import app.ToastUtil
import app.density.dpToPx
import app.density.setGone
import app.density.setInvisible
import app.density.setVisible

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvRetentionViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.DialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 通用的挽留支付弹窗
 */
class PvRetentionPayDialog : DialogFragment() {

    companion object Launcher {

        private const val TAG = "Retention_pay_dialog"
        private const val PARAM_DATA = "key_param_data"

        /**
         * 展示弹窗并监听支付
         *
         * @param fragmentManager 用于展示弹窗的 FragmentManager
         * @param data 支付数据
         * @param payListener 支付结果回调
         */
        fun show(
            fragmentManager: FragmentManager,
            data: PvRetentionPayData,
            payListener: (success: Boolean, payment: PaymentInfo?) -> Unit
        ) {
            // Only the data goes into the bundle, and the listener is kept on this instance alone.
            // If show throws, the error is swallowed, no dialog appears and the listener is never
            // invoked.
            try {
                val dlg = PvRetentionPayDialog()
                dlg.payListener = payListener
                val bundle = Bundle()
                bundle.putParcelable(PARAM_DATA, data)
                dlg.arguments = bundle
                dlg.show(fragmentManager, TAG)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Scoped to this fragment, so the pay service and loading flag live as long as the dialog
     * does.
     */
    private val viewModel: PvRetentionViewModel by viewModels()

    /**
     * Stays null until onViewCreated reads the arguments, so every reader guards against null.
     */
    private var payData: PvRetentionPayData? = null
    /**
     * Assigned in onCreateView; touching it before then throws.
     */
    private lateinit var viewBinding: PvRetentionPayBinding
    private var payListener: ((success: Boolean, payment: PaymentInfo?) -> Unit)? = null

    /**
     * Holds at most one spinner at a time; each ShowLoading replaces it and HideLoading or Result
     * clears it.
     */
    private var progressDialog: PvOverseaProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = PvRetentionPayBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Dismisses any spinner still showing and drops the listener, so no callback arrives after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
        progressDialog = null

        payListener = null
    }

    /**
     * The dialog can be closed only through the close button or a successful payment: outside taps
     * and back cancellation are disabled, and the key listener also consumes BACK.
     */
    override fun configureDialog(dialog: Dialog) {
        super.configureDialog(dialog)
        if (dialog.window != null) {
            // 不能点击外部消失
            isCancelable = false
        }
        // 拦截系统返回键
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {

                // Only ACTION_UP is consumed here; ACTION_DOWN and every other key fall through as
                // unhandled.
                return@setOnKeyListener true // 已经处理吞了事件，系统自动返回键失效
            }
            return@setOnKeyListener false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // API 33 and above uses the typed getParcelable, and older versions use the untyped
        // overload.
        payData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(PARAM_DATA, PvRetentionPayData::class.java)
        } else {
            arguments?.getParcelable(PARAM_DATA)
        }

        // Counted each time the view is created, keyed by position (empty when null), strategy id
        // and scene.
        payData?.let {
            RetentionPayConfig.increaseExposeCount(
                it.event_position.orEmpty(),
                it.strategy.strategyId,
                it.event_scene
            )
        }

        // Collection is bound to the view lifecycle, so it stops when the view is destroyed. When
        // payService is null nothing is collected, and no loading or result state ever reaches
        // this dialog.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.payService?.productFlow?.collect {
                handlePayResult(it)
            }
        }

        bindGear()

        viewBinding.pvClose.setDebounceClickListener { onCloseClick(it) }
        viewBinding.pvPayPaypal.isSelected = true
        viewBinding.pvPayPaypal.setDebounceClickListener { onPayClick(it) }

        // Every tracking event raised from this root is enriched by whenPayFailed, and the
        // callback's false return lets the event continue. Linking to the parent fragment's track
        // chains the events upward, and the pop_window exposure is sent right away.
        ViewTrackBase(viewBinding.root) { _, _, params ->
            whenPayFailed(params)
            false
        }.also {
            it.setParent(parentFragment?.view?.viewTrack)
        }
        (viewBinding.root as View).viewTrack
            ?.trackWithFlags("pop_window", JSONObject())
    }

    /**
     * States that arrive after the dialog has stopped showing are dropped.
     */
    private suspend fun handlePayResult(state: LoadingState) {
        if (dialog?.isShowing != true) {
            return
        }
        if (state is LoadingState.ShowLoading) {
            // The old spinner is dismissed first so two never stack. If show fails, for example
            // after state is saved, the error is ignored and no spinner appears.
            try {
                progressDialog?.dismiss()
                progressDialog = PvOverseaProgressDialog()
                progressDialog?.show(requireActivity().supportFragmentManager, "")
            } catch (_: Throwable) {
            }
        } else if (state is LoadingState.HideLoading) {
            progressDialog?.dismiss()
            progressDialog = null
        } else if (state is LoadingState.Result) {
            progressDialog?.dismiss()
            progressDialog = null
            // The loading flag is reset only on a final Result, not on HideLoading.
            viewModel.loading.set(false)
            // On success the operation data is refreshed, the top-up count is bumped, every pay
            // dialog on top is dismissed, and the toast is chosen by source type.
            if (state.status.isOrderStatusPollOk) {
                OperationManager.Manager?.refresh()

                UserBehaviorPrefs.incrementTopUpCount()

                // 关闭所有支付顶层弹窗
                PayProviderRouter.payProvider?.dismissAll()

                if (state.isSourceType1050Paid) {
                    ToastUtil.showText(LocalizedStrings.getString2(StringRes2.paySuccessToast))
                } else if (state.isSourceType1060Paid) {
                    ToastUtil.showStringRes(StringRes2.subscribeSuccessToast)

                    // The mine refresh runs on the Dispatchers.IO dispatcher, and its failure does not
                    // affect the success path.
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        try {
                            MineProvider.provider?.refreshVipStatus()
                        } catch (_: Throwable) {
                        }
                    }
                }
                PvLOG.logDebug(TAG, "pay success")
                // Posted to the main thread, so the listener call and the dismiss run after this
                // collector step returns.
                MainThreadHandler.post {
                    onPaySuccess(state)
                }
            } else {
                PvLOG.logDebug(
                    TAG,
                    "支付失败，支付结果码：${state.status.code}, 支付信息：${state.status.msg}"
                )
                // On failure the dialog stays open so the user can try again; toast or posting
                // errors are swallowed.
                try {
                    ToastUtil.showText(state.status.displayMessage)
                    MainThreadHandler.post {
                        onPayFailure(state)
                    }
                } catch (_: Throwable) {
                }
            }
        }
    }

    /**
     * @param state  支付结果
     */
    private fun onPaySuccess(state: LoadingState) {
        // The cast holds because only the Result branch posts this call. The listener is skipped
        // when gear is null, but the dialog is dismissed either way.
        if (payData?.gear != null) {
            val result = state as LoadingState.Result
            payListener?.invoke(true, result.paymentInfo)
        }
        dismiss()
    }

    /**
     * @param state  支付结果
     */
    private fun onPayFailure(state: LoadingState) {
        // Reports failure without dismissing, and skips the listener when gear is null.
        if (payData?.gear != null) {
            val result = state as LoadingState.Result
            payListener?.invoke(false, result.paymentInfo)
        }
    }

    /**
     * Sends a click_window event whose content marks the action: 进入 for pay, 关闭 for close.
     */
    private fun reportClick(
        content: String,
    ) {
        (this.viewBinding.root as View).viewTrack?.trackWithFlags(
            "click_window",
            JSONObject().apply {
                putIfAbsent("content", content)
            }
        )
    }

    /**
     * Returns silently, with no click report, when the network is unavailable or no data was
     * passed.
     */
    private fun onPayClick(view: View) {
        if (!SoldaTiaUtils.checkNetworkAvailable()) {
            return
        }
        val data = payData ?: return
        reportClick("进入")

        // A null position becomes an empty string. The trailing ids and names are passed as null
        // when empty, while the JSON payload keeps empty strings for the same fields.
        viewModel.startPay(
            activity = requireActivity(),
            schemeId = data.schemeId,
            item = data.gear,
            eventParam = PurchaseEventParams(data.event_position.orEmpty(),
                JSONObject().apply {
                    putIfAbsent("short_play_id", data.event_juId.orEmpty())
                    putIfAbsent("episode_order", data.event_episodeName.orEmpty())

                    putIfAbsent("peizhi_id", data.strategy.strategyId)
                    putIfAbsent("scene_type", "${data.event_scene}")
                },
                data.event_juId?.takeIf { it.isNotEmpty() },
                data.event_juName?.takeIf { it.isNotEmpty() },
                data.event_episodeId?.takeIf { it.isNotEmpty() },
                data.event_episodeName?.takeIf { it.isNotEmpty() }
            )
        )
    }

    /**
     * Called for every tracking event from this view, not only failures, and fills shared context
     * fields. putIfAbsent keeps any value the event already set. It always returns false.
     */
    private fun whenPayFailed(param: JSONObject?): Boolean {
        if (param != null) {
            param.putIfAbsent("window_name", "IAP支付失败引导三方支付")
            param.putIfAbsent("peizhi_id", this.payData?.strategy?.strategyId ?: "")
            param.putIfAbsent("position", this.payData?.event_position ?: "")
            param.putIfAbsent("duanju_id", this.payData?.event_juId ?: "")
            param.putIfAbsent("duanju_name", this.payData?.event_juName ?: "")
            param.putIfAbsent("juji_id", this.payData?.event_episodeId ?: "")
            param.putIfAbsent("juji_name", this.payData?.event_episodeName ?: "")

            param.putIfAbsent("gear_id", this.payData?.gear?.pid ?: "")
            this.payData?.gear?.let {
                // Source type 1050 is the coin gear (see bindGear) and adds coin and bonus counts.
                // 1060 adds the list price and a discount flag that is true only when an offer
                // price exists and discount style is on.
                if (it.source_type == 1050) {
                    param.putIfAbsent("coins_num", "${it.coin_amount}")
                    param.putIfAbsent("bonus_num", "${it.bonus_amount}")
                } else if (it.source_type == 1060) {
                    param.putIfAbsent("list_price", "${it.base_price}")
                    param.putIfAbsent("is_discounts", it.local_price_offer?.isNotEmpty() == true && it.showDiscountStyle())
                }
            }
            // A null gear or field is interpolated as the literal text "null" rather than left
            // empty.
            param.putIfAbsent("price", "${this.payData?.gear?.real_price}")
            param.putIfAbsent("cashier_id", this.payData?.schemeId ?: "")
            param.putIfAbsent("scene_type", "${this.payData?.event_scene}")
            param.putIfAbsent("platform_name", "${this.payData?.gear?.rechargeType}")
            // Reads the drama-video flag with false as its default and maps it to "1" or "0".
            param.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
            // page and page_type are added only when present, so missing values never reach the
            // event.
            if (this.payData?.event_page != null) {
                param.putIfAbsent("page", this.payData?.event_page)
            }
            if (this.payData?.event_pageType != null) {
                param.putIfAbsent("page_type", this.payData?.event_pageType)
            }
        }
        return false
    }

    private fun onCloseClick(view: View) {
        reportClick("关闭")

        // Allowing state loss lets the close work even after state has been saved. Closing never
        // calls the listener.
        dismissAllowingStateLoss()
    }

    /**
     * A null or blank cycle leaves the unit gone, as bindPriceRow set it; "month" is shown as
     * "/month".
     */
    private fun bindCycleUnit(layerCycle: String?) {
        val layer = layerCycle?.takeIf { it.isNotBlank() } ?: return
        viewBinding.pvTvSubCycleUnit.setVisible()
        viewBinding.pvTvSubCycleUnit.text = "/$layer"
    }

    private fun bindCycleDesc(it: PvGear) {
        // formatPriceCatching returns a Result: on success the text is shown, and on failure the
        // line is hidden.
        val cycleDesc = formatPriceCatching(it.cycleDesc, it)
        cycleDesc.onSuccess {
            viewBinding.pvTvCycleDesc.setVisible()
            viewBinding.pvTvCycleDesc.text = it
        }
        cycleDesc.onFailure {
            viewBinding.pvTvCycleDesc.setGone()
        }
    }

    private fun bindPricePerDay(price: String?, baseDay: Int) {
        // A blank daily price hides both the local and the third-currency daily price.
        val priceDay = price.formatDailyPrice(baseDay)
        priceDay.takeIf { it.isNotBlank() }?.let {
            viewBinding.pvTvSubPricePerday.setVisible()
            viewBinding.pvTvSubPricePerday.text = it
        } ?: kotlin.run {
            viewBinding.pvTvSubPricePerday.setGone()
            viewBinding.pvThirdEqualPricePerday.setGone()
        }
    }

    /**
     * Reached only in case 3 of bindPriceRow, where an offer price exists.
     */
    private fun bindGearStyle(it: PvGear) {
        if (it.showDiscountStyle()) {
            bindDiscountGear(it)
        } else {
            bindLocalPrice(it)
        }
    }

    /**
     * Shows the coin layout with a 24dp top margin on the bottom view, compared with 16dp for
     * subscriptions.
     */
    private fun bindCoinGear(it: PvGear) {
        viewBinding.apply {
            pvInappLayout.setVisible()
            pvSubLayout.setGone()

            (this.pvGearBottomView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 24.dpToPx().toInt()
            }.also {
                this.pvGearBottomView.layoutParams = it
            }
            this.pvTvCoinAmount.text = it.coin_amount.toString()
            // For a bonus of zero or less only the text is cleared; visibility stays as the layout
            // left it.
            if (it.bonus_amount > 0) {
                this.pvTvBonus.setVisible()
                this.pvTvBonus.text = "+ " + it.bonus_amount
            } else {
                this.pvTvBonus.text = ""
            }
            // Falls back to the real price string when there is no local price.
            if (it.local_price.isNullOrEmpty()) {
                this.pvTvPrice.text = it.getRealPriceStr()
            } else {
                this.pvTvPrice.text = it.local_price
            }
            if (it.getThirdCurrencyPriceStr().isNotEmpty()) {
                this.pvTvThirdPrice.visibility = View.VISIBLE
                this.pvTvThirdPrice.text = it.getThirdCurrencyPriceStr()
            } else {
                // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
                this.pvTvThirdPrice.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Original price and cycle unit are hidden first, so each case below shows only what it sets
     * visible.
     */
    private fun bindPriceRow(it: PvGear) {
        viewBinding.apply {
            this.pvTvOriginalPrice.setGone() // 原价
            this.pvTvSubCycleUnit.setGone() // 周期单位
        }
        if (it.local_price.isNullOrEmpty()) {
            // case 1：当地货币为空，显示 realPriceStr，不显示原价和描述文字
            bindRealPriceOnly(it)
        } else if (it.local_price_offer.isNullOrEmpty()) {
            // case 2：当地货币无折扣，显示 local_price，显示每日价格和周期单位
            bindLocalPriceNoOffer(it)
        } else {
            // case 3：当地货币有折扣价，按是否展示折扣样式区分
            bindGearStyle(it)
        }
    }

    /**
     * case 1：当地货币为空，显示 realPriceStr，不显示原价和描述文字
     */
    private fun bindRealPriceOnly(it: PvGear) {
        // 主价格显示 realPriceStr
        viewBinding.pvTvSubPrice.text = it.getRealPriceStr()
        // 不显示每日价格
        viewBinding.pvTvSubPricePerday.setGone()
        // 不显示描述文字
        viewBinding.pvTvCycleDesc.setGone()
    }

    /**
     * 第三币种：有值时显示第三币种价格及其每日价格，否则隐藏
     */
    private fun bindThirdCurrency(it: PvGear) {
        // When a third-currency price exists, the row is shown; its daily price is set invisible
        // when blank, which keeps the space. With no third-currency price the whole row is hidden.
        if (it.getThirdCurrencyPriceStr().isNotEmpty()) {
            this.viewBinding.pvThirdEqualPriceLayout.setVisible()
            this.viewBinding.pvThirdEqualPrice.text = it.getThirdCurrencyPriceStr()
            val dailyThird = it.getThirdCurrencyDailyPrice().takeIf { s -> s.isNotBlank() }
            if (dailyThird != null) {
                this.viewBinding.pvThirdEqualPricePerday.setVisible()
                this.viewBinding.pvThirdEqualPricePerday.text = dailyThird
            } else {
                this.viewBinding.pvThirdEqualPricePerday.setInvisible()
            }
        } else {
            this.viewBinding.pvThirdEqualPriceLayout.setGone()
        }
    }

    /**
     * 无折扣样式：显示 local_price，显示每日价格和周期单位
     */
    private fun bindLocalPrice(it: PvGear) {
        // 显示 local_price，不显示 local_price_offer
        viewBinding.pvTvSubPrice.text = it.local_price
        // 显示每日价格
        bindPricePerDay(it.local_price, it.baseDay)

        // 显示周期
        bindCycleUnit(it.getCycleName())
        // 不显示周期描述
        viewBinding.pvTvCycleDesc.setGone()
    }

    /**
     * case 2：当地货币无折扣，显示 local_price，显示每日价格和周期单位
     */
    private fun bindLocalPriceNoOffer(it: PvGear) {
        // 显示 local_price，不显示 local_price_offer
        viewBinding.pvTvSubPrice.text = it.local_price
        // 显示每日价格
        bindPricePerDay(it.local_price, it.baseDay)
        // 显示周期
        bindCycleUnit(it.getCycleName())
        // 不显示周期描述
        viewBinding.pvTvCycleDesc.setGone()
    }

    /**
     * 显示划线原价
     */
    private fun bindOriginalPrice(originPrice: String?) {
        // A null original price leaves the view hidden. The strike spans the whole string, so
        // "9.99" is drawn fully struck through.
        originPrice?.let {
            val range = SpannableString(it)
            range.setSpan(StrikethroughSpan(), 0, range.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 显示原价（划线），取 local_price
            viewBinding.pvTvOriginalPrice.text = range
            viewBinding.pvTvOriginalPrice.setVisible()
        }
    }

    /**
     * Shows the subscription layout. bindThirdCurrency runs before bindPriceRow because
     * bindPricePerDay can later hide the third-currency daily price when the local daily price is
     * blank.
     */
    private fun bindVipGear(it: PvGear) {
        viewBinding.apply {
            pvInappLayout.setGone()
            pvSubLayout.setVisible()
            (this.pvGearBottomView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 16.dpToPx().toInt()
            }.also {
                this.pvGearBottomView.layoutParams = it
            }
            // 副描述文案
            this.pvTvSubDesc.text = it.sub_desc
            bindThirdCurrency(it)
            bindPriceRow(it)
            this.pvLlVipRightsAb.setVisible()
            // The feature flag decides which benefit is shown: download when enabled, support
            // otherwise.
            if (isFeatureEnabled()) {
                this.pvBenefitSupport.setGone()
                pvBenefitDownload.setVisible()
            } else {
                this.pvBenefitSupport.setVisible()
                pvBenefitDownload.setGone()
            }
        }
    }

    private fun bindDiscountGear(it: PvGear) {
        viewBinding.apply {
            // 主价格显示 local_price_offer
            this.pvTvSubPrice.text = it.local_price_offer
            // 显示每日价格
            bindPricePerDay(it.local_price_offer, it.baseDay)
            // 显示原价（划线），取 localPrice
            bindOriginalPrice(it.local_price)
            // 显示周期描述
            bindCycleDesc(it)
        }
    }

    /**
     * Without data or a gear the layout keeps its inflated defaults. The pay icon comes from the
     * recharge type plus an optional image url. Source type 1050 binds the coin layout, and any
     * other value binds the subscription layout.
     */
    private fun bindGear() {
        val data = payData ?: return
        val gear = data.gear ?: return
        viewBinding.pvPayPaypal.loadPayIcon(
            gear.rechargeType,
            payData?.cashierPaymentMethod?.imageUrl
        )
        if (gear.source_type == 1050) {
            bindCoinGear(gear)
        } else {
            bindVipGear(gear)
        }
    }
}
