/*
 * Hosts a native payment page that runs in either recharge or VIP-benefit mode and leaves product
 * loading and purchasing to a PvNativePayPage built from the fragment arguments. onViewCreated
 * wires the page to the main list and a load-state listener, registers payment-result and cancel
 * callbacks, then starts loading through retryLoad. In VIP mode, scrolling the main list drives a
 * profile header and a floating copy of the payment-method strip, whose scroll position is copied
 * to and from the strip embedded in the list. A successful payment shows a toast, may show a
 * PayPal subscription dialog and a login-bind prompt, and then reloads. Cancelling a payment or
 * pressing back can open a retention offer first, and every tracking event gets page-level
 * parameters added.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import app.account.LoginSource
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.pricing.PaymentInfo
import app.billing.pricing.isLoading
import account.LoginBindProvider
import binding.PvNativePayBinding
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvPayViewModel
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import payment.gear.toGearJson
import kotlinx.coroutines.launch
import pay.options.PvPayPageOptions
import org.json.JSONObject
import app.payment.LoadStateListener
import app.payment.PaymentMethodAdapter
import app.payment.RetentionPayLauncher
import app.grade.model.CommonPrefs
import res.Drawables
import res.Strings
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import theme.ThemeRes
import app.track.TrackInfo
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil
import app.ToastUtil
import app.density.ViewUtils

/**
 * Acts as the page's track owner: the page reports gear clicks and purchases back through the
 * PvNativePayPage.PayViewTrack callbacks below.
 */
@Module("incentive_web")
@Route(path = "/main/incentive_web/PvNativePayFragment")
class PvNativePayFragment : PvFragmentBase(), TrackInfo, PvNativePayPage.PayViewTrack {

    /**
     * Whether the floating strip is active; setFloating uses it to skip repeated transitions, and
     * onPaymentMethodChanged compares against it after updateHeaderVisibility has run.
     */
    private var isFloating = false

    companion object {
        /**
         * Attaches the bundle before the page is created, because createPage reads its options
         * from arguments.
         */
        fun newInstance(args: Bundle?): PvNativePayFragment {
            return PvNativePayFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Assigned in onCreateView; any use before that throws.
     */
    private lateinit var viewBind: PvNativePayBinding
    /**
     * Assigned in onViewCreated before page.initialize, so load-state callbacks that call
     * refreshPaymentMethods find it set.
     */
    private lateinit var paymentMethodManager: PaymentMethodList

    /**
     * Built on first access, so the arguments present at that moment decide the options.
     */
    val page: PvNativePayPage by lazy { createPage(this) }

    /**
     * Falls back to PvPayPageOptions.default when the arguments hold no parsable options,
     * including when arguments is null.
     */
    private fun createPage(fragment: PvNativePayFragment): PvNativePayPage {
        return PvNativePayPage(
            false,
            fragment,
            fragment,
            PvPayPageOptions.fromBundle(fragment.arguments) ?: PvPayPageOptions.default
        )
    }

    /**
     * Copies the horizontal scroll position between the embedded strip and the floating strip so
     * the same item stays at the same place. Example: first visible item 3 with decorated left
     * -40px and padding 16px gives offset -56, and the target scrolls item 3 to -56. It does
     * nothing when the embedded strip is not laid out, either manager is not a
     * LinearLayoutManager, or no item is visible.
     */
    private fun syncRecyclerScroll(fromEmbedded: Boolean, toFloating: Boolean) {
        val recyclerEmbedded = findPaymentRecycler() ?: return
        val recyclerFloating = viewBind.pvPaymentMethodRecyclerView

        val source = if (fromEmbedded) recyclerEmbedded else recyclerFloating
        val target = if (toFloating) recyclerFloating else recyclerEmbedded

        val sourceManager = source.layoutManager as? LinearLayoutManager ?: return
        val targetManager = target.layoutManager as? LinearLayoutManager ?: return

        val firstPos = sourceManager.findFirstVisibleItemPosition()
        if (firstPos == RecyclerView.NO_POSITION) return

        val firstView = sourceManager.findViewByPosition(firstPos)
        // An offset of 0 is used when the item view can't be found.
        val offset = firstView?.let { sourceManager.getDecoratedLeft(it) - source.paddingLeft } ?: 0
        targetManager.scrollToPositionWithOffset(firstPos, offset)
    }

    private fun setProfileFgVisible(state: Boolean) {
        if (state) {
            ViewUtils.setVisible(viewBind.pvIcPayProfileFg)
        } else {
            ViewUtils.setGone(viewBind.pvIcPayProfileFg)
        }
    }

    /**
     * Idempotent: only a real state change moves the scroll and toggles the floating strip. With
     * more than one recharge option, the profile header grows to 102dp plus the status bar while
     * floating and shrinks back to 50dp plus the status bar afterwards.
     */
    private fun setFloating(state: Boolean) {
        if (isFloating == state) {
            return
        }
        isFloating = state

        if (isFloating) {
            // 进入浮动状态
            syncRecyclerScroll(fromEmbedded = true, toFloating = true)
            ViewUtils.setVisible(viewBind.pvPaymentMethodRecyclerView)
            if (page.viewModel.rechargeList.size > 1) {
                (viewBind.pvIcPayProfileFg.layoutParams)?.height =
                    ViewUtils.dpToPx(102).toInt() + ImmersionBar.getStatusBarHeight(this)
                // Passes the params back in so the new height triggers a layout pass.
                viewBind.pvIcPayProfileFg.setLayoutParams(viewBind.pvIcPayProfileFg.layoutParams)
            }
        } else {
            // 退出浮动状态
            syncRecyclerScroll(fromEmbedded = false, toFloating = false)
            ViewUtils.setGone(viewBind.pvPaymentMethodRecyclerView)
            if (page.viewModel.rechargeList.size > 1) {
                (viewBind.pvIcPayProfileFg.layoutParams)?.height =
                    ViewUtils.dpToPx(50).toInt() + ImmersionBar.getStatusBarHeight(this)
                viewBind.pvIcPayProfileFg.setLayoutParams(viewBind.pvIcPayProfileFg.layoutParams)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar transparent with light icons; this is why the header gets a
        // status-bar top margin in onViewCreated.
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.parseColor("#0F0F0F"))
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBind = PvNativePayBinding.inflate(inflater, container, false)
        return viewBind.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the page after the view is gone, because the page holds the main list set up in
        // onViewCreated.
        page.release()
    }

    override fun onPause() {
        super.onPause()
        page.pauseScrollHelpers()
    }

    override fun onResume() {
        super.onResume()
        // Entry is tracked only once a scheme id exists; otherwise setupSchemeIdListener tracks it
        // when the id arrives.
        if (!page.viewModel.getSchemeId().isNullOrEmpty()) {
            trackEnterPage()
        }
        page.stopScrollHelpers()

        // In VIP mode, returning to a page that loaded successfully reloads it unless products are
        // still loading. A null service or flow counts as not loading, because of the != true
        // check.
        if (page.isVipSource) {
            val viewState = page.viewModel.viewState.value
            if (viewState == PvPayViewModel.ViewState.SuccessState &&
                (page.viewModel.payService?.productFlow?.value?.isLoading) != true
            ) {
                retryLoad()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headerLayoutParams = viewBind.headerInclude.root.layoutParams as RelativeLayout.LayoutParams
        headerLayoutParams.setMargins(0, DimensionUtil.getStatusBarHeight(), 0, 0)
        viewBind.headerInclude.root.setLayoutParams(headerLayoutParams)

        viewBind.headerInclude.headerBackground.setBackgroundColor(Color.TRANSPARENT)
        viewBind.headerInclude.pvHeaderTitle.apply {
            text = LocalizedStrings.getString2(Strings.payPageTitle)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }

        viewBind.headerInclude.headerBackButton.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Goes through the activity's back dispatcher, so the header button also reaches
                // the retention callback from setupBackPressCallback.
                requireActivity().onBackPressed()
            }
        }

        // In VIP mode the strip's state callback re-evaluates the header and then shows or hides
        // the floating strip and profile to match isFloating. In other modes a true state adds
        // 64dp of top padding to the content. A tap switches the recharge type and shows Subscribe
        // only if the first type-9 item carries a non-empty list.
        paymentMethodManager = PaymentMethodList(
            recyclerView = viewBind.pvPaymentMethodRecyclerView,
            onPaymentMethodChanged = { state ->

                if (page.isVipSource) {
                    updateHeaderVisibility()
                    // updateHeaderVisibility may have just changed isFloating, so this check uses
                    // the updated value.
                    if (state != isFloating) {
                        if (isFloating) {
                            ViewUtils.setVisible(viewBind.pvPaymentMethodRecyclerView)
                            ViewUtils.setVisible(viewBind.pvIcPayProfileFg)
                        } else {
                            ViewUtils.setGone(viewBind.pvPaymentMethodRecyclerView)
                            ViewUtils.setGone(viewBind.pvIcPayProfileFg)
                        }
                    }
                } else {
                    viewBind.contentView.setPadding(
                        0,
                        if (state) ViewUtils.dpToPx(64).toInt() else 0,
                        0,
                        0
                    )
                }
            },
            onPaymentMethodClick = { payType ->
                page.viewModel.switchRechargeType(payType, page.isVipSource)

                // 更新订阅按钮的状态
                val subList = page.viewModel.payInfoItems
                    .filter { it.type == 9 }
                    .firstOrNull()
                if ((subList?.data as? List<*>)?.isNotEmpty() == true) {
                    ViewUtils.setVisible(viewBind.pvSubscribeNow)
                } else {
                    ViewUtils.setGone(viewBind.pvSubscribeNow)
                }
            }
        )

        // VIP content starts at the top of the fragment, under the transparent header, with no
        // side margins on the main list.
        if (page.isVipSource) {
            // vip 的列表从 fragment 的顶部开始
            val contentLayoutParams = viewBind.contentView.layoutParams as? RelativeLayout.LayoutParams
            contentLayoutParams?.removeRule(RelativeLayout.BELOW)

            val rvLayoutParams = viewBind.pvRecyclerview.layoutParams as? LinearLayout.LayoutParams
            if (rvLayoutParams != null) {
                rvLayoutParams.leftMargin = 0
                rvLayoutParams.rightMargin = 0
            }

            // 去掉自定义标题
            ViewUtils.setGone(viewBind.headerInclude.pvHeaderTitle)

            // Header and floating state are recomputed on every scroll of the main list.
            val rvListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    updateHeaderVisibility()
                }
            }
            viewBind.pvRecyclerview.addOnScrollListener(rvListener)

            // 默认隐藏支付方式列表和头像
            ViewUtils.setGone(viewBind.pvPaymentMethodRecyclerView)

            // The profile header starts hidden and collapsed to 50dp plus the status bar height.
            ViewUtils.setGone(viewBind.pvIcPayProfileFg)
            (viewBind.pvIcPayProfileFg.layoutParams)?.height =
                ViewUtils.dpToPx(50).toInt() + ImmersionBar.getStatusBarHeight(this)

            viewBind.pvSubscribeNow.setDebounceClickListener {
                page.triggerSubscribeButton()
            }

            // Re-evaluates the header once the page reports its restore is complete.
            page.onRestoreComplete = {
                updateHeaderVisibility()
            }
        }

        // The checkbox mirrors the view model flag; refreshPaymentMethods syncs it again after
        // each load.
        viewBind.pvThirdBottomCheckLayout.setDebounceClickListener {
            page.viewModel.retainEnabled = !page.viewModel.retainEnabled
            viewBind.pvThirdCheckbox.setChecked(page.viewModel.retainEnabled)
        }

        // Loading is passed to the page, an empty result swaps in the error view, and a retry
        // rebuilds the payment strip and, for VIP, the Subscribe button using the same type-9 rule
        // as the strip tap.
        val loadStateListener = object : LoadStateListener {
            override fun onLoadingStateChanged(isLoading: Boolean) {
                page.showLoading(isLoading)
            }

            override fun onEmptyStateChanged(isEmpty: Boolean) {
                if (isEmpty) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
            }

            override fun onRetry() {
                refreshPaymentMethods()

                if (page.isVipSource) {
                    // 更新订阅按钮的状态
                    val subList = page.viewModel.payInfoItems
                        .filter { it.type == 9 }
                        .firstOrNull()
                    if ((subList?.data as? List<*>)?.isNotEmpty() == true) {
                        ViewUtils.setVisible(viewBind.pvSubscribeNow)
                    } else {
                        ViewUtils.setGone(viewBind.pvSubscribeNow)
                    }
                }
            }
        }

        // Order matters: the list and listener are attached, the scheme listener and pay callbacks
        // are registered, and only then does retryLoad start loading.
        page.initialize(viewBind.pvRecyclerview, loadStateListener)

        setupSchemeIdListener()

        page.requestPay(this::actionPayResult, this::afterUsrCancelPay)

        retryLoad()

        setupBackPressCallback()
    }

    /**
     * The loading flag is applied even when the payment failed. On success the toast text depends
     * on the 1050 source-type check, the page is told the new source type, and the follow-up
     * dialogs run.
     */
    private fun actionPayResult(isSuccess: Boolean, showLoading: Boolean, paymentInfo: PaymentInfo) {
        page.showLoading(showLoading)

        if (!isSuccess) return

        ToastUtil.showText(
            if (paymentInfo.isSourceType1050()) StringResources.getStringFromRes(Strings.paySuccessSourceTip)
            else StringResources.getStringFromRes(Strings.paySuccessTip)
        )

        page.onPaySourceChanged(paymentInfo.sourceType)

        handlePaymentResult(paymentInfo)
    }

    /**
     * 处理用户取消支付
     */
    private fun afterUsrCancelPay(googleResponseCode: Int): Boolean {
        // Returns true only when a gear was selected and the view model supplies retention data,
        // after showing that offer. false means no offer was shown.
        if (page.viewModel.selectedGear != null) {
            val retainData = page.viewModel.getRetentionPayDataFor(
                position = getRetainScene(),
                scene = "scene_click_gear",
                googleResponseCode = googleResponseCode,
                isVipBenefits = page.isVipSource
            )

            if (retainData != null) {
                showRetainDialog(retainData)
                return true
            }
        }

        return false
    }

    /**
     * The check-in popup order type maps to its own retention scene; every other order type uses
     * the top-up scene.
     */
    private fun getRetainScene(): String {
        return if (page.orderType == "checkin_pop") {
            "checkin_pop_retain"
        } else {
            "mine_topup_retain"
        }
    }

    /**
     * 设置返回键拦截
     */
    private fun setupBackPressCallback() {
        // The callback is enabled from the start and is removed with the view lifecycle. When
        // there is no retention offer it disables itself before re-dispatching; otherwise
        // dispatcher.onBackPressed would call this same callback again.
        this.requireActivity().onBackPressedDispatcher.let { dispatcher ->
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val retainData = page.viewModel.getRetentionPayDataFor(
                        position = getRetainScene(),
                        scene = "scene_onback_press",
                        isVipBenefits = page.isVipSource
                    )

                    if (retainData != null) {
                        showRetainDialog(retainData)
                    } else {
                        isEnabled = false
                        dispatcher.onBackPressed()
                    }
                }
            }
            dispatcher.addCallback(viewLifecycleOwner, callback)
        }
    }

    /**
     * Marks the offer as shown before launching it, then routes its payment result to
     * retentionPayResult and its display to the page.
     */
    private fun showRetainDialog(retainData: PvRetentionPayData) {
        page.viewModel.setRechargeRetainShown(true)

        RetentionPayLauncher.showRetentionPay(
            childFragmentManager,
            retainData,
            this::retentionPayResult,
            page::showRetentionPay
        )
    }

    /**
     * Only a successful retention payment continues to the post-payment dialogs; a failure is
     * ignored here.
     */
    private fun retentionPayResult(result: Boolean, paymentInfo: PaymentInfo) {
        if (result) {
            handlePaymentResult(paymentInfo)
        }
    }

    /**
     * 处理支付结果
     */
    private fun handlePaymentResult(paymentInfo: PaymentInfo) {
        // A 1060 source that is not recharge type 36 first gets the PayPal subscription dialog;
        // closing it continues to showPayDialogs, so the login prompt always comes afterwards.
        if (!paymentInfo.isRechargeType36() && paymentInfo.isSourceType1060()) {
            PvPayPalSubSuccessDialog.show(
                fragmentManager = childFragmentManager,
                onClose = { showPayDialogs() }
            )
        } else {
            showPayDialogs()
        }
    }

    /**
     * 支付结束，弹绑定账号提示
     */
    private fun showPayDialogs() {
        // The provider may be null. A null or false result reloads immediately, while true defers
        // the reload to the dialog's finish listener, so exactly one reload follows.
        val isShowLoginDialog = LoginBindProvider.provider
            ?.showLoginBindDialogIfNeed(
                fragmentManager = childFragmentManager,
                showType = LoginSource.RechargeSource,
                viewTrack = getViewTrackOptional(),
                onFinishListener = { retryLoad() }
            )
        if (isShowLoginDialog != true) {
            retryLoad()
        }
    }

    private fun setupSchemeIdListener() {
        // Collection is tied to the view lifecycle, and entry is tracked only while the fragment
        // is resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            page.viewModel.schemeIdState.collect { schemeId ->
                if (schemeId != null && isResumed) {
                    trackEnterPage()
                }
            }
        }
    }

    private fun retryLoad() {
        page.submitPayment()
    }

    /**
     * The event name depends on the mode. Arrivals from a push add scene, position_number and
     * push_id, and putIfAbsent keeps any value already present.
     */
    private fun trackEnterPage() {
        val enterBean = this
        val pageDestName = if (page.isVipSource) {
            "enter_vip_page"
        } else {
            "enter_recharge_page"
        }

        val extra = JSONObject()
        val bundle = arguments
        if (bundle != null) {
            // 推送消息进入充值页时补充推送相关的埋点参数
            if (bundle.getString("scene_type") == "push") {
                extra.putIfAbsent("scene", "push")
                extra.putIfAbsent("position_number", bundle.getString("position_number"))
                extra.putIfAbsent("push_id", bundle.getString("push_id"))
            }
        }
        enterBean.trackWithFlags(
            event = pageDestName,
            params = extra
        )
    }

    /**
     * In VIP mode the gear's UI position is added, and a non-null position overwrites any existing
     * value because it uses put.
     */
    override fun onGearClick(gear: PvGear, position: String?) {
        val enterBean = this
        val pageDestName = if (page.isVipSource) {
            "click_vip_content"
        } else {
            "click_recharge_content"
        }
        val extra = gear.toGearJson().apply {
            if (page.isVipSource) {
                putIfAbsent("position_number", gear.uiPos)
                position?.let { this.put("position", it) }
            }
        }

        enterBean.trackWithFlags(
            event = pageDestName,
            params = extra
        )
    }

    /**
     * Same event building as onGearClick with purchase event names and no position field.
     */
    override fun onGearPay(gear: PvGear) {
        val enterBean = this
        val pageDestName = if (page.isVipSource) {
            "get_vip_content"
        } else {
            "get_recharge_content"
        }
        val extra = gear.toGearJson().apply {
            if (page.isVipSource) {
                putIfAbsent("position_number", gear.uiPos)
            }
        }

        enterBean.trackWithFlags(
            event = pageDestName,
            params = extra
        )
    }

    /**
     * Runs only with a GridLayoutManager. While item 0 is visible, the profile appears once it has
     * scrolled more than 1px and the strip floats once its top passes 126dp minus the status bar.
     * Example: at 3x density with a 72px status bar, the threshold is 306px, so top -300 stays
     * embedded and top -310 floats. Once item 0 is off-screen, both are shown.
     */
    private fun updateHeaderVisibility() {
        val layoutManager = viewBind.pvRecyclerview.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (firstVisibleItemPosition == 0) {
                val firstItem = viewBind.pvRecyclerview.getChildAt(0)
                setProfileFgVisible(firstItem.top < -1)

                val pickHeight =
                    ViewUtils.dpToPx(126).toInt() - ImmersionBar.getStatusBarHeight(this)
                if (firstItem.top < -pickHeight) {
                    setFloating(true)
                } else {
                    setFloating(false)
                    // With one recharge option or none, setFloating leaves the height alone, so
                    // the 50dp collapsed height is set here.
                    if (page.viewModel.rechargeList.size <= 1) {
                        (viewBind.pvIcPayProfileFg.layoutParams)?.height =
                            ViewUtils.dpToPx(50).toInt() + ImmersionBar.getStatusBarHeight(this)
                    }
                }
            } else {
                setProfileFgVisible(true)
                setFloating(true)
            }
        }
    }

    /**
     * Searches only the main list's attached children, depth first, so it returns null when the
     * row holding the strip is scrolled away or recycled.
     */
    private fun findPaymentRecycler(): RecyclerView? {
        for (i in 0 until viewBind.pvRecyclerview.childCount) {
            val child = viewBind.pvRecyclerview.getChildAt(i)
            val found = findRecyclerIn(child as? ViewGroup)
            if (found != null) {
                return found
            }
        }
        return null
    }

    /**
     * A match is a RecyclerView whose adapter is a PaymentMethodAdapter; other view groups are
     * searched recursively and the first match wins.
     */
    private fun findRecyclerIn(viewGroup: ViewGroup?): RecyclerView? {
        if (viewGroup == null) return null
        for (index in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(index)
            if (child is RecyclerView && child.adapter is PaymentMethodAdapter) {
                return child
            }
            if (child is ViewGroup) {
                val nested = findRecyclerIn(child)
                if (nested != null) {
                    return nested
                }
            }
        }
        return null
    }

    /**
     * Multiple recharge options rebuild the strip with the current type selected; otherwise the
     * strip is cleared. When third-party pay gears can be shown, the checkbox row appears and
     * Subscribe sits 4dp above it; without them it sits 24dp from the bottom.
     */
    private fun refreshPaymentMethods() {
        if (page.viewModel.hasMultipleRecharge()) {
            val options = page.viewModel.rechargeList
            val selectedType = page.viewModel.getCurrentRechargeType()

            val tempList = PaymentMethodList.toPaymentMethods(options, selectedType)
            paymentMethodManager.setPaymentMethods(tempList)
        } else {
            paymentMethodManager.clear()
        }

        if (page.viewModel.canShowThirdPayGears()) {
            ViewUtils.setVisible(viewBind.pvThirdBottomCheckLayout)
            ((viewBind.pvSubscribeNow.layoutParams) as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                ViewUtils.dpToPx(4).toInt()
        } else {
            ViewUtils.setGone(viewBind.pvThirdBottomCheckLayout)
            ((viewBind.pvSubscribeNow.layoutParams) as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                ViewUtils.dpToPx(24).toInt()
        }

        viewBind.pvThirdCheckbox.setChecked(page.viewModel.retainEnabled)
    }

    /**
     * The error view is reconfigured on each call. Its retry button hides it, restores the content
     * and reloads.
     */
    private fun showErrorView() {
        viewBind.errorView.apply {
            setIcon(Drawables.loadErrorIcon)
            setButtonBackground(ThemeRes.buttonBackground)
            setTip(LocalizedStrings.getString2(Strings.loadErrorTip))
            setButtonText(LocalizedStrings.getString2(Strings.retryText))
            setButtonClickListener {
                visibility = View.GONE
                viewBind.contentView.visibility = View.VISIBLE

                retryLoad()
            }
            visibility = View.VISIBLE
        }
        viewBind.contentView.visibility = View.GONE
    }

    private fun hideErrorView() {
        viewBind.errorView.visibility = View.GONE
        viewBind.contentView.visibility = View.VISIBLE
    }

    /**
     * Adds the cashier id, a put_user flag of 1 or 0 and type default; putIfAbsent keeps values
     * the caller already set, and null params are passed on unchanged.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        params?.putIfAbsent("cashier_id", page.viewModel.getSchemeId())
        params?.putIfAbsent(
            "put_user",
            if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0"
        )
        params?.putIfAbsent("type", "default")
        return super.onTrackEvent(trackable, event, params)
    }

    /**
     * The display type and name follow the mode: VIP benefits page or recharge cashier.
     */
    override fun getDisplayType(): String? {
        return if (page.isVipSource) "vip权益页" else "充值收银台"
    }

    override fun getDisplayName(): String? {
        return if (page.isVipSource) "vip" else "recharge"
    }
}
