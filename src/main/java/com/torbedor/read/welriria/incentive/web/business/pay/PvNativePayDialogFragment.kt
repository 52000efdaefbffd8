/*
 * Runs a bottom-sheet cashier for a drama episode on top of a PvNativePayPage, and reports results
 * to a PaymentDialogListener found by a token in the arguments. onCreate parses the options,
 * onViewCreated builds the page, binds the header and starts the order, and the load-state
 * listener's onRetry lays out the payment list and may show a retention dialog. Every payment
 * result, direct or from a retention dialog, ends in handlePayResult or onPayFailed. Back, close
 * and blank taps try a retention offer before dismissing. payPage exists only after onViewCreated,
 * yet onResume, onPause and onDestroy all use it.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import account.MineProvider
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.bean.PvReturnUsrPayData
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import com.torbedor.read.welriria.incentive.web.business.business.PvReturningUsrDialog
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import databinding.PvNativePayBinding
import app.density.ViewUtils
import drawables.DrawableIds
import payment.gear.isWalletMethod
import payment.gear.toGearJson
import app.unlock.stat.LocalizedStrings
import app.resources.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.payment.callback.PaymentDialogListener
import app.billing.pricing.PaymentInfo
import paylistener.PayListenerRegistry
import pay.options.PvPayPageOptions
import app.grade.model.CommonPrefs
import app.payment.LoadStateListener
import app.payment.RetentionPayLauncher
import app.theme.PvDialogTheme
import app.theme.StringRes2
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil
import app.ToastUtil

@Module("incentive_web")
@Route(path = "/main/incentive_web/PvNativePayDialogFragment")
class PvNativePayDialogFragment : BottomSheetDialogFragment(), Trackable, TrackInfo,
    PvNativePayPage.PayViewTrack {

    /**
     * Set in onCreateView; every later view step reads it, so nothing may touch it before
     * onCreateView runs.
     */
    private lateinit var viewBind: PvNativePayBinding
    /**
     * Assigned in onViewCreated; the lifecycle callbacks, the tracking code and the result
     * handlers all reach the view model through it.
     */
    lateinit var payPage: PvNativePayPage
    /**
     * Built in onViewCreated; picking a method calls switchRechargeType with false as the second
     * argument.
     */
    private lateinit var paymentMethodManager: PaymentMethodList
    /**
     * Stays null when the arguments give nothing; the getters at the end of the class then fall
     * back to empty strings, and the page gets PvPayPageOptions.default.
     */
    private var payParams: PvPayPageOptions? = null
    /**
     * Every call on it uses a safe call, so without a listener success, failure and dismiss go
     * unreported; only notifyPayResult logs that case.
     */
    private var payListener: PaymentDialogListener? = null

    /**
     * Built in onViewCreated by createViewTrack; every event it sends passes through onTrackEvent
     * to gain the page and drama fields.
     */
    private lateinit var mViewTrack: ViewTrack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on each creation, including after a configuration change, so the options always
        // come from the saved arguments.
        payParams = PvPayPageOptions.fromBundle(arguments)
        // onDestroy removes the registry entry under this same key, so the two key strings must
        // stay equal.
        arguments?.getString("idrama_pay_listener_token")?.let {
            payListener = PayListenerRegistry.get(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the themed BottomSheetDialog when a context exists; otherwise the plain dialog from
        // super is used.
        val dialog = context?.let {
            BottomSheetDialog(
                it, PvDialogTheme.THEME
            )
        }
            ?: super.onCreateDialog(savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // state, skipCollapsed and isDraggable are applied to the sheet behavior only when the dialog is a
            // BottomSheetDialog. The default dialog from super skips them.
            state = 3
            skipCollapsed = true
            isDraggable = false
        }

        // Outside taps do not cancel; the blank area has its own click handler, which goes through
        // handleCloseAction.
        dialog.setCanceledOnTouchOutside(false)
        /**
         * handled  android keycode back event
         * the back key goes through the same close handling as the close button
         *  */
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, i, keyEvent ->
            return@OnKeyListener onDialogKeyDown(dialogInterface, i, keyEvent)
        })

        // The key listener set above sends the back key to onDialogKeyDown before the dialog's own
        // handling.
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the dialog fragment attaches the returned root itself.
        viewBind = PvNativePayBinding.inflate(inflater, container, false)
        return viewBind.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the listener whether payment had started, before the registry entry and the page
        // are released.
        payListener?.onInteractionChanged(payPage.isPayStarted)
        // During a configuration change the entry is kept, so the recreated fragment's onCreate
        // finds the same listener under the same token.
        if (activity?.isChangingConfigurations != true) {
            PayListenerRegistry.remove(requireArguments().getString("idrama_pay_listener_token"))
        }
        // Runs after the listener is told, so the isPayStarted read above still sees the live
        // page.
        payPage.release()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including those that handlePayResult and handleCloseAction
        // cause.
        payListener?.onDismiss()
    }

    /**
     * Reports the cashier page again once a scheme id is known.
     **/
    override fun onResume() {
        super.onResume()
        // Sent on every resume, apart from the cashier-entry event below.
        mViewTrack.trackWithFlags("__event_page_on_resume", null)

        // An empty scheme id means the order data has not arrived yet; observerSchemeId then
        // reports entry when the id comes in while the fragment is resumed.
        if (payPage.viewModel.getSchemeId().isNotEmpty()) {
            reportEnterCashierPage()
        }
        // Paired with pauseScrollHelpers in onPause.
        payPage.stopScrollHelpers()

        // Returns early when the dialog, its window or the container view is missing; otherwise
        // the container's background color is set to 0.
        val mask = dialog?.window?.findViewById<View>(ViewIds.sheet_container) ?: return
        mask.setBackgroundColor(0)
    }

    override fun onPause() {
        super.onPause()
        payPage.pauseScrollHelpers()
    }

    /**
     * Get called when android physical back keyboard event triggered
     * */
    private fun onDialogKeyDown(
        di: DialogInterface?,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Only the back key's ACTION_UP is consumed; the DOWN event and every other key return
        // false and get default handling.
        val action = event.action
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                when (action) {
                    KeyEvent.ACTION_UP -> {
                        // Uses the same content label as the close button, so tracking and the
                        // retention check match a close tap.
                        handleCloseAction("关闭")
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any click can fire, because handleCloseAction and the gear callbacks
        // track through mViewTrack.
        mViewTrack = createViewTrack(view)

        // 画质/下载场景只显示标题
        if (sceneType == "play_quality" || sceneType == "play_download") {
            // These two scenes also skip the episode-range layout in bindPayInfo, so only the
            // title stays visible.
            ViewUtils.setVisible(viewBind.pvTvTitle)
            ViewUtils.setInvisible(viewBind.pvTvPriceTitle)
            ViewUtils.setInvisible(viewBind.pvTvPrice)
            ViewUtils.setInvisible(viewBind.pvVLine)
            ViewUtils.setInvisible(viewBind.pvTvUnit)
            ViewUtils.setInvisible(viewBind.pvTvCount)
        }

        // method list
        paymentMethodManager = PaymentMethodList(viewBind.pvPaymentMethodRecyclerView) {
            // The retention dialog's dismiss callback calls this same method with a third argument
            // of true.
            payPage.viewModel.switchRechargeType(it, false)
        }

        // 初始化支付核心
        payPage = PvNativePayPage(
            true,
            this,
            this,  // 实现 PayPageListener
            payParams ?: PvPayPageOptions.default  // 传入参数
        )

        // 显示并绑定当前支付订单信息
        bindPayInfo()

        // 前往广告激励，弹出广告解锁弹窗
        viewBind.pvAdButton.setOnClickListener {
            // Drops rapid repeat taps before the listener opens its dialog.
            if (DimensionUtil.isFrequentClick()) return@setOnClickListener
            // The listener opens the ad dialog and gets updateSubtitleText and setLoadingState
            // back, so the ad flow can update this sheet's counter and loading state.
            payListener?.showDialog(this, ::updateSubtitleText, ::setLoadingState)
        }

        // Handed to payPage.initialize; the page calls it back when its loading or data state
        // changes.
        val loadStateListener = object : LoadStateListener {
            override fun onLoadingStateChanged(isLoading: Boolean) {
                payPage.showLoading(isLoading)
            }

            override fun onEmptyStateChanged(isEmpty: Boolean) {
            }

            // Rebuilds the data-driven layout: the method list, the retain checkbox, the list
            // height limit, any retention popup and the count text.
            override fun onRetry() {
                // Both stay 0 when their section is absent, so calculateMaxHeightForItems
                // subtracts nothing for it.
                var methodListHeight = 0
                var contentButtonHeight = 0

                if (payPage.viewModel.hasMultipleRecharge()) {
                    // 根据支付参数创建支付方式列表
                    val methods = PaymentMethodList.toPaymentMethods(
                        payPage.viewModel.rechargeList,
                        payPage.viewModel.getCurrentRechargeType()                           // 当前选中的 rechargeType
                    )
                    // Reserves 56 dp for the method list row in the height calculation.
                    methodListHeight = ViewUtils.dpFloatToPx(56f).toInt()
                    paymentMethodManager.setPaymentMethods(methods)
                } else {
                    paymentMethodManager.clear()
                }
                // The checkbox mirrors retainEnabled; the click handler in bindPayInfo flips the
                // flag and the box together.
                viewBind.pvThirdBottomCheckBox.isChecked = payPage.viewModel.retainEnabled
                val canShowInline = payPage.viewModel.canShowThirdPayGears()
                if (canShowInline) {
                    ViewUtils.setVisible(viewBind.pvThirdBottomCheckLayout)
                    contentButtonHeight = viewBind.pvThirdBottomCheckLayout.measuredHeight
                } else {
                    ViewUtils.setGone(viewBind.pvThirdBottomCheckLayout)
                }
                if (payPage.viewModel.payInfoItems.isNotEmpty()) {
                    // A lambda, so the limit is worked out each time the list asks, from the two
                    // captured heights.
                    viewBind.pvRecyclerview.maxHeightProvider = {
                        calculateMaxHeightForItems(
                            methodListHeight,
                            contentButtonHeight
                        )
                    }

                    // Retention popups are only considered once pay items exist.
                    dealShowRecommendRetainDialog()
                }

                ViewUtils.setVisible(viewBind.root)
                // 更新订单支付值
                if (payParams?.startOrder == payParams?.episodeOrder) {
                    viewBind.pvTvCount.text = payPage.viewModel.getRetainCountSum()
                } else {
                    viewBind.pvTvCount2.text = payPage.viewModel.getRetainCountSum()
                }
                // Refreshes the ad button from the options after the layout changes.
                updateBannerVisibility()
            }
        }
        // Must come before requestPay and submitPayment, so the load-state callbacks are in place
        // when data arrives.
        payPage.initialize(viewBind.pvRecyclerview, loadStateListener)
        // Registers the result and cancel callbacks before submitPayment starts the order request.
        payPage.requestPay(
            ::notifyPayResult,
            ::afterUserCancelPay
        )
        // 发起订单请求
        payPage.submitPayment()
        updateBannerVisibility()
        // Starts the scheme-id collector that sends the cashier-entry event once the id appears.
        observerSchemeId()
    }

    /**
     * 根据屏幕高度计算列表最大高度
     */
    private fun calculateMaxHeightForItems(
        methodListHeight: Int,
        contentButtonHeight: Int
    ): Int {
        // Allows 4/5 of the screen height. For example, at 2400 px and density 3 the limit is
        // 1920, minus 126 px for 42 dp, 168 px for the method row and, say, 100 px for the
        // checkbox, giving 1526.
        val maxScreenHeight = (this@PvNativePayDialogFragment.requireActivity().resources.displayMetrics.heightPixels * 4) / 5
        return maxScreenHeight - (ViewUtils.dpFloatToPx(42f).toInt() + methodListHeight + contentButtonHeight)
    }

    /**
     * 更新广告按钮状态
     */
    private fun updateBannerVisibility() {
        // Null options or a false flag hide the ad button.
        if (payParams?.adIsAvailable == true) {
            // A single-ad unlock shows an arrow with no subtitle; otherwise the title shows the
            // total and the subtitle shows the used/total counts.
            if (payParams?.adIsOneAdUnlock == true) {
                viewBind.pvTvAdTitle.text = LocalizedStrings.getString2(StringRes2.ad_unlock_single)
                val arrowRight = resources.getDrawable(DrawableIds.ic_ad_arrow_right)
                val dp = ViewUtils.dpFloatToPx(
                    12f
                ).toInt()
                // The bounds are set by hand because setCompoundDrawablesRelative draws the
                // drawable at the bounds it already has.
                arrowRight.setBounds(0, 0, dp, dp) // 调整大小
                viewBind.pvTvAdTitle.setCompoundDrawablesRelative(null, null, arrowRight, null)
                viewBind.pvTvAdSubtitle.visibility = View.GONE
            } else {
                viewBind.pvTvAdTitle.setCompoundDrawablesRelative(null, null, null, null)
                viewBind.pvTvAdTitle.text = String.format(
                    LocalizedStrings.getString2(StringRes2.ad_unlock_remaining),
                    payParams?.adShowCountDenominator
                )
                viewBind.pvTvAdSubtitle.visibility = View.VISIBLE
                viewBind.pvTvAdSubtitle
                    .text = String.format(
                    LocalizedStrings.getString2(StringRes2.ad_unlock_count),
                    payParams?.adShowCountMolecule,
                    payParams?.adShowCountDenominator
                )
            }
            viewBind.pvAdButton.visibility = View.VISIBLE
        } else {
            viewBind.pvAdButton.visibility = View.GONE
        }
    }

    /**
     * 更新条数
     */
    private fun updateSubtitleText(count: Int) {
        // Called back by the ad dialog; the new count replaces adShowCountMolecule, and the total
        // still comes from the options.
        viewBind.pvTvAdSubtitle
            .text = String.format(
            LocalizedStrings.getString2(StringRes2.ad_unlock_count),
            count,
            payParams?.adShowCountDenominator
        )
    }

    /**
     * 更新 Loading 状态
     */
    private fun setLoadingState(isLoading: Boolean) {
        payPage.showLoading(isLoading)
    }

    /**
     * Sent as page_type on every tracked event.
     */
    override fun getDisplayName(): String =
        "cashier"

    /**
     * Sent as page on every tracked event.
     */
    override fun getDisplayType(): String =
        "收银台"

    override fun onTrackEvent(
        trackable: Trackable,
        event: String,
        params: JSONObject?
    ): Boolean {
        // putIfAbsent keeps any value the caller set; with null params nothing is added, but true
        // is still returned.
        params?.putIfAbsent("page", getDisplayType())
        params?.putIfAbsent("page_type", getDisplayName())

        params?.let {
            it.putIfAbsent("cashier_id", payPage.viewModel.getSchemeId())
            it.putIfAbsent("duanju_id", dramaId)
            it.putIfAbsent("duanju_name", dramaName)
            it.putIfAbsent("juji_id", episodeId)
            it.putIfAbsent("juji_name", episodeName)
            // Reads the preference with a default of false and sends "1" or "0".
            it.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
            it.putIfAbsent("type", "default")
        }

        return true
    }

    override fun onGearClick(gear: PvGear, position: String?) {
        // Sends the clicked gear's JSON as the event params.
        mViewTrack.trackWithFlags("click_cashier_content", gear.toGearJson())
    }

    /**
     * Sends the paid gear's JSON under a different event name than a click.
     */
    override fun onGearPay(gear: PvGear) {
        mViewTrack.trackWithFlags("get_cashier_content", gear.toGearJson())
    }

    /**
     * 显示强推挽留弹窗
     */
    private fun showRetainDialog(returnUsrPayData: PvRetentionPayData) {
        // Marks the recharge retention as shown before the dialog opens.
        payPage.viewModel.setRechargeRetainShown(true)
        // The dialog's pay result goes to retentionPayResult, and payPage.showRetentionPay is
        // passed as the second callback.
        RetentionPayLauncher.showRetentionPay(
            childFragmentManager,
            returnUsrPayData,
            ::retentionPayResult,
            payPage::showRetentionPay
        )
    }

    /**
     * 用户取消支付后尝试显示挽留弹窗
     */
    private fun afterUserCancelPay(googleResponseCode: Int): Boolean {
        /**
         * 弹出挽留观察弹窗
         * */
        if (payPage.viewModel.selectedGear != null) {
            // Returns true only when a gear is selected and retention data exists for this billing
            // response code; otherwise false, and no dialog opens.
            payPage.viewModel.getRetentionPayDataFor(
                position = "play_orderinsert_retain",
                scene = "scene_click_gear",
                juId = dramaId,
                juName = dramaName,
                episodeId = episodeId,
                episodeName = episodeName,
                googleResponseCode = googleResponseCode
            )?.let {
                showRetainDialog(it)
                return true
            }
        }
        return false
    }

    /**
     * 处理窗口消失事件
     */
    override fun dismiss() {
        // Swallows any exception from dismissing, so callers never fail on a dismiss.
        runCatching {
            super.dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        runCatching {
            // Skips showing once the manager has saved its state; exceptions from show are
            // swallowed too.
            if (manager.isStateSaved) {
                return
            }
            super.show(manager, tag)
        }
    }

    /**
     * 绑定付款订单信息
     */
    private fun bindPayInfo() {
        val requireActivity = requireActivity()
        val arrowRight = requireActivity.resources.getDrawable(DrawableIds.ic_pay_arrow_right)
        val dp = ViewUtils.dpFloatToPx(
            12f
        ).toInt()
        arrowRight.setBounds(0, 0, dp, dp) // 调整大小
        // Equal orders, both null included, give the single-episode layout: the arrow goes on the
        // unit and the price title, and the price shows the bare title text.
        if (payParams?.startOrder == payParams?.episodeOrder) {
            viewBind.pvTvUnit.setCompoundDrawablesRelative(null, null, arrowRight, null)
            viewBind.pvTvPriceTitle.setCompoundDrawablesRelative(null, null, arrowRight, null)
            viewBind.pvTvPrice.text = titleText
            viewBind.pvTvCount.text = ""
        } else {
            if (sceneType != "play_quality" && sceneType != "play_download") {
                viewBind.pvTvPriceTitle.setCompoundDrawablesRelative(null, null, arrowRight, null)
                viewBind.pvTvPriceTitle.text = LocalizedStrings.getString2(StringRes2.price_title)
                //值有可能是空的，加容错
                val start = payParams?.startOrder?.toIntOrNull() ?: 1
                val end = payParams?.episodeOrder?.toIntOrNull() ?: 1
                viewBind.pvTvPrice.text = titleText+" "+LocalizedStrings.getFormattedStringArgs(StringRes2.episode_range, start, end)
                ViewUtils.setGone(viewBind.pvVLine)
                ViewUtils.setGone(viewBind.pvTvUnit)
                ViewUtils.setVisible(viewBind.pvTvUnit2)
                ViewUtils.setGone(viewBind.pvTvCount)
                ViewUtils.setVisible(viewBind.pvTvCount2)
                // Moves the guideline to 60 dp to make room for the range layout's second unit and
                // count views.
                viewBind.pvGuideline.setGuidelineBegin(
                    ViewUtils.dpFloatToPx(
                        60f
                    ).toInt()
                )
                viewBind.pvTvUnit2.setCompoundDrawablesRelative(null, null, arrowRight, null)
                viewBind.pvTvCount2.text = ""
            }
        }

        // Blank-area and close taps share handleCloseAction and differ only in the content label
        // they track.
        viewBind.pvBlankArea.setOnClickListener {
            handleCloseAction("空白")
        }

        viewBind.pvClose.setOnClickListener {
            handleCloseAction("关闭")
        }
        viewBind.pvThirdBottomCheckLayout.setDebounceClickListener {
            // Flips the flag and syncs the checkbox; onRetry sets the box from the same flag after
            // each load.
            payPage.viewModel.retainEnabled = !payPage.viewModel.retainEnabled
            viewBind.pvThirdBottomCheckBox.isChecked = payPage.viewModel.retainEnabled
        }
    }

    private fun notifyPayResult(
        isSuccess: Boolean,
        isLoading: Boolean,
        payInfo: PaymentInfo
    ) {
        // Without a listener this returns before the loading state changes and before any success
        // handling.
        if (payListener == null) {
            PvLOG.logError(
                "PvNativePayDialogFragment",
                "PvNativePayDialogFragment #  notifyPayResult()  no listener "
            )
            return
        }
        payPage.showLoading(isLoading)
        if (isSuccess) {
            // Wraps the toasts and the source reporting, so an exception there still lets
            // handlePayResult run.
            runCatching {
                when {
                    // Each of the two known source types shows its own toast and passes the same
                    // code to payPage; other types go straight to handlePayResult.
                    payInfo.isSourceType1050() -> {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.pay_success_toast))
                        payPage.onPaySourceChanged(1050)
                    }

                    payInfo.isSourceType1060() -> {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.subscribe_success_toast))
                        payPage.onPaySourceChanged(1060)
                        if (payInfo.isSubscriptionBenefitType1()) {
                            // Runs in GlobalScope on IO, so the VIP refresh goes on after the
                            // dialog is gone; its errors are swallowed.
                            GlobalScope.launch(Dispatchers.IO) {
                                runCatching {
                                    MineProvider.provider?.refreshVipStatus()
                                }
                            }
                        }
                    }
                }
            }
            handlePayResult(payInfo)
        } else {
            // Failure is passed on with two empty strings as the extra arguments.
            payListener?.onPayFailed(payInfo, "", "")
        }
    }

    /**
     * Tracks the close, then shows a retention dialog when retention data exists; the elvis
     * dismiss runs only when that data is null.
     */
    private fun handleCloseAction(content: String) {
        // 上报关闭行为
        mViewTrack.trackWithFlags("click_cashier_content", JSONObject().apply {
            putIfAbsent("content", content)
            putIfAbsent("position", "关闭")
        })
        // 获取挽留弹窗信息
        payPage.viewModel.getRetentionPayDataFor(
            position = "play_orderinsert_retain",
            scene = "scene_onback_press",
            juId = dramaId,
            juName = dramaName,
            episodeId = episodeId,
            episodeName = episodeName
        )?.also { returnUsrPayData ->
            // 显示挽留弹窗
            showRetainDialog(returnUsrPayData)
        } ?: dismiss()
    }

    /**
     * Receives results from both kinds of retention dialog and handles them the same way as a
     * direct payment.
     */
    private fun retentionPayResult(isSuccess: Boolean, rechargeInfo: PaymentInfo) {
        if (isSuccess) {
            handlePayResult(rechargeInfo)
        } else {
            payListener?.onPayFailed(rechargeInfo, "", "")
        }
    }

    /**
     * 处理支付成功后的显示和通知逻辑
     */
    private fun handlePayResult(payInfo: PaymentInfo) {
        // Type 36, or any source other than 1060, notifies and dismisses at once; otherwise the
        // subscription success dialog opens first, and its callback notifies and dismisses.
        if (payInfo.isRechargeType36() || !payInfo.isSourceType1060()) {
            payListener?.onPaySuccess(payInfo)
            dismiss()  // 关闭 Dialog
        } else {
            PvPayPalSubSuccessDialog.show(childFragmentManager) {
                payListener?.onPaySuccess(payInfo)
                dismiss()  // 关闭 Dialog
            }
        }
    }

    private fun dealShowRecommendRetainDialog() {
        // A retain-popup gear takes priority; with none, the repeat-purchase retention data is
        // tried in the run block.
        payPage.viewModel.getRetainPopupGear()?.also { recommendedGear ->
            val paypal = if (recommendedGear.isWalletMethod()) {
                // A wallet-method gear needs a non-empty recharge name, sent as the paypal field;
                // without one it returns before setting either shown flag.
                val payToken = payPage.viewModel.getRechargeName(recommendedGear.rechargeType)
                if (payToken.isNullOrEmpty()) {
                    PvLOG.logDebug(
                        "Retention_data",
                        "payermax 回流档位 没有找到paytoken  不显示弹窗"
                    )
                    return
                }
                payToken
            } else {
                ""
            }
            // Both flags are set only once the dialog is sure to open.
            payPage.viewModel.setRechargeRetainShown(true)
            payPage.viewModel.setPriceDialogShown(true)
            val returnUsrPayData =
                PvReturnUsrPayData(
                    recommendedGear,
                    payPage.viewModel.getSchemeId(),
                    paypal,
                    "play_discount"
                ).apply {
                    event_juId = dramaId
                    event_juName = dramaName
                    event_episodeId = episodeId
                    event_episodeName = episodeName
                }

            // The last callback switches back to the current recharge type, with true as the third
            // argument.
            PvReturningUsrDialog.Companion.show(
                childFragmentManager,
                returnUsrPayData,
                ::retentionPayResult,
                {
                    payPage.viewModel.getCurrentRechargeType()?.let {
                        payPage.viewModel.switchRechargeType(it, false, true)
                    }
                }
            )
            PvLOG.logDebug("Retention_data", "显示回流用户 比价弹窗")
        } ?: run {
            // The fallback shows the standard retention dialog for the repeat-purchase scene, or
            // nothing when no data comes back.
            payPage.viewModel.getRetentionPayDataFor(
                position = "play_orderinsert_retain",
                scene = "scene_repeat_purchase_sub",
                juId = dramaId,
                juName = dramaName,
                episodeId = episodeId,
                episodeName = episodeName
            )?.also { returnUsrPayData ->
                // 显示挽留弹窗
                showRetainDialog(returnUsrPayData)
            }
        }
    }

    private fun reportEnterCashierPage() {
        mViewTrack.trackWithFlags(
            "enter_cashier_page",
            JSONObject(),
        )
    }

    /**
     * These getters turn missing options into empty strings for tracking and layout.
     */
    private val episodeId: String
        get() = payParams?.episodeId ?: ""

    private val episodeName: String
        get() = payParams?.episodeName ?: ""

    private val sceneType: String
        get() = payParams?.payForm ?: ""

    private val titleText: String
        get() = payParams?.price ?: ""

    private val dramaId: String
        get() = payParams?.lordeRexId ?: ""

    private val dramaName: String
        get() = payParams?.lordeRexName ?: ""

    /**
     * Every event from the tracker goes into onTrackEvent for enrichment.
     */
    private fun createViewTrack(view: View): ViewTrack =
        PageViewTrack(this, view) { trackable, event, params ->
            onTrackEvent(trackable, event, params)
        }

    private fun observerSchemeId() {
        // Collects for the fragment's lifecycle; a non-null id reports entry only while resumed,
        // and otherwise onResume reports it.
        lifecycleScope.launch {
            payPage.viewModel.schemeIdState.collect {
                if (it != null) {
                    if (isResumed) {
                        reportEnterCashierPage()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shows the dialog at once and returns the fragment even when show skipped it because the
         * state was already saved.
         */
        fun newInstance(fragmentManager: FragmentManager, bundle: Bundle): PvNativePayDialogFragment {
            val fragment = PvNativePayDialogFragment()
            fragment.arguments = bundle
            fragment.show(fragmentManager, "PvNativePayDialogFragment")
            return fragment
        }
    }
}
