/*
 * Shows a half-screen cashier bottom sheet: a two-column grid of purchasable gears, a
 * payment-method picker, an auto-renew checkbox and a pay button, with PvHalfScreenPayViewModel
 * loading data and running purchases. onCreate parses the arguments into PvPayPageOptions and
 * fetches the result listener from PayListenerRegistry by token. onViewCreated then wires
 * tracking, clicks, the grid, the ViewModel observers and the purchase-result callback before it
 * requests data. Gear-list emissions drive adapter updates, price labels, the scroll hint and
 * exposure tracking; purchase results drive the loading dialog, the toasts and the listener
 * callbacks. onDestroy reports the `paying` flag and releases the registry entry.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew

import binding.PvHalfScreenPayBinding
import pay.registry.PayListenerRegistry
import account.MineProvider
import app.InstallSourceUtil
import app.ToastUtil
import app.charge.GridSpacingDecoration
import app.density.ViewUtils
import app.grade.model.CommonPrefs
import app.libbase.SoldaTiaUtils
import app.payment.callback.PaymentDialogListener
import app.resources.ViewIds
import app.unlock.stat.LocalizedStrings
import app.track.PageViewTrack
import app.track.Trackable
import app.track.TrackInfo
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalConfirmDialog
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import app.theme.PvDialogTheme
import app.theme.StringRes2
import id.ExposureTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.DrawableIds
import org.json.JSONObject
import pay.options.PvPayPageOptions
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import payment.PaymentMethodView
import payment.gear.getGearType
import payment.gear.isAutoRenewable
import payment.gear.toGearJson
import draleza.clearCache
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Implements Trackable and TrackInfo so the page tracker can read its display type and name and
 * route every event through onTrackEvent for enrichment.
 */
class PvHalfScreenPayFragment :
    BottomSheetDialogFragment(),
    Trackable,
    TrackInfo {

    companion object {

        private const val LOG_TAG = "HalfScreenPay_Fragment"

        /**
         * Argument key for the registry token. It is read in onCreate to look up the listener and
         * read again in onDestroy to remove the entry.
         */
        private const val IDRAMA_PAY_LISTENER_TOKEN = "idrama_pay_listener_token"
    }

    //半屏收银台页面的view绑定类
    private lateinit var viewBind: PvHalfScreenPayBinding

    //view绑定类的track实现
    private lateinit var mViewTrack: ViewTrack

    //收银台档位item的适配器对象
    private lateinit var mAdapter: PaymentItemAdapter

    //加载进度dialog
    private var loadingDialog: PvOverseaProgressDialog? = null

    //档位item的曝光帮助类
    private var exposureHelper: ExposureTracker? = null

    //支付方式显示管理类
    private lateinit var paymentMethodManager: PaymentMethodView

    //支付事件的监听类对象
    private var payListener: PaymentDialogListener? = null

    //收银台页的参数
    private var payParams: PvPayPageOptions? = null

    //标记用户是否点击过档位或发起过支付，销毁时回传给监听
    private var paying = false

    //当前收银台半屏页的viewModel对象
    private val viewModel by lazy { ViewModelProvider(this)[PvHalfScreenPayViewModel::class.java] }

    /**
     * Each of these getters reads payParams on every access, so it yields an empty string before
     * onCreate runs or when the field is absent.
     */
    private val dramaId get() = payParams?.lordeRexId.orEmpty()

    private val dramaName get() = payParams?.lordeRexName.orEmpty()

    private val episodeId get() = payParams?.episodeId.orEmpty()

    private val episodeName get() = payParams?.episodeName.orEmpty()

    private val playType get() = payParams?.payForm.orEmpty()

    private val priceTitle get() = payParams?.price.orEmpty()

    /**
     * Sent as the "page" field of every enriched event; getDisplayName supplies "page_type".
     */
    override fun getDisplayType(): String {
        //viewTrack相关
        return "收银台"
    }

    override fun getDisplayName(): String {
        //viewTrack相关
        return "cashier"
    }

    /**
     * Showing after the host saved its state would commit a transaction that throws, so the call
     * is skipped then. Any other throwable from show is swallowed, and the caller gets no signal
     * that the sheet did not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (manager.isStateSaved) return
            super.show(manager, tag)
        } catch (e: Throwable) {
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //参数处理
        payParams = PvPayPageOptions.fromArguments(arguments)
        //获取支付回调的监听对象
        val token = arguments?.getString(IDRAMA_PAY_LISTENER_TOKEN)
        // With no token, payListener stays null. notifyPayResult then logs and returns early, so
        // no loading dialog, toast or success handling happens.
        if (token != null) {
            payListener = PayListenerRegistry.get(token)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context
        val dialog = if (context != null) {
            BottomSheetDialog(context, PvDialogTheme.half_screen_pay)
        } else {
            //context为空时使用父类实现
            super.onCreateDialog(savedInstanceState)
        }

        //设置底部弹窗的弹出样式
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // The sheet opens fully and cannot be dragged down. It closes only through the close
            // button, the blank area, the back key or the end of a successful payment.
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isDraggable = false
        }

        //不允许点击外部空白区域取消dialog
        dialog.setCanceledOnTouchOutside(false)

        //设置返回键取消dialog事件的监听
        dialog.setOnKeyListener(::onBackKeyEvent)
        return dialog
    }

    //创建viewBind对象
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment attaches the returned root to the dialog
        // itself.
        viewBind = PvHalfScreenPayBinding.inflate(inflater, container, false)
        return viewBind.root
    }

    /**
     * The listener learns once, on destroy, whether the user picked a gear or started a payment.
     * The registry entry is then removed, except across a configuration change. requireArguments
     * throws if the fragment was created
     * without arguments.
     */
    override fun onDestroy() {
        super.onDestroy()
        //调用支付事件的监听器方法
        payListener?.onInteractionChanged(paying)
        //清除支付回调监听的缓存对象id
        if (activity?.isChangingConfigurations != true) {
            PayListenerRegistry.remove(requireArguments().getString(IDRAMA_PAY_LISTENER_TOKEN))
        }
        //回收适配器引用
        if (::mAdapter.isInitialized) {
            mAdapter.release()
        }
        //回收支付方式管理器引用
        if (::paymentMethodManager.isInitialized) {
            paymentMethodManager.clear()
        }
        // The loading dialog lives in the activity's fragment manager, not in this sheet, so it
        // has to be dismissed explicitly here.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
        exposureHelper?.stopTracking()
        exposureHelper = null
    }

    /**
     * Fires on every dialog dismissal and before onDestroy, so the listener sees onDismiss first
     * and onInteractionChanged afterwards.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        payListener?.onDismiss()
    }

    override fun onPause() {
        super.onPause()
        // Exposure tracking stops while paused and restarts in onResume, so items are not counted
        // while the page is hidden.
        exposureHelper?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        mViewTrack.trackWithFlags("__event_page_on_resume", null)
        // A non-empty schemeId means data has already loaded, so returning to the page resends
        // enter_cashier_page. While it is still empty, the enter event is left to the schemeIdFlow
        // collector.
        if (viewModel.schemeId.isNotEmpty()) {
            trackEnterCashier()
        }
        exposureHelper?.startTracking()
        // Clears the background of the material bottom-sheet container so only the layout's own
        // background shows.
        dialog?.window?.findViewById<View>(ViewIds.bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onTrackEvent(
        trackable: Trackable,
        event: String,
        params: JSONObject?,
    ): Boolean {
        //添加参数
        params?.putIfAbsent("page", getDisplayType())
        // Fields are added with putIfAbsent, and only when params is non-null. cashier_id takes
        // the ViewModel's current schemeId at the moment the event fires.
        params?.putIfAbsent("page_type", getDisplayName())
        params?.run {
            putIfAbsent("cashier_id", viewModel.schemeId)
            putIfAbsent("duanju_id", dramaId)
            putIfAbsent("duanju_name", dramaName)
            putIfAbsent("juji_id", episodeId)
            putIfAbsent("juji_name", episodeName)
            val drama = CommonPrefs.isDramaVideoEnabled(false)
            // put_user is "1" when the CommonPrefs flag (default false) is on and "0" otherwise.
            putIfAbsent("put_user", if (drama) "1" else "0")
            putIfAbsent("type", "vertical_scroll")
        }
        return true
    }

    /**
     * The order matters. mViewTrack must exist before any tracked click, mAdapter before the
     * observers call updateGearListLater, and the cache callback before data loads.
     * requestPaymentInfo runs last so every consumer is ready when results arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //创建viewTrack
        mViewTrack = createViewTracker(view)
        //初始化点击事件监听
        setupClickListeners()
        //初始化RecyclerView适配器
        setupRecyclerView()
        //绑定viewModel的缓存清除接口回调
        setupClearCacheCallback()
        //观察viewModel实例的数据变化
        observeViewModel()
        //绑定支付结果回调通知
        viewModel.observePurchaseResult(requireActivity(), ::notifyPayResult)
        //请求支付信息
        requestPaymentInfo()
    }

    //绑定当前fragment到UI曝光的分发类中
    private fun createViewTracker(view: View): ViewTrack {
        // PageViewTrack hands each event back through dispatchTrackEvent to onTrackEvent for field
        // enrichment.
        return PageViewTrack(this, view) { tracking, event, params ->
            dispatchTrackEvent(tracking, event, params)
        }
    }

    //分发UI曝光相关的事件给view track的相应自定义接口方法
    private fun dispatchTrackEvent(
        tracking: Trackable,
        event: String,
        params: JSONObject?,
    ): Boolean {
        return onTrackEvent(tracking, event, params)
    }

    private fun setupClickListeners() {
        //更新支付按钮区域的金额显示样式
        updatePriceStyle()
        //初始化支付方式的数据管理对象
        paymentMethodManager = PaymentMethodView(viewBind.pvPaymentMethodsContainer, ::onPaymentMethodSelected)

        viewBind.pvBlankArea.setOnClickListener {
            //空白区域的点击关闭dialog
            onBlankAreaClick()
        }
        viewBind.pvIvClose.setOnClickListener {
            //关闭按钮的点击关闭dialog
            onCloseClick()
        }
        // The checkbox and the pay button use the debounced listener. The blank area and the close
        // button use a plain listener.
        viewBind.pvThirdBottomCheckLayout.setDebounceClickListener {
            //勾选框的点击事件
            onCheckClick()
        }
        viewBind.pvBtnPay.setDebounceClickListener {
            //支付按钮的点击事件
            onPayClick()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = viewBind.pvRecyclerview
        // Two spans per row, laid out vertically.
        val layoutManager = PvSafeGridLayoutManager(recyclerView.context, 2, RecyclerView.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //防止position越界的情况
                val item = mAdapter.items.getOrNull(position)
                // Items of type 3 take one span, so two of them share a row. Every other item, and
                // a position with no item, spans the full width.
                return if (item?.type == 3) 1 else 2
            }
        }
        recyclerView.layoutManager = layoutManager
        //禁用item动画
        recyclerView.itemAnimator = null
        val horizontalSpace = ViewUtils.dpFloatToPx(8f).toInt()
        // Adds 8dp of horizontal spacing; the first argument is 0.
        recyclerView.addItemDecoration(GridSpacingDecoration(0, horizontalSpace))

        //初始化适配器的子item点击事件监听
        val itemClickListener = object : PaymentItemAdapter.ItemClickListener {
            override fun onItemClick(item: PvPayInfoItem, position: Int) {
                // Non-gear items ignore taps. The ViewModel selection happens before the PvGear
                // cast, so a gear item whose data is not a PvGear is still selected but does not
                // set paying and is not tracked.
                if (!item.isGearItem) return
                //点击选择对应位置的item
                viewModel.selectGear(position)
                val gear = item.data as? PvGear ?: return
                //标记用户已操作档位
                paying = true
                //回调点击档位的事件
                onGearSelected(gear)
            }
        }
        //创建item适配器实例，绑定recyclerView对象
        mAdapter = PaymentItemAdapter(itemClickListener)
        recyclerView.adapter = mAdapter

        //初始化曝光帮助类，将item触发曝光时的回调事件转给fragment
        exposureHelper = ExposureTracker(
            recyclerView, 0.01f,
            ExposureTracker.ExposureListener { position, stableBits ->
                onGearItemExposed(position, stableBits)
            })
    }

    private fun setupClearCacheCallback() {
        // 设置缓存清除回调
        viewModel.setRefreshCallback {
            clearRecyclerCache()
        }
    }

    private fun clearRecyclerCache() {
        PvLOG.logDebug(LOG_TAG, "支付方式切换前清除RecyclerView缓存")

        // 暂停并停止曝光追踪
        exposureHelper?.setSuspended(true)
        exposureHelper?.stopTracking()

        // 立即清除缓存
        viewBind.pvRecyclerview.clearCache()

        // 延迟恢复曝光追踪
        lifecycleScope.launch(Dispatchers.Main) {
            delay(300L)
            exposureHelper?.setSuspended(false)
            exposureHelper?.checkVisibleItems(viewBind.pvRecyclerview)
        }
    }

    private fun observeViewModel() {
        //绑定档位数据更新的观察者
        viewModel.payItemsLive.observe(viewLifecycleOwner) { updateGearList(it!!) }

        //绑定支付方式更新的观察者
        viewModel.associateResult.observe(viewLifecycleOwner) {
            if (::paymentMethodManager.isInitialized) {
                // The pair's first and second values are passed straight to the payment-method
                // view.
                paymentMethodManager.updatePaymentMethods(it.first, it.second)
            }
        }
        //绑定支付方式切换的观察者
        viewModel.selectedTypeLive.observe(viewLifecycleOwner) {
            // Pairs with clearRecyclerCache: once the new payment type arrives, exposure tracking
            // is restarted through exposeGearItem.
            if (it != null) {
                PvLOG.logDebug(LOG_TAG, "支付方式切换完成，重新曝光: $it")
                exposeGearItem()
            }
        }

        //绑定viewState的变化观察者，暂不处理
        viewModel.viewState.observe(viewLifecycleOwner) { }

        //观察 schemeId 变化（使用 Flow）
        // 只有在 Fragment resumed 时才触发埋点
        lifecycleScope.launch {
            // The collector lives on the fragment's lifecycleScope, not on the view lifecycle.
            // Emissions that arrive while the page is not resumed are dropped, and onResume's
            // schemeId check covers that case.
            viewModel.schemeIdFlow.collect { scheme ->
                if (scheme != null) {
                    if (isResumed) {
                        onSchemeIdChanged()
                    }
                }
            }
        }
    }

    private fun requestPaymentInfo() {
        // The raw strings go to the ViewModel, and the parsed ints only decide the scene; a
        // missing or non-numeric value counts as 1. For example, startOrder "3" and episodeOrder
        // "5" give 5 > 3 and the scene "subscription". Equal or unparsable values give a null
        // scene.
        val itemCount = payParams?.episodeOrder.orEmpty()
        val idPrice = payParams?.startOrder.orEmpty()
        val itemCountInt = payParams?.episodeOrder?.toIntOrNull() ?: 1
        val idPriceInt = payParams?.startOrder?.toIntOrNull() ?: 1
        val isVipEpisode = (itemCountInt > idPriceInt)
        val subscriptionScene = if (isVipEpisode) "subscription" else null

        viewModel.loadHalfData(
            dramaId,
            episodeId,
            itemCount,
            idPrice,
            playType,
            payParams?.putUserByDrama,
            subscriptionScene,
        )
    }

    private fun onBlankAreaClick() {
        closeWithTrack("空白")
    }

    private fun onCloseClick() {
        closeWithTrack("关闭")
    }

    private fun onPayClick() {
        pay()
    }

    private fun onCheckClick() {
        //切换勾选框的状态
        viewModel.allowAutoSelect = !viewModel.allowAutoSelect
        viewBind.pvThirdBottomCheckbox.isChecked = viewModel.allowAutoSelect
    }
    
    //===================
    //  收银台埋点系列方法
    //===================
    
    /**
     * 监听 schemeId 变化，触发收银台页面进入事件
     * 注意：此方法在 Fragment resumed 时才调用
     */
    private fun onSchemeIdChanged() {
        trackEnterCashier()
    }
    
    /**
     * 埋点：进入收银台页面
     */
    private fun trackEnterCashier() {
        mViewTrack.trackWithFlags("enter_cashier_page", JSONObject(), true)
    }
    
    /**
     * 埋点：点击档位
     */
    private fun trackGearClick(gear: PvGear) {
        mViewTrack.trackWithFlags("click_cashier_content", gear.toGearJson())
    }
    
    /**
     * 埋点：档位曝光
     */
    private fun trackGetCashier(gear: PvGear) {
        mViewTrack.trackWithFlags("get_cashier_content", gear.toGearJson())
    }

    /**
     * 带位置的关闭/空白点击埋点
     * @param position "关闭" 或 "空白"
     */
    private fun closeWithTrack(position: String) {
        // Close-button, back-key and blank-area closes share one event and differ only in the
        // content value. The sheet is dismissed right after the event is sent.
        mViewTrack.trackWithFlags("click_cashier_content",
            JSONObject().apply {
                putIfAbsent("content", position)   // "关闭" 或 "空白"
                putIfAbsent("position", "关闭")
            })
        dismiss()
    }

    /**
     * 用户收银台页监听支付事件的处理
     * @param success 标记是否成功
     * @param script  标记是否展示loading框
     * @param paymentInfo 支付事件的相关信息类
     */
    private fun notifyPayResult(success: Boolean, script: Boolean, paymentInfo: PaymentInfo) {
        // With no listener registered, nothing below runs, including the loading update.
        val listener = payListener
        if (listener == null) {
            PvLOG.logError(LOG_TAG, "notifyPayResult() no listener")
            return
        }
        //调用方法以更新loading框的状态
        showLoading(script)
        // On success, a toast is chosen by source type: 1050 gets the payment toast, and 1060 gets
        // the subscription toast plus a possible VIP refresh. Exceptions from this block are
        // ignored so handlePayResult always runs.
        if (success) {
            try {
                //根据支付类型展示支付成功的toast
                when {
                    paymentInfo.isSourceType1050() -> {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.pay_success_toast))
                    }
                    paymentInfo.isSourceType1060() -> {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.subscribe_success_toast))
                        if (paymentInfo.isSubscriptionBenefitType1()) {
                            //刷新用户vip状态
                            GlobalScope.launch(Dispatchers.IO) {
                                runCatching {
                                    val provider = MineProvider.provider ?: return@runCatching
                                    provider.refreshVipStatus()
                                }
                            }
                        }
                    }
                }
            } catch (error: Throwable) {
                //忽略提示过程中的异常
            }
            //处理支付成功的结果
            handlePayResult(paymentInfo)
        } else {
            //当前支付失败，回调支付监听的失败事件
            listener.onPayFailed(paymentInfo, "", "")
        }
    }

    private fun handlePayResult(paymentInfo: PaymentInfo) {
        // A 1060 payment that is not recharge type 36 first shows the subscription success dialog.
        // onPaySuccess and dismiss run only when that dialog closes. Every other success notifies
        // the listener and closes right away.
        if (!paymentInfo.isRechargeType36() && paymentInfo.isSourceType1060()) {
            PvPayPalSubSuccessDialog.show(childFragmentManager) {
                onSubSuccessDismissed(paymentInfo)
            }
        } else {
            payListener?.onPaySuccess(paymentInfo)
            dismiss()
        }
    }

    private fun onSubSuccessDismissed(paymentInfo: PaymentInfo) {
        payListener?.onPaySuccess(paymentInfo)
        dismiss()
    }

    /**
     * Stops silently, with only a log, when nothing is selected, when the selection is not a gear,
     * or when its data is not a PvGear.
     */
    private fun pay() {
        //获取当前选中的档位item，未选中或选择的非档位item
        val selectedItem = viewModel.selectedPayItem
        if (selectedItem == null) {
            PvLOG.logWarn(LOG_TAG, "未选择档位，无法支付")
            return
        }
        if (!selectedItem.isGearItem) {
            PvLOG.logWarn(LOG_TAG, "选中的不是档位类型，无法支付")
            return
        }
        val gear = selectedItem.data as? PvGear ?: run {
            PvLOG.logError(LOG_TAG, "档位数据为空")
            return
        }
        //埋点信息相关的处理
        val eventJson = JSONObject()
        eventJson.put("platform_name", gear.rechargeType.toString())
        eventJson.put("gear_type", gear.getGearType())
        // The id key depends on the source type: gear_id for 1050 and subscribe_vip_type_gear_id
        // for 1060. Other source types carry no id.
        when (gear.source_type) {
            1050 -> {
                eventJson.put("gear_id", gear.pid)
            }
            1060 -> {
                eventJson.put("subscribe_vip_type_gear_id", gear.pid)
            }
        }
        eventJson.putIfAbsent("position", "立即支付")
        eventJson.putIfAbsent("type", "")
        // The click event is sent before the network check, so a tap is recorded even when the
        // check then stops the purchase.
        mViewTrack.trackWithFlags("click_cashier_content", eventJson)

        if (!SoldaTiaUtils.checkNetworkAvailable()) return

        // The branches are checked in order. A non-official 1060 gear with the checkbox off always
        // gets the agreement toast, even if it is auto-renewable. Only after that does an
        // auto-renewable gear go through the confirmation dialog.
        when {
            //对当前档位对应的使用的服务类型的校验处理
            !gear.isOfficialPayment && gear.source_type == 1060 &&
                    !viewModel.allowAutoSelect -> {
                ToastUtil.showStringRes(StringRes2.agree_auto_renew_toast)
            }
            gear.isAutoRenewable() -> {
                //需要二次确认时，展示PayPal确认弹窗
                PvPayPalConfirmDialog.show(this@PvHalfScreenPayFragment,
                    selectedItem,
                    {
                        //用户点击“确认”按钮后处理
                        onPayPalConfirmed(it)
                    },
                    {
                        //用户点击“取消”按钮后处理
                        onPayPalCancelled(it)
                    }
                )
            }
            else -> {
                //无需二次确认，直接支付
                startPay(selectedItem)
            }
        }
    }

    private fun onPayPalConfirmed(it: PvPayInfoItem) {
        //检测当前fragment是否有效，未添加，或已移除
        val isValid = isAdded && !isDetached
        if (!isValid) {
            PvLOG.logWarn(LOG_TAG, "Fragment is not valid, skip PayPal confirmation")
            return
        }
        //用户点击“确认”按钮后处理
        startPay(it)
    }

    private fun onPayPalCancelled(selectedItem: PvPayInfoItem) {
        //用户点击“取消”按钮后处理
        PvLOG.logDebug(LOG_TAG, "User cancelled PayPal confirmation")
    }

    private fun startPay(gearItem: PvPayInfoItem) {
        //标记当前收银台页已发起支付
        paying = true
        // An empty payForm falls back to "play_orderinsert".
        val payType = playType.ifEmpty { "play_orderinsert" }
        //设置购买事件参数
        val extra = JSONObject()
        extra.putIfAbsent("short_play_id", dramaId)
        extra.putIfAbsent("episode_order", payParams?.episodeOrder.orEmpty())
        extra.putIfAbsent("ui_variant", "vertical_scroll")
        val posId = payParams?.posId
        // pos_id is added only for a non-blank value, so a null or whitespace value leaves the key
        // out.
        if (!posId.isNullOrBlank()) {
            extra.putIfAbsent("pos_id", posId)
        }
        val purchaseParams = PurchaseEventParams(
            payType, extra, dramaId, dramaName, episodeId,
            payParams?.episodeOrder.orEmpty()
        )
        //调用viewModel的支付方法
        viewModel.pay(requireActivity(), viewModel.schemeId, gearItem, purchaseParams)
    }

    private fun showLoading(isShow: Boolean) {
        // Skipped when the fragment or its activity is going away. In that case a previously shown
        // loading dialog stays referenced until onDestroy dismisses it.
        if (isDetached || !isAdded) {
            PvLOG.logWarn(LOG_TAG, "Fragment is detached or not added, skip loading operation")
            return
        }
        val activity = activity
        //检测当前页面是否正在finishing，或者已经destroyed时，都不做任何loading操作
        if (activity?.isFinishing == true || activity?.isDestroyed == true) {
            PvLOG.logWarn(LOG_TAG, "Activity is finishing or destroyed, skip loading operation")
            return
        }
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logWarn(LOG_TAG, "showLoading: $isShow")
        }
        //根据最新的showLoading值判断显示或关闭loading框，关闭前清空容器中的旧的loading框
        if (isShow) {
            // Any older loading dialog is dismissed before a new one is created, so at most one is
            // referenced at a time.
            loadingDialog?.dismissAllowingStateLoss()
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logWarn(LOG_TAG, "loadingDialog-forceDismiss: ${loadingDialog?.hashCode()}")
            }
            loadingDialog = null
            // The dialog is shown on the activity's fragment manager, so a host activity without a
            // fragment manager leaves loadingDialog null.
            val fragmentManager = activity?.supportFragmentManager
            if (fragmentManager != null) {
                val dialog = PvOverseaProgressDialog()
                loadingDialog = dialog
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logWarn(LOG_TAG, "loadingDialog->show: ${dialog.hashCode()}")
                }
                loadingDialog?.show(fragmentManager, "")
            }
        } else {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logWarn(LOG_TAG, "loadingDialog->dismiss: ${loadingDialog?.hashCode()}")
                PvLOG.logWarn(
                    LOG_TAG,
                    "loadingDialog 当前状态 - isShowing: ${loadingDialog?.dialog?.isShowing}, isAdded: ${loadingDialog?.isAdded}"
                )
                PvLOG.logWarn(LOG_TAG, "当前线程: ${Thread.currentThread().name}")
            }
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }
    }


    /**
     * 处理收银台弹窗的返回键事件
     * @return true 当前返回键事件被处理，false 当前返回键事件交给系统或页面处理
     */
    private fun onBackKeyEvent(
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Acting only on ACTION_UP and returning true stops the dialog's default back handling
        // from also cancelling, so every back close goes through closeWithTrack. Key-down events
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            closeWithTrack("关闭")
            return true
        }
        return false
    }


    //===============
    // 支付页接口数据处理
    //===============

    //生成收银台界面各档位的展示item数据
    private fun updateGearList(newListItems: List<PvPayInfoItem>) {
        updateGearListLater(newListItems)
    }

    /**
     * While the RecyclerView is computing a layout, submitting would be unsafe, so the update
     * re-posts itself until layout is done.
     */
    private fun updateGearListLater(newListItems: List<PvPayInfoItem>) {
        if (!::mAdapter.isInitialized) {
            PvLOG.logWarn(LOG_TAG, "mAdapter not initialized, skip update")
            return
        }
        if (viewBind.pvRecyclerview.isComputingLayout) {
            PvLOG.logDebug(LOG_TAG, "RecyclerView is computing layout, delay update")
            viewBind.pvRecyclerview.post { updateGearListLater(newListItems) }
            return
        }
        try {
            // After the list is applied, this refreshes the checkbox, the price labels and the
            // scroll hint and reveals the root. After 300ms it rechecks visible items for exposure
            // with the second argument true.
            mAdapter.submitList(newListItems)
            updateCheckState()
            updatePriceLabels()
            ViewUtils.setVisible(viewBind.root)
            postCheckScrollableLater()
            viewBind.pvRecyclerview.postDelayed({
                exposureHelper?.checkVisibleItems(viewBind.pvRecyclerview, true)
            }, 300)
        } catch (error: Exception) {
            PvLOG.logErrorWithThrowable(LOG_TAG, "updateGearList error: ${error.message}", error)
            try {
                // Fallback when submitting fails: the adapter is asked to rebind with whatever
                // list it already holds.
                mAdapter.notifyDataSetChanged()
            } catch (fallbackError: Exception) {
                PvLOG.logErrorWithThrowable(
                    LOG_TAG,
                    "fallback notifyDataSetChanged failed",
                    fallbackError
                )
            }
        }
    }

    private fun updatePriceLabels() {
        // The same comparison as updatePriceStyle, so the total goes into whichever count view
        // that method left visible. Both values null compare equal and use pvTvCount.
        if (payParams?.startOrder == payParams?.episodeOrder) {
            //起始集与当前集相同
            viewBind.pvTvCount.text = viewModel.totalPrice
        } else {
            viewBind.pvTvCount2.text = viewModel.totalPrice
        }
    }

    private fun updateCheckState() {
        viewBind.pvThirdBottomCheckbox.isChecked = viewModel.allowAutoSelect
        // setInvisible rather than gone keeps the checkbox row's space when no payable gear
        // exists.
        if (viewModel.hasPayableGears()) {
            ViewUtils.setVisible(viewBind.pvThirdBottomCheckLayout)
        } else {
            ViewUtils.setInvisible(viewBind.pvThirdBottomCheckLayout)
        }
    }

    private fun postCheckScrollableLater() {
        postCheckScrollable()
    }

    private fun postCheckScrollable() {
        // Posting defers the check until after the new items are laid out, so the scroll extents
        // reflect them.
        viewBind.pvRecyclerview.post { checkScrollable() }
    }

    private fun checkScrollable() {
        val canScrollDown = viewBind.pvRecyclerview.canScrollVertically(1)
        val canScrollUp = viewBind.pvRecyclerview.canScrollVertically(-1)
        // pvRecyclerviewMore shows only when the grid can scroll in either direction, which means
        // the content overflows.
        if (!canScrollUp && !canScrollDown) {
            ViewUtils.setInvisible(viewBind.pvRecyclerviewMore)
        } else {
            ViewUtils.setVisible(viewBind.pvRecyclerviewMore)
        }
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug(
                LOG_TAG,
                "checkScrollable: canScrollUp=$canScrollUp, canScrollDown=$canScrollDown"
            )
        }
    }

    //支付方式选择的回调事件
    private fun onPaymentMethodSelected(platform: Int) {
        viewModel.selectPaymentMethod(platform)
    }

    //收银台页面调用此方法设置档位item曝光相关的逻辑处理
    private fun exposeGearItem() {
        try {
            // Posting lets the payment-method switch's rebinding finish before exposure restarts.
            viewBind.pvRecyclerview.post(::restoreScrollPosition)
        } catch (error: Exception) {
            PvLOG.logErrorWithThrowable(
                LOG_TAG,
                "tryExposeGearItem failed",
                error
            )
            exposureHelper?.startTracking()
        }
    }

    //RecyclerView布局完成后，延迟开始item曝光追踪
    private fun restoreScrollPosition() {
        // exposeGearItem and this method loop through posts until layout finishes. Tracking then
        // starts after a further 50ms.
        if (viewBind.pvRecyclerview.isComputingLayout) {
            PvLOG.logDebug(LOG_TAG, "RecyclerView is computing layout, delay scroll restore")
            exposeGearItem()
            return
        }
        //延迟处理精准曝光
        viewBind.pvRecyclerview.postDelayed({
            exposureHelper?.startTracking()
        }, 50)
    }

    //某个档位item触发曝光时的回调事件处理方法
    private fun onGearItemExposed(position: Int, applyBits: Int) {
        // getItem may return null for a stale position; non-gear items produce no exposure event.
        val item = mAdapter.getItem(position) ?: return
        if (item.isGearItem) {
            (item.data as? PvGear)?.let { trackGetCashier(it) }
        }
    }

    //点击档位item时触发的回调事件
    private fun onGearSelected(gear: PvGear) {
        trackGearClick(gear)
    }

    private fun updatePriceStyle() {
        // setCompoundDrawablesRelative uses the drawable's bounds as given, so the icon is sized
        // to 12dp by 12dp before it is attached.
        val drawable = requireActivity().resources.getDrawable(
            DrawableIds.price_end_icon
        )
        val width = ViewUtils.dpFloatToPx(12f).toInt()
        val height = ViewUtils.dpFloatToPx(12f).toInt()
        drawable.setBounds(0, 0, width, height)

        // The play_quality and play_download forms show a members-only title and hide the price,
        // unit, divider, count and extra spacing.
        if (playType == "play_quality" || playType == "play_download") {
            ViewUtils.setVisible(viewBind.pvTvTitleMembersOnly)
            ViewUtils.setGone(viewBind.pvTvPriceTitle)
            ViewUtils.setGone(viewBind.pvTvPrice)

            ViewUtils.setGone(viewBind.pvVLine)
            ViewUtils.setGone(viewBind.pvTvUnit)

            ViewUtils.setGone(viewBind.pvTvCount)

            ViewUtils.setGone(viewBind.pvSpaceExtraMargin)
        } else {
            // The same start and end order show a single price with the icon on the unit and the
            // title; pvTvCount is cleared until updatePriceLabels fills it.
            if (payParams?.startOrder == payParams?.episodeOrder) {
                viewBind.pvTvUnit.setCompoundDrawablesRelative(null, null, drawable, null)

                viewBind.pvTvPriceTitle.setCompoundDrawablesRelative(null, null, drawable, null)
                viewBind.pvTvPrice.text = priceTitle

                viewBind.pvTvCount.text = ""
            } else {
                viewBind.pvTvPriceTitle.setCompoundDrawablesRelative(null, null, drawable, null)
                viewBind.pvTvPriceTitle.text = LocalizedStrings.getString2(StringRes2.price_title_range)

                // A range shows the title, the price and the formatted range, using the second
                // unit and count views. For example, startOrder "2" and episodeOrder "6" format
                // the range with 2 and 6; a missing or unparsable value becomes 1.
                val payStartIndex = payParams?.startOrder?.toIntOrNull() ?: 1
                val plyEndIndex = payParams?.episodeOrder?.toIntOrNull() ?: 1
                val start = payStartIndex
                val end = plyEndIndex
                val startEndStr = LocalizedStrings.getFormattedStringArgs(StringRes2.episode_range, start, end)
                viewBind.pvTvPrice.text = "$priceTitle $startEndStr"

                ViewUtils.setGone(viewBind.pvVLine)
                ViewUtils.setGone(viewBind.pvTvUnit)
                ViewUtils.setVisible(viewBind.pvTvUnit2)
                ViewUtils.setGone(viewBind.pvTvCount)
                ViewUtils.setVisible(viewBind.pvTvCount2)
                viewBind.pvTvUnit2.setCompoundDrawablesRelative(null, null, drawable, null)
                viewBind.pvTvCount2.text = ""

            }
        }
    }
}
