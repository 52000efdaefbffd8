/*
 * Runs a VIP benefits payment screen that builds a PvNativePayPage from the fragment arguments and
 * draws the payment-method list, subscribe button, account line and retain checkbox from that
 * page's view model. When the arguments turn on mock mode, a MockPaymentData scenario supplies
 * cashier data to load instead of submitting payment. The scenario also overrides badges, icons,
 * the masked account and the first recharge type. A successful payment shows a toast, sometimes a
 * PayPal subscription dialog, then maybe a login-bind dialog, and ends in refreshPayPage, which
 * resets the per-load flags and reloads. A user cancel or a back press asks the view model for
 * retention data and opens the retention dialog only when that data exists.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import account.LoginBindProvider
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.pricing.PaymentInfo
import app.billing.pricing.isLoading
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvPayViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView
import databinding.PvVipBenefitsPayBinding
import errorview.ErrorViewDrawables
import payment.gear.toGearJson
import icons.DrawableIds
import kotlinx.coroutines.launch
import app.account.LoginSource
import pay.options.PvPayPageOptions
import org.json.JSONObject
import app.payment.LoadStateListener
import app.payment.PvVipBenefitsPaymentMethodItem
import app.payment.RechargeItemAdapter
import app.payment.RetentionPayLauncher
import res.DrawableRes2
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import app.track.TrackInfo
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil
import app.ToastUtil
import app.density.ViewUtils

class PvVipBenefitsPayFragment : PvFragmentBase(), TrackInfo,
    PvNativePayPage.PayViewTrack {

    // ==================== 属性 ====================

    private lateinit var binding: PvVipBenefitsPayBinding
    /**
     * Makes selectPendingGear switch to the mock scenario's first recharge type at most once per
     * load; refreshPayPage clears it so the next retry can apply it again.
     */
    private var isPayRequested = false
    /**
     * When there are more than three payment methods, this decides whether the list shows all of
     * them. On create and on each refresh it is reset to the scenario's startExpanded, so it is
     * false outside mock mode.
     */
    private var isMethodsExpanded = false

    /**
     * Clicks on a row go to selectPaymentMethod; updatePaymentMethods rebuilds the list this
     * adapter shows.
     */
    private val paymentMethodAdapter = RechargeItemAdapter(::selectPaymentMethod)

    /**
     * Null unless the arguments enable mock mode; many branches below choose between mock and real
     * behaviour by testing it for null.
     */
    private val mockConfig by lazy { createMockConfig() }
    /**
     * Created once per fragment instance, so it outlives the view. onDestroyView releases it and
     * the next onViewCreated initializes it again.
     */
    private val payPage by lazy { createPayPage() }

    companion object {
        /**
         * Drops pay info items of type 15 before PvNativePayPage uses the list.
         */
        private val itemFilter: (List<PvPayInfoItem>) -> List<PvPayInfoItem> =
            { it.filter { item -> item.type != 15 } }

        /**
         * The bundle becomes the fragment arguments. It is read for the mock keys, scene_type,
         * position_number and push_id, and by PvPayPageOptions.fromBundle.
         */
        fun newInstance(args: Bundle?): PvVipBenefitsPayFragment {
            return PvVipBenefitsPayFragment().apply { arguments = args }
        }
    }

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fitsSystemWindows(false) lets content draw under the status bar; setupToolbar makes up
        // for this with a top margin equal to the status bar height.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .navigationBarColorInt(Color.parseColor("#0F0F0F"))
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .fitsSystemWindows(false)
            .init()
        // Reading mockConfig here forces its lazy creation from the arguments.
        isMethodsExpanded = mockConfig?.startExpanded == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PvVipBenefitsPayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupViews()
        // setupViews has already attached the payment-method adapter before the page initializes.
        // On a retry the listener first applies the mock first type, then rebuilds the method
        // list, then updates the bottom controls.
        payPage.initialize(binding.pvRecyclerview, object : LoadStateListener {
            override fun onRetry() {
                selectPendingGear()
                updatePaymentMethods()
                refreshPayUi()
            }

            override fun onEmptyStateChanged(isEmpty: Boolean) {
                if (isEmpty) showErrorState() else showContent()
            }

            override fun onLoadingStateChanged(isLoading: Boolean) {
                // The loading state reported by the page is passed back to the page's own loading
                // indicator.
                payPage.showLoading(isLoading)
            }
        })
        payPage.onRestoreComplete = { scrollToTop() }
        // actionPayResult gets every pay outcome; afterUsrCancelPay returns whether it handled a
        // user cancel by showing a retention dialog.
        payPage.requestPay(::actionPayResult, ::afterUsrCancelPay)
        setupSchemeIdListener()
        // The first load runs here. The back callback is registered last and is tied to the view
        // lifecycle.
        refreshPayPage()
        registerBackCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view-bound parts are released; payPage itself stays and is initialized again
        // with the new RecyclerView.
        payPage.release()
    }

    override fun onResume() {
        super.onResume()
        // Tracks page entry on resume once a scheme id exists; before that, setupSchemeIdListener
        // tracks when the id arrives.
        if (payPage.viewModel.getSchemeId().isNotEmpty()) {
            trackEnterVipPage()
        }
        payPage.stopScrollHelpers()
        val vm = payPage.viewModel
        // Reloads on resume only outside mock mode and only after a successful load; a product
        // flow that is still loading leaves the current data alone.
        if (mockConfig == null &&
            vm.viewState.value == PvPayViewModel.ViewState.SuccessState
        ) {
            // Skip the refresh while the product list is still loading
            if (vm.payService?.productFlow?.value?.isLoading == true) return
            refreshPayPage()
        }
    }

    override fun onPause() {
        super.onPause()
        payPage.pauseScrollHelpers()
    }

    // ==================== 初始化 ====================

    private fun createMockConfig(): MockPaymentData.Scenario? {
        // Mock mode needs arguments and a true vipBenefitsMockMode flag; a missing flag reads as
        // false.
        val args = arguments ?: return null
        if (!args.getBoolean("vipBenefitsMockMode")) return null
        return MockPaymentData.scenarioFor(arguments?.getString("vipBenefitsMockCase"))
    }

    private fun createPayPage(): PvNativePayPage {
        // Falls back to the default options when there are no arguments or fromBundle returns
        // null.
        val opts = PvPayPageOptions.fromBundle(arguments)
            ?: PvPayPageOptions.default
        return PvNativePayPage(false, this, this, opts, itemFilter)
    }

    // ==================== 支付流程 ====================

    private fun refreshPayPage() {
        // Clearing the flag lets the next onRetry apply the mock first type again.
        isPayRequested = false
        isMethodsExpanded = mockConfig?.startExpanded == true
        val config = mockConfig
        if (config != null) {
            // The mock path loads the scenario's cashier data straight into the view model; the
            // real path submits payment through the page.
            payPage.viewModel.loadData(true, config.cashierData)
        } else {
            payPage.submitPayment()
        }
    }

    private fun actionPayResult(success: Boolean, isLoading: Boolean, config: PaymentInfo) {
        // The loading indicator is updated even when the payment failed, and only then does a
        // failure return.
        payPage.showLoading(isLoading)
        if (!success) return
        // Source type 1050 gets its own success toast; every other source gets the general one.
        val msg = if (config.isSourceType1050())
            StringResources.getStringFromRes(StringRes2.paySuccessSourceToast)
        else
            StringResources.getStringFromRes(StringRes2.paySuccessToast)
        ToastUtil.showText(msg)
        payPage.onPaySourceChanged(config.sourceType)
        handlePaymentResult(config)
    }

    /** true=已处理（弹出挽留弹窗），false=未处理 */
    private fun afterUsrCancelPay(errorCode: Int): Boolean {
        val vm = payPage.viewModel
        // Without a selected gear the cancel is left unhandled; it is also unhandled when the view
        // model returns no retention data.
        if (vm.selectedGear == null) return false
        // The scene comes from orderType, and the Google response code of the cancelled payment is
        // passed along.
        val retain = vm.getRetentionPayDataFor(
            getRetainScene(), "scene_click_gear", googleResponseCode = errorCode, isVipBenefits = payPage.isVipSource
        ) ?: return false
        showRetainDialog(retain)
        return true
    }

    private fun handlePaymentResult(config: PaymentInfo) {
        // Example: source 1060 with a recharge type other than 36 shows the PayPal subscription
        // dialog first and continues only from its callback. Every other combination goes straight
        // on.
        if (!config.isRechargeType36() && config.isSourceType1060()) {
            PvPayPalSubSuccessDialog.show(childFragmentManager) { tryShowRetainDialog() }
        } else {
            tryShowRetainDialog()
        }
    }

    private fun tryShowRetainDialog() {
        // A null provider makes shown null. In that case, or when nothing is shown, the page
        // refreshes at once; if the dialog is shown, its callback does the refresh.
        val shown = LoginBindProvider.provider?.showLoginBindDialogIfNeed(
            childFragmentManager,
            LoginSource.RechargeSource,
            getViewTrackOptional()
        ) { refreshPayPage() }
        if (shown != true) refreshPayPage()
    }

    private fun selectPendingGear() {
        // Only mock mode uses this, and only once per load.
        val config = mockConfig ?: return
        if (isPayRequested) return
        val vm = payPage.viewModel
        // Example: scenario type 2 while the current type is 1 switches to 2 once. If the current
        // type is already 2, only the flag is set.
        if (vm.getCurrentRechargeType() != config.initialSelectedType) {
            isPayRequested = true
            vm.switchRechargeType(config.initialSelectedType, true, true)
        } else {
            isPayRequested = true
        }
    }

    // ==================== 支付方式 ====================

    private fun selectPaymentMethod(type: Int) {
        payPage.viewModel.switchRechargeType(type, true)
    }

    private fun updatePaymentMethods() {
        val vm = payPage.viewModel
        val items = vm.rechargeList
        // An empty recharge list clears the adapter and hides the expand toggle.
        if (items.isEmpty()) {
            paymentMethodAdapter.submitList(emptyList())
            ViewUtils.setGone(binding.pvPaymentMethodToggleLayout)
            return
        }

        val selectedType = vm.getCurrentRechargeType()
        val allItems = items.map { item ->
            val type = item.rechargeType
            val config = mockConfig
            PvVipBenefitsPaymentMethodItem(
                rechargeType = type,
                isSelected = selectedType != null && type == selectedType,
                badgeText = config?.paymentBadgeTexts?.get(type) ?: item.discountPercent,
                iconUrl = if (mockConfig?.mockIconResMap?.containsKey(type) == true) null else item.imgUrl,
                iconResId = mockConfig?.mockIconResMap?.get(type),
            )
        }

        // Example: with five methods, the collapsed list shows the first three and the toggle is
        // visible, and the expanded list shows all five. With three or fewer, all are shown and
        // the toggle is hidden.
        val shouldShowToggle = allItems.size > 3
        paymentMethodAdapter.submitList(
            if (shouldShowToggle && !isMethodsExpanded) allItems.take(3) else allItems
        )

        if (shouldShowToggle) {
            ViewUtils.setVisible(binding.pvPaymentMethodToggleLayout)
            // The toggle text and its end drawable both follow the current expanded state.
            binding.toggleText.text = getString(
                if (isMethodsExpanded) StringRes2.toggleExpandedText else StringRes2.toggleCollapsedText
            )
            binding.toggleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                if (isMethodsExpanded) DrawableIds.toggleExpandedIcon else DrawableIds.toggleCollapsedIcon, 0
            )
        } else {
            ViewUtils.setGone(binding.pvPaymentMethodToggleLayout)
        }
    }

    private fun onToggleMethodsClick(view: View) {
        // Only the expanded flag changes; the rows are rebuilt from the view model's current list.
        isMethodsExpanded = !isMethodsExpanded
        updatePaymentMethods()
    }

    // ==================== 支付 UI ====================

    private fun refreshPayUi() {
        val vm = payPage.viewModel

        // The subscribe button appears only when the type 9 item holds a non-empty list; data that
        // is not a list counts as empty.
        val subscribeData = vm.payInfoItems.firstOrNull { it.type == 9 }?.data
        val hasSubscribeOption = !(subscribeData as? List<*>).isNullOrEmpty()
        if (hasSubscribeOption) {
            ViewUtils.setVisible(binding.pvSubscribeNow)
        } else {
            ViewUtils.setGone(binding.pvSubscribeNow)
        }

        val selectedType = vm.getCurrentRechargeType()
        val matchedItem = vm.rechargeList.firstOrNull { it.rechargeType == selectedType }
        // A non-null masked account from the scenario wins over the real account name, and blank
        // text hides the line.
        val accountDesc = mockConfig?.maskedAccount ?: matchedItem?.accountName.orEmpty()
        if (accountDesc.isBlank()) {
            ViewUtils.setGone(binding.pvPayAccountDesc)
        } else {
            ViewUtils.setVisible(binding.pvPayAccountDesc)
            binding.pvPayAccountDesc.text = accountDesc
        }

        if (vm.canShowThirdPayGears()) {
            ViewUtils.setVisible(binding.pvThirdBottomCheckLayout)
        } else {
            ViewUtils.setGone(binding.pvThirdBottomCheckLayout)
        }
        // The checkbox always mirrors the view model's retainEnabled flag.
        binding.thirdBottomCheckBox.isChecked = vm.retainEnabled
    }

    // ==================== 挽留 ====================

    private fun showRetainDialog(data: PvRetentionPayData) {
        // Marks the retain dialog as shown before launching it. Its pay result goes to
        // retentionPayResult, and payPage::showRetentionPay is passed as the second callback.
        payPage.viewModel.setRechargeRetainShown(true)
        RetentionPayLauncher.showRetentionPay(
            childFragmentManager, data,
            ::retentionPayResult, payPage::showRetentionPay
        )
    }

    private fun retentionPayResult(success: Boolean, config: PaymentInfo) {
        // A failed retention payment does nothing; a successful one follows the same path as a
        // normal success.
        if (success) handlePaymentResult(config)
    }

    /**
     * The checkin_pop order type uses its own retain scene; every other order type uses
     * mine_topup_retain.
     */
    private fun getRetainScene(): String =
        if (payPage.orderType == "checkin_pop") "checkin_pop_retain" else "mine_topup_retain"

    // ==================== 视图 ====================

    private fun setupViews() {
        val rv = binding.paymentMethodRecyclerView
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = paymentMethodAdapter
        // With a null item animator, resubmitting the list does not animate rows.
        rv.itemAnimator = null
        // Nested scrolling is turned off on the payment-method list.
        rv.isNestedScrollingEnabled = false
        binding.pvPaymentMethodToggleLayout.setDebounceClickListener { onToggleMethodsClick(it) }
        binding.pvSubscribeNow.setDebounceClickListener { payPage.triggerSubscribeButton() }
        // Each click flips retainEnabled in the view model and updates the checkbox to match.
        binding.pvThirdBottomCheckLayout.setDebounceClickListener {
            payPage.viewModel.retainEnabled = !payPage.viewModel.retainEnabled
            binding.thirdBottomCheckBox.isChecked = payPage.viewModel.retainEnabled
        }
    }

    private fun setupToolbar() {
        // This cast needs the toolbar's parent to be a RelativeLayout. The top margin keeps the
        // toolbar below the transparent status bar.
        val layoutParams = binding.toolbar.root.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(
            0,
            DimensionUtil.getStatusBarHeight(),
            0,
            0
        )
        binding.toolbar.root.layoutParams = layoutParams
        binding.toolbar.background.setBackgroundColor(Color.TRANSPARENT)
        binding.toolbar.title.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // The title is styled and then hidden.
            ViewUtils.setGone(this)
        }
        binding.toolbar.back.apply {
            visibility = View.VISIBLE
            // Activity.onBackPressed goes through the back dispatcher, so this button reaches the
            // retention callback below.
            setOnClickListener { requireActivity().onBackPressed() }
        }
    }

    private fun registerBackCallback() {
        val dispatcher = requireActivity().onBackPressedDispatcher
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val vm = payPage.viewModel
                // A back press asks for retention data under scene_onback_press, with no error
                // code.
                val retain = vm.getRetentionPayDataFor(
                    getRetainScene(), "scene_onback_press", isVipBenefits = payPage.isVipSource
                )
                if (retain != null) {
                    showRetainDialog(retain)
                } else {
                    // Disabling this callback before dispatching again lets the next handler run;
                    // without it the dispatcher would call this callback again. It stays disabled
                    // for the rest of this view's life.
                    isEnabled = false
                    dispatcher.onBackPressed()
                }
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        dispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun scrollToTop() {
        binding.pvRecyclerview.scrollToPosition(0)
    }

    // ==================== 状态视图 ====================

    private fun showContent() {
        binding.errorView.visibility = View.GONE
        binding.contentView.visibility = View.VISIBLE
    }

    private fun showErrorState() {
        binding.errorView.apply {
            setIcon(DrawableRes2.errorEmptyIcon)
            setButtonBackground(ErrorViewDrawables.buttonBackground)
            setTip(LocalizedStrings.getString2(StringRes2.errorEmptyTip))
            setButtonText(LocalizedStrings.getString2(StringRes2.errorEmptyButton))
            // Retry hides the error view, shows the content again and reloads the page.
            setButtonClickListener { onErrorRetry(binding.errorView) }
            visibility = View.VISIBLE
        }
        binding.contentView.visibility = View.GONE
    }

    private fun onErrorRetry(errorView: PvErrorEmptyView) {
        errorView.visibility = View.GONE
        binding.contentView.visibility = View.VISIBLE
        refreshPayPage()
    }

    // ==================== SchemeId ====================

    private fun setupSchemeIdListener() {
        // The collection is cancelled when the view is destroyed. Entry is tracked only for a
        // non-null scheme id that arrives while the fragment is resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            payPage.viewModel.schemeIdState.collect { schemeId ->
                if (schemeId != null && isResumed) trackEnterVipPage()
            }
        }
    }

    private fun trackEnterVipPage() {
        val data = JSONObject().apply {
            if (mockConfig != null) {
                // Mock sessions record which mock case was loaded.
                putIfAbsent("mock_case", arguments?.getString("vipBenefitsMockCase"))
            }
            val args = arguments
            // Only a push scene adds the push fields, copied from the arguments.
            if (args != null && args.getString("scene_type") == "push") {
                putIfAbsent("scene", "push")
                putIfAbsent("position_number", args.getString("position_number"))
                putIfAbsent("push_id", args.getString("push_id"))
            }
        }
        // The third argument passed to trackWithFlags here is true.
        trackWithFlags("enter_vip_page", data, true)
    }

    // ==================== 追踪 ====================

    override fun onGearClick(gear: PvGear, asset: String?) {
        // The gear JSON gets the gear's UI position; the optional asset is stored under position.
        val data = gear.toGearJson().also { json ->
            json.putIfAbsent("position_number", gear.uiPos)
            asset?.let { json.put("position", it) }
        }
        trackWithFlags("click_vip_content", data)
    }

    override fun onGearPay(gear: PvGear) {
        val data = gear.toGearJson().also { it.putIfAbsent("position_number", gear.uiPos) }
        trackWithFlags("get_vip_content", data)
    }

    /**
     * Mock sessions report a separate name and type so they can be told apart from real ones.
     */
    override fun getDisplayName(): String = if (mockConfig != null) "vip_mock" else "vip"
    override fun getDisplayType(): String = if (mockConfig != null) "vip权益页mock" else "vip权益页"

    override fun onTrackEvent(trackable: Trackable, event: String, data: JSONObject?): Boolean {
        // Fields are added only to non-null data and only when absent; the event then goes on to
        // the default tracking.
        data?.putIfAbsent("cashier_id", payPage.viewModel.getSchemeId())
        data?.putIfAbsent("type", if (mockConfig != null) "mock" else "default")
        return super.onTrackEvent(trackable, event, data)
    }
}
