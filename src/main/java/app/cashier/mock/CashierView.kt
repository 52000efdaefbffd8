/*
 * Defines what a cashier screen offers its callers: page options, extras, its view model,
 * visibility and interaction state, payment results and dismissal. Its companion builds the
 * half-screen and full-screen cashier fragments from a caller-supplied Bundle.
 */
package app.cashier.mock

import android.os.Bundle
import androidx.compose.runtime.Stable
import app.track.TrackInfo
import app.billing.pricing.PaymentInfo
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierFullFragment
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierHalfFragment
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierViewModel
import pay.options.PvPayPageOptions

@Stable
interface CashierView : TrackInfo {

  /** 支付页面配置选项 */
  val options: PvPayPageOptions?

  /** 额外参数Bundle */
  val extras: Bundle?

  /** 获取当前支付页面的 ViewModel */
  val viewModel: PvCashierViewModel

  /** 支付结果回调 */
  fun onPayResult(success: Boolean, paymentInfo: PaymentInfo)

  /** 判断当前是否有展现支付半屏页(收银台) */
  val isCashierVisible: Boolean

  /** 外部触发关闭半屏页的统一方法 */
  fun dismiss()

  /** 标记半屏页是否发生过用户交互 */
  fun setHasInteraction(hasInteraction: Boolean)

  /**
   * 收银台Fragment工厂，负责创建不同类型的收银台Fragment
   */
  companion object CashierFragmentFactory {

    /**
     * 创建半屏收银台Fragment
     * @param bundle 传递给Fragment的参数
     * @return 半屏收银台Fragment实例
     */
    fun createHalfFragment(bundle: Bundle): PvCashierHalfFragment {
      val fragment = PvCashierHalfFragment()
      // The Bundle is set as arguments before the fragment is returned, so it is in place before
      // any transaction adds the fragment.
      fragment.arguments = bundle
      return fragment
    }

    /**
     * 创建全屏收银台Fragment
     * @param bundle 传递给Fragment的参数
     * @return 全屏收银台Fragment实例
     */
    fun createFullFragment(bundle: Bundle): PvCashierFullFragment {
      val fragment = PvCashierFullFragment()
      // This follows the same pattern as createHalfFragment: the caller's Bundle becomes the
      // fragment's arguments.
      fragment.arguments = bundle
      return fragment
    }
  }
}
