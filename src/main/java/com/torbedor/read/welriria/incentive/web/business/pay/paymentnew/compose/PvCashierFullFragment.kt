/*
 * Hosts the single-step cashier as a Compose screen inside a fragment, wiring the fragment-scoped
 * PvCashierViewModel to the CashierView callbacks. Page options are parsed lazily from the
 * fragment arguments and choose the display name and type. onCreateView builds a themed, tracked
 * ComposeView whose events pass through onTrackEvent, which adds cashier fields before handing off
 * to the base class. dismiss switches back to the native pay fragment, found by tag or newly
 * created.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.billing.pricing.PaymentInfo
import app.cashier.mock.CashierView
import app.grade.model.CommonPrefs
import app.theme.EvaTheme
import app.theme.EvaTrack
import app.track.PageViewTrack
import app.track.Trackable
import app.track.putIfAbsent
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayFragment
import org.json.JSONObject
import pay.options.PvPayPageOptions

/**
 * 单步模式支付 Fragment
 *
 * 职责边界（只做这些）：
 * - 持有 PvCashierViewModel，实现 CashierView 接口
 * - 嵌入收银台 Compose 界面
 * - dismiss() → 显示已有的 PvNativePayFragment，没有则替换为新的
 */
class PvCashierFullFragment : PvFragmentBase(), CashierView {

    /**
     * Lazy, so the arguments are read on first access; the getters below use it, and null options
     * count as not VIP.
     */
    override val options: PvPayPageOptions? by lazy {
        parseOptions()
    }

    /**
     * Example: isVipBenefits true gives "vip"; false or null options give "recharge".
     */
    override fun getDisplayName(): String = if (options?.isVipBenefits == true) "vip" else "recharge"

    override val extras: Bundle?
        get() = arguments

    override fun getDisplayType(): String = if (options?.isVipBenefits == true) "vip权益页" else "充值收银台"

    // ViewModel 引用（用于 CashierView 接口实现）
    override val viewModel: PvCashierViewModel by viewModels()
    override val isCashierVisible: Boolean
        get() = paymentDone

    private var paymentDone = false

    override fun onPayResult(success: Boolean, paymentInfo: PaymentInfo) {
    }

    override fun dismiss() {
        // 返回 PvNativePayFragment（已存在则显示，否则替换当前 Fragment）
        val existing = parentFragmentManager.findFragmentByTag("/main/incentive_web/PvNativePayFragment")
        // An existing native fragment is only shown; this transaction does not remove this
        // fragment.
        if (existing != null) {
            parentFragmentManager.beginTransaction()
                .show(existing)
                .commitAllowingStateLoss()
        } else {
            // The Bundle copy constructor gives the new fragment the same option values without
            // handing it this fragment's Bundle instance.
            val fragment = PvNativePayFragment.newInstance(Bundle(arguments))
            parentFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, "/main/incentive_web/PvNativePayFragment")
                .commitAllowingStateLoss()
        }
    }

    override fun setHasInteraction(hasInteraction: Boolean) {
        requireActivity().finish()
    }

    override fun onTrackEvent(trackable: Trackable, event: String, data: JSONObject?): Boolean {
        // Fields are added only when data is non-null, and putIfAbsent keeps any value the caller
        // already set.
        data?.let { params ->
            // 单步模式（组合版收银台）额外下发 4 个埋点字段：
            //   cashier_id、platform_name、put_user、type（固定为 combined_single_step）
            val cashierData = viewModel.getCashierData()
            params.putIfAbsent("cashier_id", cashierData?.schemeId)
            params.putIfAbsent("platform_name", viewModel.rechargeTypeOf.toString())
            // Sends "1" when the pref check returns true, otherwise "0".
            params.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
            params.putIfAbsent("type", "combined_single_step")
        }
        // The base class always handles the event, with the added fields included.
        return super.onTrackEvent(trackable, event, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // PageViewTrack gets onTrackEvent as its callback, so page events from this view get the
        // cashier fields.
        return ComposeView(context).also { composeView: ComposeView ->
            val pageTrack = PageViewTrack(
                trackPage = this@PvCashierFullFragment,
                trackView = composeView,
                trackable = ::onTrackEvent,
            )
            composeView.setContent {
                EvaTheme {
                    EvaTrack.EvaTrackPage(
                        pageTrack = pageTrack,
                    ) {
                        // Passes the fragment itself, so the screen can use its view model and
                        // CashierView callbacks.
                        CashierScreenWithOwner(this@PvCashierFullFragment)
                    }
                }
            }
        }
    }

    private fun parseOptions(): PvPayPageOptions? {
        return PvPayPageOptions.fromBundle(arguments)
    }

}
