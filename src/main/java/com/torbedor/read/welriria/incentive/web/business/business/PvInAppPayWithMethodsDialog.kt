/*
 * Builds and runs a retention dialog that lists pay methods for one recharge gear, lets the user
 * pick one, and starts checkout with it. The static show() stores the result and dismiss callbacks
 * on the base class, puts the pay info into arguments, and hands the cashier data over through a
 * plain field. On view creation, bindViews() builds the method list from payInfo, or else from
 * cashierData, renders one row per method and selects the first row. selectMethod() then drives
 * the bonus and price labels. The pay button sends the gear, the scheme id and the selected pay
 * way to the view model, and tracking reads the live selection and labels.
 */
package com.torbedor.read.welriria.incentive.web.business.business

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
import com.yy.mobile.rollingtextview.strategy.Strategy
import app.density.ViewUtils
import app.grade.model.CommonPrefs
import app.libbase.SoldaTiaUtils
import app.res.DrawableIds
import app.res.LayoutIds
import app.res.ViewIds
import app.ui.PvDialogBinding2
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import cashier.PvCashierData
import paymethod.PayMethodItem
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.web.business.utils.formatCycleDesc
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.isLocalDiscount
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType
import image.fetch
import org.json.JSONObject
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams

/**
 * 融合单步充值挽留弹窗
 *
 * 1. 支付方式动态创建（单/双/三/多按钮布局）
 * 2. 支付方式切换联动（赠送、支付金额）
 * 3. 倒计时展示委托给 pvCountDown 控件
 * 4. 支付逻辑委托给 PvRetentionViewModel
 */
class PvInAppPayWithMethodsDialog : PvNewRetentionPayDialogFragment() {

    companion object Launcher {

        fun show(
            fragmentManager: FragmentManager,
            data: PvNewRetainPayInfo,
            cashierData: PvCashierData?,
            payListener: (Boolean, PaymentInfo?) -> Unit,
            dismissListener: ((Boolean, Long) -> Unit)?
        ) {
            // Any exception while wiring or showing the dialog is swallowed by runCatching, so a
            // failed show does nothing and invokes neither callback.
            runCatching {
                // These callbacks live on the base class rather than on the instance, so a later
                // show() replaces them for any dialog still open.
                PvNewRetentionPayDialogFragment.payResultCallback = payListener
                PvNewRetentionPayDialogFragment.dismissCallback = dismissListener
                val dialog = PvInAppPayWithMethodsDialog()
                // Only data goes into the arguments Bundle; cashierData is set on the field and is
                // not part of the saved arguments.
                dialog.setCashierData(cashierData)
                dialog.arguments = Bundle().apply {
                    putParcelable("key_param_data", data)
                }
                dialog.show(fragmentManager, "Retention_InAppWithMethods")
            }
        }
    }

    /**
     * Assigned in onCreateView, so nothing may touch it before the view exists, or the lateinit
     * access throws.
     */
    private lateinit var viewBinding: PvDialogBinding2

    /**
     * Index into both payMethods and the rendered rows, which stay aligned because
     * renderPayMethods adds exactly one row per item, in list order.
     */
    private var selectedIndex = 0
    private var cashierData: PvCashierData? = null
    /**
     * Mirror of the list last rendered, which selectMethod and tracking look up by selectedIndex.
     */
    private val payMethods = mutableListOf<PayMethodItem>()

    fun setCashierData(data: PvCashierData?) {
        this.cashierData = data
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = PvDialogBinding2.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs first so the selection has filled the bonus label and showCoinAmount has
        // filled the coin label before tracking builds its payload from that text.
        bindViews()
        showCoinAmount()
        setupWindowTracking()
    }

    // ==================== UI 绑定 ====================

    private fun bindViews() {
        viewBinding.pvIvClose.setDebounceClickListener {
            // The click is reported before dismiss() so the event is still sent while the view
            // tracker is attached.
            trackClick("关闭"); dismiss()
        }
        typeface?.let { viewBinding.pvTvTitle.typeface = it }
        val methods = buildPayMethods()
        renderPayMethods(methods)
        // With no methods, nothing is selected and the price and bonus labels keep their layout
        // defaults.
        if (methods != null) selectMethod(0)
        viewBinding.pvTvPrice.apply {
            animationDuration = 1000L
            // The rolling text animates only through the registered character orders, here digits
            // plus dot, comma and space, so formatted prices such as 1,299.00 can roll.
            addCharOrder("0123456789")
            addCharOrder(arrayOf('.', ',', ' '))
            charStrategy = Strategy.NormalAnimation()
            animationInterpolator = AccelerateDecelerateInterpolator()
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        viewBinding.pvInappBtnPayContainer.setDebounceClickListener {
            // Without a network the tap is ignored silently; no click is tracked.
            if (!SoldaTiaUtils.checkNetworkAvailable()) return@setDebounceClickListener
            payInfo?.let {
                trackClick("进入")
                // The click is tracked before the scheme id check, so a tap with a null schemeId
                // is reported but starts no payment.
                val sId = it.schemeId ?: return@setDebounceClickListener
                viewModel.startCheckoutPay(
                    activity = requireActivity(), schemeId = sId,
                    item = it.gear, selectedMethod = it.gear.payWays?.getOrNull(selectedIndex),
                    eventParam = PurchaseEventParams(
                        position = it.event_position ?: "", extJsonParam = JSONObject().apply {
                            // putIfAbsent keeps any value already in the JSON, and the ui_variant
                            // tag matches the type sent with the window tracking.
                            putIfAbsent(
                                "scene_type", it.event_scene.toString()
                            ); putIfAbsent("ui_variant", "combined_single_step")
                        })
                )
            }
        }
    }

    // ==================== 支付方式 ====================

    /** 构建支付方式列表：优先从 payInfo 的档位支付方式与支付方式信息取，兜底从 cashierData 取 */
    private fun buildPayMethods(): List<PayMethodItem>? {
        // The payInfo branch needs both the retain pay method info list and the gear's payWays to
        // be non-empty, otherwise control falls through to cashierData.
        val retainCashier = payInfo?.payMethodInfoList
        val ppGear = payInfo?.gear
        if (!retainCashier.isNullOrEmpty() && !ppGear?.payWays.isNullOrEmpty()) {
            val pws = ppGear!!.payWays!!
            // Items follow the order of the gear's payWays; a pay way with no info entry of the
            // same rechargeType is dropped. For example, payWays A, B, C with info for A and C
            // only gives two items.
            return pws.mapNotNull { pw ->
                val ppm = retainCashier.firstOrNull { it.rechargeType == pw.rechargeType }
                ppm?.let { p ->
                    PayMethodItem(
                        type = pw.rechargeType,
                        name = p.name ?: "",
                        imageUrl = p.imageUrl,
                        discount = pw.diffLocal,
                        desc = if (pw.isLocalDiscount()) pw.formatCycleDesc() else ""
                    )
                }
            }
        }
        // No cashierData, or an empty payMethods list there, yields null, which renderPayMethods
        // treats as nothing to show.
        val cd = cashierData ?: return null
        val cds = cd.payMethods
        if (cds.isNullOrEmpty()) return null
        // Gear priority is a recommended retain gear, then the first retain gear, then a
        // recommended normal gear, then the first normal gear.
        val ppg = cd.retainGearList?.firstOrNull { it.recommend == 1 }
            ?: cd.retainGearList?.firstOrNull()
            ?: cd.gearList?.firstOrNull { it.recommend == 1 }
            ?: cd.gearList?.firstOrNull()
        val pws2 = ppg?.payWays
        return cds.mapNotNull { cp ->
            val rType = cp.rechargeType; val name = cp.name ?: return@mapNotNull null
            val matchPw = pws2?.firstOrNull { it.rechargeType == rType }
            PayMethodItem(
                type = rType, name = name, imageUrl = cp.imageUrl,
                discount = matchPw?.diffLocal,
                desc = if (matchPw != null && matchPw.isLocalDiscount()) {
                    matchPw.formatCycleDesc()
                } else ""
            )
        }
    }

    /** 动态创建支付方式按钮 */
    private fun renderPayMethods(methods: List<PayMethodItem>?) {
        // Null leaves the previous rows and payMethods untouched, whereas an empty list clears
        // both.
        if (methods == null) return
        payMethods.clear(); payMethods.addAll(methods)
        viewBinding.pvLlPayMethods.removeAllViews()
        methods.forEachIndexed { index, method ->
            val view = LayoutInflater.from(context).inflate(
                LayoutIds.item_pay_method, viewBinding.pvLlPayMethods, false
            )
            val ivIcon = view.findViewById<ImageView>(ViewIds.ivIcon)
            if (!method.imageUrl.isNullOrEmpty()) {
                // The icon loads only for a non-empty URL and is sized to 66 by 18 dp.
                ivIcon?.fetch(method.imageUrl) {
                    override(
                        ViewUtils.dpToPx(66).toInt(), ViewUtils.dpToPx(18).toInt()
                    )
                }
            }
            val tvDiscount = view.requireViewById<TextView>(ViewIds.tvDiscount)
            // The discount badge shows the value with a leading minus, for example -20%, and is
            // gone when the value is null or empty.
            if (!method.diffLocal.isNullOrEmpty()) {
                tvDiscount.text = "-${method.diffLocal}"
                ViewUtils.setVisible(tvDiscount)
            } else {
                ViewUtils.setGone(tvDiscount)
            }
            // Each row captures its own index, so a tap selects that position in payMethods.
            view.setDebounceClickListener { selectMethod(index) }
            viewBinding.pvLlPayMethods.addView(view)
        }
        // Layout is posted to the container's queue, so it runs after every row has been added.
        viewBinding.pvLlPayMethods.post { layoutMethodItems() }
    }

    /** 根据按钮数量重新布局：1=居中铺满，2-3=水平居中均分（背景铺满），4+=靠左 */
    private fun layoutMethodItems() {
        // Layout rules are chosen by the number of rows actually in the container, not by the size
        // of payMethods.
        val count = viewBinding.pvLlPayMethods.childCount
        if (count == 0) return

        when (count) {
            1 -> {
                // 水平居中显示
                viewBinding.pvLlPayMethods.gravity = Gravity.CENTER
                val child = viewBinding.pvLlPayMethods.getChildAt(0)
                val lp = child.layoutParams as LinearLayout.LayoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.marginEnd = 0
                child.layoutParams = lp

                // 选中背景铺满
                val selectBg = child.requireViewById<View>(ViewIds.selectBg)
                val bgLp = selectBg.layoutParams
                bgLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                selectBg.layoutParams = bgLp
            }

            2, 3 -> {
                viewBinding.pvLlPayMethods.gravity = Gravity.CENTER_HORIZONTAL
                for (i in 0 until count) {
                    val child = viewBinding.pvLlPayMethods.getChildAt(i)
                    val lp = child.layoutParams as LinearLayout.LayoutParams
                    // Width 0 with weight 1 splits the row equally; with 3 items the end margins
                    // are 4, 4 and 0 dp, so no gap follows the last one.
                    lp.width = 0
                    lp.weight = 1f
                    if (i < count - 1) {
                        lp.marginEnd = ViewUtils.dpToPx(4).toInt()
                    } else {
                        lp.marginEnd = 0
                    }
                    child.layoutParams = lp

                    // 选中背景铺满
                    val selectBg = child.requireViewById<View>(ViewIds.selectBg)
                    val bgLp = selectBg.layoutParams
                    bgLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    selectBg.layoutParams = bgLp
                }
            }

            else -> {
                // From four rows on, items keep their inflated width and only get 4 dp gaps,
                // aligned to the start.
                viewBinding.pvLlPayMethods.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                for (i in 0 until count) {
                    val child = viewBinding.pvLlPayMethods.getChildAt(i)
                    // A row whose params are not LinearLayout params is skipped here instead of
                    // throwing, unlike the one to three row branches.
                    val lp = child.layoutParams as? LinearLayout.LayoutParams ?: continue
                    if (i < count - 1) {
                        lp.marginEnd = ViewUtils.dpToPx(4).toInt()
                    } else {
                        lp.marginEnd = 0
                    }
                    child.layoutParams = lp
                }
            }
        }
    }

    /** 选中支付方式并更新相关 UI */
    private fun selectMethod(index: Int) {
        // Out-of-range indexes, including any call before rows exist, are ignored and
        // selectedIndex is kept.
        if (index < 0 || index >= viewBinding.pvLlPayMethods.childCount) return
        selectedIndex = index; val ctx = AppLaunchInfo.application
        val childCount = viewBinding.pvLlPayMethods.childCount
        for (i in 0 until childCount) {
            // Every row is repainted, so exactly one row has the selected background after the
            // loop.
            val selectBg = viewBinding.pvLlPayMethods.getChildAt(i).findViewById<View>(ViewIds.selectBg)
            if (i == index) selectBg?.background =
                ContextCompat.getDrawable(ctx, DrawableIds.bg_pay_method_selected)
            else selectBg?.background =
                ContextCompat.getDrawable(ctx, DrawableIds.bg_pay_method)
        }
        // Without payInfo only the highlight changes; the bonus and price labels stay as they
        // were.
        val ppInfo = payInfo ?: return
        val cur = payMethods.getOrNull(index)
        val pw = ppInfo.gear.payWays?.firstOrNull { cur != null && it.rechargeType == cur.rechargeType }
        // Bonus is the gear bonus plus the matched pay way's gift bonus, or 0 when nothing
        // matches; for example, 100 plus 20 shows 120.
        val giftBonus = pw?.giftBonus ?: 0; val totalBonus = ppInfo.gear.bonusAmount + giftBonus
        viewBinding.pvTvBonusAmount.setNumber(totalBonus.toString())

        val localPriceInfo = pw?.localPriceInfo
        val usPriceInfo = pw?.usPriceInfo

        // Phased types show only the local price and hide the sub-price, but only when local price
        // info exists.
        if (pw != null && pw.isPhasedRechargeType()) {
            localPriceInfo?.let {
                ViewUtils.setGone(viewBinding.pvTvPaySubPrice)
                viewBinding.pvTvPrice.setText(pw.getLocalPriceText())
            }
        } else {
            pw?.let { vp ->
                vp.localPriceInfo?.let {
                    // When a US price text exists, the local price is the main line and the US
                    // formatted price goes below; otherwise the sub-price is hidden.
                    if (vp.getUsPriceText() != null) {
                        viewBinding.pvTvPrice.setText(vp.getLocalPriceText())
                        viewBinding.pvTvPaySubPrice.text = usPriceInfo?.realFormatStr
                        ViewUtils.setVisible(viewBinding.pvTvPaySubPrice)
                    } else {
                        ViewUtils.setGone(viewBinding.pvTvPaySubPrice)
                        viewBinding.pvTvPrice.setText(vp.getLocalPriceText())
                    }
                }
            }
        }
    }

    // ==================== 辅助方法 ====================

    /** 展示档位金币数 */
    private fun showCoinAmount() {
        // The coin amount is set once and does not change with the selected method.
        payInfo?.let {
            viewBinding.pvTvCoinAmount.setNumber(it.gear.coinAmount.toString())
        }
    }

    // ==================== 上报 ====================

    private fun setupWindowTracking() {
        val host = this
        // The callback fills params only with putIfAbsent, so keys that other tracking code has
        // already put are kept. It reads the selection and label text at event time.
        ViewTrackBase(viewBinding.root) { _, _, args ->
            var result = false
            args?.let { params ->
                params.putIfAbsent("window_name", "充值挽留弹窗")
                params.putIfAbsent("position", host.payInfo?.event_position ?: "")
                params.putIfAbsent("duanju_id", host.payInfo?.event_juId ?: "")
                params.putIfAbsent("duanju_name", host.payInfo?.event_juName ?: "")
                params.putIfAbsent("juji_id", host.payInfo?.event_episodeId ?: "")
                params.putIfAbsent("juji_name", host.payInfo?.event_episodeName ?: "")
                params.putIfAbsent("gear_id", host.payInfo?.gear?.gearId ?: "")
                params.putIfAbsent("coins_num", host.viewBinding.pvTvCoinAmount.text)
                params.putIfAbsent("bonus_num", host.viewBinding.pvTvBonusAmount.text)
                params.putIfAbsent("price", host.payInfo?.gear?.payWays?.firstOrNull()?.realPrice.toString())
                params.putIfAbsent("cashier_id", host.payInfo?.schemeId ?: "")
                params.putIfAbsent("scene_type", host.payInfo?.event_scene.toString())
                params.putIfAbsent("type", "combined_single_step")
                params.putIfAbsent("recharge_amount", host.payInfo?.gear?.payWays?.firstOrNull()?.realPrice.toString())
                params.putIfAbsent("platform_name", host.payInfo?.gear?.payWays?.firstOrNull()?.rechargeType.toString())
                // The flag is reported as the string 1 or 0, using false as the default passed to
                // the preference read.
                params.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
                val selectedPayMethodName = host.payMethods.getOrNull(host.selectedIndex)
                // The selected method name is added only when selectedIndex points to an existing
                // item.
                selectedPayMethodName?.let { params.putIfAbsent("selected_payment_method", it.name) }
                host.payInfo?.event_page?.let { params.putIfAbsent("page", it) }
                host.payInfo?.event_pageType?.let { params.putIfAbsent("page_type", it) }
            }
            result
        }.setParent(parentFragment?.view?.viewTrack)
        (viewBinding.root as View).viewTrack?.trackWithFlags("pop_window", JSONObject())
    }

    /** 点击事件上报 */
    private fun trackClick(content: String) {
        (viewBinding.root as View).viewTrack?.trackWithFlags(
            "click_window", JSONObject().apply { putIfAbsent("content", content) }
        )
    }

    override fun onCountDownTick(timeLeft: Long) {
        // The base class drives the ticks; this forwards each remaining time to the countdown view
        // after the base handling.
        super.onCountDownTick(timeLeft)
        viewBinding.pvCountDown.updateTime(timeLeft)
    }

}
