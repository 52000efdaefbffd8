/*
 * Shows a limited-offer recharge dialog in which the user picks a payment method and starts
 * checkout for the current gear. onViewCreated calls setupViews first. That builds the method
 * items from payInfo or cashier, renders one row per item and selects index 0, which also fills
 * the price area. The cycle text and the exposure track are set up after that. payMethods and
 * selectedIndex are shared state: renderPayMethods fills the list, selectPayMethod moves the
 * index, and the track callback and onPayClick read both. The companion show stores the base
 * class's static callbacks before adding the fragment, so payment and dismiss results reach the
 * caller.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.AppLaunchInfo
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import binding.PvLimitedOfferBinding
import cashier.PvCashierData
import app.density.ViewUtils.dpToPx
import app.density.setGone
import app.density.setVisible
import ids.DrawableIds
import ids.IdIds
import ids.LayoutIds
import app.unlock.stat.LocalizedStrings
import app.libbase.SoldaTiaUtils
import paymethod.PayMethodItem
import app.grade.model.CommonPrefs
import app.theme.StringRes2
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import track.trackViewTrackEvent
import com.yy.mobile.rollingtextview.strategy.Strategy
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.web.business.utils.formatCycleDesc
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceDisplay
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.isLocalDiscount
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType
import image.fetch
import org.json.JSONObject

/**
 * 限时特惠充值弹窗，支持选择支付方式。
 */
class PvLimitedOfferPayDialog : PvNewRetentionPayDialogFragment() {

    /**
     * Assigned in onCreateView, and every method here reads it, so none of them may run before the
     * view is created.
     */
    private lateinit var viewBinding: PvLimitedOfferBinding

    /** 支付方式列表 */
    private var payMethods: MutableList<PayMethodItem> = mutableListOf()

    /** 当前选中的支付方式索引 */
    private var selectedIndex: Int = 0

    /** 缓存的收银台数据，供支付方式渲染 */
    private var cashier: PvCashierData? = null

    /**
     * The base class handles each tick first; the remaining time is then passed on to the
     * countdown view.
     */
    override fun onCountDownTick(time: Long) {
        super.onCountDownTick(time)
        viewBinding.pvCountDown.update(time)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment host attaches the returned root itself.
        viewBinding = PvLimitedOfferBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before setupWindowTrack, so payMethods and selectedIndex are already filled
        // when the exposure event is sent.
        setupViews()
        bindCycleText()
        setupWindowTrack()
    }

    /** 初始化视图 */
    private fun setupViews() {
        viewBinding.pvIvClose.setDebounceClickListener { onCloseClick() }

        // 配置金额滚动动画控件
        viewBinding.pvRtvPayPrice.apply {
            // Digits and the separators '.', ',' and space are registered as character orders, so
            // a new price scrolls from the old value over 1000 ms.
            animationDuration = 1000L
            addCharOrder("0123456789")
            addCharOrder(arrayOf('.', ',', ' '))
            charStrategy = Strategy.NormalAnimation()
            animationInterpolator = AccelerateDecelerateInterpolator()
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

        // 标题渐变：#FFF1E2 → #FFC284
        viewBinding.pvTvTitle.post {
            val w = viewBinding.pvTvTitle.width.toFloat()
            if (w > 0) {
                val shader = LinearGradient(
                    0f, 0f, w, 0f,
                    Color.parseColor("#FFF1E2"), Color.parseColor("#FFC284"), Shader.TileMode.CLAMP
                )
                viewBinding.pvTvTitle.paint.setShader(shader)
                viewBinding.pvTvTitle.invalidate()
            }
        }

        // 周期文字渐变：#FFF2E4 → #FFC282
        viewBinding.pvTvCycle.post {
            val w = viewBinding.pvTvCycle.width.toFloat()
            if (w > 0) {
                val shader = LinearGradient(
                    0f, 0f, w, 0f,
                    Color.parseColor("#FFF2E4"), Color.parseColor("#FFC282"), Shader.TileMode.CLAMP
                )
                viewBinding.pvTvCycle.paint.setShader(shader)
                viewBinding.pvTvCycle.invalidate()
            }
        }

        // === 支付方式选择 ===
        renderPayMethods(buildPayMethodItems())
        selectPayMethod(0)

        // 按钮：使用当前选中的支付方式索引
        viewBinding.pvLlPayBtnContainer.setDebounceClickListener { onPayClick() }
    }

    private fun onCloseClick() {
        // Reports the click before dismiss, while the dialog's root view is still present.
        reportClick("关闭")
        dismiss()
    }

    /** 设置周期文案 */
    private fun bindCycleText() {
        // A missing gear returns early; values 1 to 4 map to the week, month, season and year
        // strings, and any other value leaves the layout's text as it is. For example, 2 gives the
        // month string, a space and the suffix.
        val cycle = payInfo?.gear?.baseCycle ?: return
        val cycleText = when (cycle) {
            1 -> LocalizedStrings.getString2(StringRes2.cycleWeek)
            2 -> LocalizedStrings.getString2(StringRes2.cycleMonth)
            3 -> LocalizedStrings.getString2(StringRes2.cycleSeason)
            4 -> LocalizedStrings.getString2(StringRes2.cycleYear)
            else -> ""
        }
        if (cycleText.isEmpty()) return
        viewBinding.pvTvCycle.text = "$cycleText ${LocalizedStrings.getString2(StringRes2.cycleSuffix)}"
    }

    /** 安装统计，弹窗曝光上报 */
    private fun setupWindowTrack() {
        // Each default is added with putIfAbsent, so any key the event already carries keeps its
        // own value.
        val track = ViewTrackBase(viewBinding.root) { trackable, eventId, params ->
            if (params != null) {
                params.putIfAbsent("window_name", "充值挽留弹窗")
                params.putIfAbsent("position", payInfo?.event_position ?: "")
                params.putIfAbsent("duanju_id", payInfo?.event_juId ?: "")
                params.putIfAbsent("duanju_name", payInfo?.event_juName ?: "")
                params.putIfAbsent("juji_id", payInfo?.event_episodeId ?: "")
                params.putIfAbsent("juji_name", payInfo?.event_episodeName ?: "")
                params.putIfAbsent("gear_id", payInfo?.gear?.gearId ?: "")
                // Discount, price and platform fields are taken from the first pay way of the
                // gear; only selected_payment_method follows the row the user picked.
                val payWay = payInfo?.gear?.payWays?.firstOrNull()
                params.putIfAbsent("is_discounts", payWay?.userDiscount == 1)
                // list_price is added only when that pay way is marked as discounted (userDiscount
                // == 1).
                if (payWay?.userDiscount == 1) params.putIfAbsent("list_price", payWay.basePrice.toString())
                params.putIfAbsent("price", payWay?.realPrice.toString())
                params.putIfAbsent("cashier_id", payInfo?.schemeId ?: "")
                params.putIfAbsent("scene_type", payInfo?.event_scene.toString())
                params.putIfAbsent("type", "combined_single_step")
                params.putIfAbsent("recharge_amount", payWay?.realPrice.toString())
                params.putIfAbsent("platform_name", payWay?.rechargeType.toString())
                params.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
                val selectedOption = payMethods.getOrNull(selectedIndex)
                if (selectedOption != null) {
                    params.putIfAbsent("selected_payment_method", selectedOption.name)
                }
                if (payInfo?.event_page != null) {
                    params.putIfAbsent("page", payInfo?.event_page)
                }
                if (payInfo?.event_pageType != null) {
                    params.putIfAbsent("page_type", payInfo?.event_pageType)
                }
            }
            false
        }
        track.setParent(parentFragment?.view?.viewTrack)

        (viewBinding.root as View).viewTrack?.let {
            // Sends pop_window once for each view creation, with no extra params of its own.
            it.trackViewTrackEvent("pop_window", JSONObject())
        }
    }

    /** 上报限时特惠窗口点击（content: 关闭/进入） */
    private fun reportClick(content: String) {
        (viewBinding.root as View).viewTrack?.let { track ->
            val extParams = JSONObject()
            // content is the fixed label the caller passes: one for the close path, another for
            // the pay path.
            extParams.putIfAbsent("content", content)
            track.trackViewTrackEvent("click_window", extParams)
        }
    }

    /**
     * 安排支付方式布局：根据数量自适应排列
     * - 1个：居中、填满
     * - 2-3个：水平居中，等分宽度
     * - 4+个：左对齐，仅设置间距
     */
    private fun arrangePayMethods() {
        // Called from a post after the rows are added, so childCount covers the whole list.
        val count = viewBinding.pvLlPaymentMethods.childCount
        if (count == 0) return

        when (count) {
            1 -> {
                // With a single row, it is centred and set to full width with no end margin, and
                // its inner container is also set to match parent so the selected background spans
                // the row.
                viewBinding.pvLlPaymentMethods.gravity = Gravity.CENTER
                val child = viewBinding.pvLlPaymentMethods.getChildAt(0)
                val lp = child.layoutParams as LinearLayout.LayoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.marginEnd = 0
                child.layoutParams = lp
                child.findViewById<View>(IdIds.payMethodContainer)?.apply {
                    val childLp = layoutParams
                    childLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams = childLp
                }
            }

            in 2..3 -> {
                viewBinding.pvLlPaymentMethods.gravity = Gravity.CENTER_HORIZONTAL
                for (i in 0 until count) {
                    val child = viewBinding.pvLlPaymentMethods.getChildAt(i)
                    val lp = child.layoutParams as LinearLayout.LayoutParams
                    // Width 0 with weight 1 gives equal shares; there is a 4dp gap after each row
                    // except the last. For example, three rows get end margins of 4, 4 and 0 dp.
                    lp.width = 0
                    lp.weight = 1f
                    if (i < count - 1) lp.marginEnd = dpToPx(4).toInt() else lp.marginEnd = 0
                    child.layoutParams = lp
                    child.findViewById<View>(IdIds.payMethodContainer)?.apply {
                        val childLp = layoutParams
                        childLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams = childLp
                    }
                }
            }

            else -> {
                // With four or more rows, each keeps its own width and starts from the left; only
                // the gaps are set.
                viewBinding.pvLlPaymentMethods.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                for (i in 0 until count) {
                    val child = viewBinding.pvLlPaymentMethods.getChildAt(i)
                    val lp = child.layoutParams as? LinearLayout.LayoutParams
                    if (lp != null) {
                        if (i < count - 1) {
                            lp.marginEnd = dpToPx(4).toInt()
                        } else {
                            lp.marginEnd = 0
                        }
                        child.layoutParams = lp
                    }
                }
            }
        }
    }

    /** ──────────────── 支付方式选择 ──────────────── */

    /** 构建支付方式列表：优先使用当前档位的支付方式，否则回退到收银台数据 */
    private fun buildPayMethodItems(): List<PayMethodItem>? {
        // The first source joins the gear's payWays with payMethodInfoList by rechargeType and
        // keeps gear order; a pay way with no matching info is dropped. For example, types [A, B,
        // C] with infos [B, A] yield items A and B.
        val data = payInfo
        if (data != null) {
            val gearPayWays = data.gear.payWays
            val methodInfoList = data.payMethodInfoList
            // If either list is null or empty, control falls through to the cashier branch.
            if (!gearPayWays.isNullOrEmpty() && !methodInfoList.isNullOrEmpty()) {
                return gearPayWays.mapNotNull { payWay ->
                    val methodInfo = methodInfoList.firstOrNull { it.rechargeType == payWay.rechargeType }
                    methodInfo?.let {
                        PayMethodItem(
                            type = payWay.rechargeType,
                            name = it.name ?: "",
                            imageUrl = it.imageUrl,
                            discount = payWay.diffLocal,
                            desc = if (payWay.isLocalDiscount()) payWay.formatCycleDesc() else "",
                        )
                    }
                }
            }
        }
        // The second source keeps the cashier's method order. The gear is picked in this priority:
        // recommended retain gear, first retain gear, recommended gear, first gear.
        val cdo = cashier
        if (cdo != null) {
            val payMethods = cdo.payMethods
            if (payMethods.isNullOrEmpty()) return null
            val recommendGear =
                cdo.retainGearList?.firstOrNull { it.recommend == 1 }
                    ?: cdo.retainGearList?.firstOrNull()
                    ?: cdo.gearList?.firstOrNull { it.recommend == 1 }
                    ?: cdo.gearList?.firstOrNull()
            val gearPayWays = recommendGear?.payWays
            return payMethods.mapNotNull { pm ->
                val type = pm.rechargeType
                // Unlike the first branch, a method without a name is skipped here.
                val name = pm.name ?: return@mapNotNull null
                // A method with no matching pay way gets no discount badge and an empty desc.
                val payWay = gearPayWays?.firstOrNull { it.rechargeType == type }
                val item = PayMethodItem(
                    type = type,
                    name = name,
                    imageUrl = pm.imageUrl,
                    discount = payWay?.diffLocal,
                    desc = if (payWay?.isLocalDiscount() == true) payWay.formatCycleDesc() else "",
                )
                item
            }
        }
        // null is returned when neither source applies; the first branch can also return an empty
        // list, and then renderPayMethods clears the old rows and renders none.
        return null
    }

    /** 渲染支付方式列表 */
    private fun renderPayMethods(methods: List<PayMethodItem>?) {
        // A null list leaves the previous items and views untouched.
        if (methods == null) return
        payMethods.clear()
        payMethods.addAll(methods)
        // Old rows are removed first, so calling this again does not duplicate rows, and view
        // indices keep matching payMethods.
        viewBinding.pvLlPaymentMethods.removeAllViews()

        methods.forEachIndexed { index, method ->
            val view = LayoutInflater.from(context)
                .inflate(LayoutIds.payMethodItem, viewBinding.pvLlPaymentMethods, false)
            view.findViewById<ImageView>(IdIds.payMethodIcon)?.apply {
                if (!method.imageUrl.isNullOrEmpty()) {
                    fetch(method.imageUrl) {
                        // The icon image is requested at a size of 66 by 18 dp.
                        override(dpToPx(66).toInt(), dpToPx(18).toInt())
                    }
                }
            }
            view.findViewById<TextView>(IdIds.payMethodDiscount)?.let { tv ->
                if (!method.discount.isNullOrEmpty()) {
                    // The discount is shown with a leading minus sign: "X" becomes "-X". An empty
                    // or null discount hides the badge.
                    tv.text = "-${method.discount}"
                    tv.setVisible()
                } else {
                    tv.setGone()
                }
            }
            // The loop index is captured, so tapping row i selects index i.
            view.setDebounceClickListener { selectPayMethod(index) }
            viewBinding.pvLlPaymentMethods.addView(view)
        }
        // Posted so the rows are arranged after they are added to the container.
        viewBinding.pvLlPaymentMethods.post { arrangePayMethods() }
    }

    /** 选择支付方式 */
    private fun selectPayMethod(index: Int) {
        // The index is checked against the rendered rows; an out-of-range index, including any
        // index when there are no rows, is ignored.
        if (index < 0 || index >= viewBinding.pvLlPaymentMethods.childCount) return
        selectedIndex = index
        // Drawables are loaded with the application context rather than the fragment's.
        val ctx = AppLaunchInfo.application
        for (i in 0 until viewBinding.pvLlPaymentMethods.childCount) {
            viewBinding.pvLlPaymentMethods.getChildAt(i).findViewById<View>(IdIds.payMethodContainer)?.let {
                if (i == index) {
                    it.background = ContextCompat.getDrawable(ctx, DrawableIds.payMethodSelected)
                } else {
                    it.background = ContextCompat.getDrawable(ctx, DrawableIds.payMethodUnselected)
                }
            }
        }
        val currentMethod = payMethods.getOrNull(index)
        val priceDesc = currentMethod?.desc.orEmpty()
        // With a desc, the text is shown and the rows get an 8dp top margin; without one, the text
        // is hidden and the margin becomes 16dp.
        if (priceDesc.isNotEmpty()) {
            viewBinding.pvTvPriceDesc.text = priceDesc
            viewBinding.pvTvPriceDesc.setVisible()
            val lp = viewBinding.pvLlPaymentMethods.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = dpToPx(8).toInt()
            viewBinding.pvLlPaymentMethods.layoutParams = lp
        } else {
            viewBinding.pvTvPriceDesc.setGone()
            val lp = viewBinding.pvLlPaymentMethods.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = dpToPx(16).toInt()
            viewBinding.pvLlPaymentMethods.layoutParams = lp
        }

        // The price comes only from the gear's pay way whose rechargeType matches the selected
        // item; if any piece is missing it returns and the previous price stays.
        val payWays = payInfo?.gear?.payWays ?: return
        if (payWays.isEmpty() || currentMethod == null) return
        val payWay = payWays.firstOrNull { it.rechargeType == currentMethod.type } ?: return
        val localInfo = payWay.localPriceInfo ?: return
        val usInfo = payWay.usPriceInfo
        val isDiscount = payWay.isLocalDiscount()

        // Phased recharge types show only the local price, with no secondary line.
        if (payWay.isPhasedRechargeType()) {
            viewBinding.pvTvPaySubPrice.setGone()
            viewBinding.pvRtvPayPrice.setText(payWay.getLocalPriceDisplay(isDiscount))
            return
        }
        // When a US price text exists, the secondary line shows usInfo.realFormatStr.
        val usText = payWay.getUsPriceText()
        if (usText != null) {
            viewBinding.pvRtvPayPrice.setText(payWay.getLocalPriceDisplay(isDiscount))
            viewBinding.pvTvPaySubPrice.text = usInfo?.realFormatStr
            viewBinding.pvTvPaySubPrice.setVisible()
        } else {
            viewBinding.pvTvPaySubPrice.setGone()
            viewBinding.pvRtvPayPrice.setText(payWay.getLocalPriceDisplay(isDiscount))
        }
    }

    /**
     * 点击支付按钮，使用当前选中的支付方式索引（selectedIndex）
     */
    private fun onPayClick() {
        // Without network, or without payInfo, nothing is reported or started. A missing schemeId
        // still reports the click but does not start checkout.
        if (!SoldaTiaUtils.checkNetworkAvailable()) return
        val info = payInfo ?: return
        reportClick("进入")
        val schemeId = info.schemeId ?: return
        viewModel.startCheckoutPay(
            activity = requireActivity(),
            schemeId = schemeId,
            item = info.gear,
            selectedMethod = info.gear.payWays?.get(selectedIndex),
            eventParam = PurchaseEventParams(
                position = info.event_position ?: "",
                extJsonParam = JSONObject().apply {
                    // The scene_type and ui_variant values match the scene_type and type fields
                    // sent by the exposure track.
                    putIfAbsent("scene_type", info.event_scene.toString())
                    putIfAbsent("ui_variant", "combined_single_step")
                }
            )
        )
    }

    companion object {

        /** 显示支付弹窗 */
        fun show(
            fragmentManager: FragmentManager,
            data: PvNewRetainPayInfo,
            payListener: (success: Boolean, purchaseInfo: PaymentInfo?) -> Unit,
            dismissListener: ((isRetry: Boolean, delay: Long) -> Unit)?
        ) {
            // runCatching swallows any failure here, such as showing after state is saved, so the
            // caller never gets an exception.
            runCatching {
                // The callbacks are static on the base class and are set before the dialog exists,
                // so each later show replaces them.
                PvNewRetentionPayDialogFragment.payResultCallback = payListener
                PvNewRetentionPayDialogFragment.dismissCallback = dismissListener

                val dialog = PvLimitedOfferPayDialog()
                val bundle = Bundle()
                // The data goes in the fragment arguments, which survive fragment recreation.
                bundle.putParcelable("key_param_data", data)
                dialog.arguments = bundle
                dialog.show(fragmentManager, "PvLimitedOfferPayDialog")
            }
        }
    }
}
