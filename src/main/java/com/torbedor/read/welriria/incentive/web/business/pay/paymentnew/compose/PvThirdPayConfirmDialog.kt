/*
 * Shows a dialog that asks the user to confirm a third-party payment for one checkout gear. show()
 * builds the fragment, puts the confirm data into its arguments and sets both callbacks on the
 * instance before showing it. onCreate reads the data back, and onViewCreated fills in the title,
 * buttons and gear text. The close button reports the gear to the cancel callback and the confirm
 * button to the confirm callback, and each then dismisses. Both callbacks are set to null in
 * onDestroyView and in onDetach, so they cannot run after the view or fragment is gone.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import binding.PvPayPalConfirmBinding

import app.theme.StringRes2

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.fragment.app.FragmentManager

import app.unlock.stat.StringResources
import app.libbase.SoldaTiaUtils
import app.density.gone
import app.density.visible

import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import com.torbedor.read.welriria.incentive.web.business.utils.formatCycleDesc
import com.torbedor.read.welriria.incentive.web.business.utils.getCycleText
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceDisplay
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.isLocalDiscount
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.DialogFragment

/**
 * 第三方支付确认弹窗。
 */
class PvThirdPayConfirmDialog : DialogFragment() {

    companion object {
        fun show(
            supportFragmentManager: FragmentManager,
            data: PvThirdPayConfirmData,
            onConfirm: ((PvCheckoutGear?) -> Unit)?,
            onCancel: ((PvCheckoutGear?) -> Unit)?,
        ): PvThirdPayConfirmDialog {
            // The data goes into the arguments Bundle under the same key onCreate reads, but the
            // callbacks are only fields on this instance.
            return PvThirdPayConfirmDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("key_third_pay_confirm_data", data)
                }
                this.onConfirmCallback = onConfirm
                this.onCancelCallback = onCancel
                show(supportFragmentManager, "PvPayPalConfirmDialog")
            }
        }
    }

    private lateinit var viewBinding: PvPayPalConfirmBinding
    private var thirdPayData: PvThirdPayConfirmData? = null
    private var onConfirmCallback: ((PvCheckoutGear?) -> Unit)? = null
    private var onCancelCallback: ((PvCheckoutGear?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelable overload is used, and older versions fall back to
        // the deprecated untyped one. Both return null if the arguments or the key are missing.
        thirdPayData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_third_pay_confirm_data", PvThirdPayConfirmData::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_third_pay_confirm_data")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = PvPayPalConfirmBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.pvTvTitle.text = StringResources.getStringFromRes(StringRes2.thirdPayConfirmTitle)
        viewBinding.pvPaypalConfirmClose.setDebounceClickListener { handleCancel() }
        viewBinding.pvPaypalConfirmBtn.setDebounceClickListener { handleConfirm() }

        // With no data nothing is bound, so the gear and price views keep their layout defaults.
        thirdPayData?.let {
            bindContent(it.gear, it.payWay, it.payMethodInfo, it.isReturnUsrGear)
        }
    }

    override fun configureDialog(dialog: Dialog) {
        super.configureDialog(dialog)
        // setCancelable(false) is called only when the dialog already has a window.
        if (dialog.window != null) {
            setCancelable(false)
        }
        // Every key event goes through onBackKey, which consumes only the back key's up event.
        dialog.setOnKeyListener { _, keyCode, event ->
            onBackKey(keyCode, event)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onConfirmCallback = null
        onCancelCallback = null
    }

    override fun onDetach() {
        super.onDetach()
        onConfirmCallback = null
        onCancelCallback = null
    }

    /** 拦截返回键抬起事件，弹窗不可通过返回键关闭 */
    private fun onBackKey(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            return true
        }
        // The back key's down event and all other keys return false, so they pass on to the dialog
        // unchanged.
        return false
    }

    private fun handleCancel() {
        // Clicks that arrive after the fragment has left its host are ignored.
        if (!isAdded || isDetached) return
        // The gear can be null here, unlike in handleConfirm.
        onCancelCallback?.invoke(thirdPayData?.gear)
        dismissAllowingStateLoss()
    }

    private fun handleConfirm() {
        if (!isAdded || isDetached) return
        // With no network the click does nothing and the dialog stays open, so the user can retry
        // or cancel.
        if (!SoldaTiaUtils.checkNetworkAvailable()) return
        // Without a gear, confirm does nothing and the dialog does not dismiss.
        val gear = thirdPayData?.gear ?: return
        onConfirmCallback?.invoke(gear)
        dismissAllowingStateLoss()
    }

    private fun bindContent(
        gear: PvCheckoutGear,
        method: PvCheckoutGearPayMethod?,
        paymentMethodData: PvPayMethodInfo?,
        isReturnUsrGear: Boolean,
    ) {
        val bd = viewBinding
        // 1050 is bound as a coin purchase and 1060 as a subscription. Any other type leaves the
        // name, price and description views untouched and only sets the account line.
        when (gear.sourceType) {
            1050 -> {
                // Bonus is the gear's bonus plus the method's gift bonus. For example, coinAmount
                // 500, bonusAmount 20 and giftBonus 10 give "500 <coins> + 30 <bonus>". A total of
                // 0 drops the bonus part.
                val bonus = gear.bonusAmount + (method?.giftBonus ?: 0)
                bd.pvTvGearName.text = if (bonus > 0) {
                    "${gear.coinAmount} ${StringResources.getStringFromRes(StringRes2.coins)} + $bonus ${StringResources.getStringFromRes(StringRes2.bonus)}"
                } else {
                    "${gear.coinAmount} ${StringResources.getStringFromRes(StringRes2.coins)}"
                }
                bd.pvTvPrice.text = method?.getLocalPriceText()
                val usText = method?.getUsPriceText()
                // The US price line is shown only when that text is non-empty, and it is hidden
                // otherwise.
                if (!usText.isNullOrEmpty()) {
                    bd.pvTvPriceThird.text = usText
                    bd.pvTvPriceThird.visibility = View.VISIBLE
                } else {
                    bd.pvTvPriceThird.visibility = View.GONE
                }
                bd.pvTvDesc.text = StringResources.getStringFromRes(StringRes2.coinPayTip)
            }

            1060 -> {
                bd.pvTvGearName.text = StringResources.getStringFromRes(StringRes2.subscription)
                val localPriceInfo = method?.localPriceInfo
                val cycleDesc: CharSequence = method?.formatCycleDesc() ?: ""
                // The US price line starts hidden and is shown again only by the check below.
                bd.pvTvPriceThird.gone()
                if (localPriceInfo != null) {
                    val isLocalDiscount = method?.isLocalDiscount() == true
                    // A local discount with a non-empty cycle description shows that description
                    // as the price. Otherwise the price is shown as "price/cycle".
                    if (isLocalDiscount && cycleDesc.isNotEmpty()) {
                        bd.pvTvPrice.text = cycleDesc
                    } else {
                        // Returning-user gears use the plain local price text, while other gears
                        // use the display form that depends on the discount flag.
                        bd.pvTvPrice.text = if (isReturnUsrGear) {
                            "${method.getLocalPriceText()}/${gear.getCycleText()}"
                        } else {
                            "${method.getLocalPriceDisplay(isLocalDiscount)}/${gear.getCycleText()}"
                        }
                    }
                    val usPriceText = method?.getUsPriceText()
                    // The US price is added only for non-discounted, non-phased gears that have a
                    // US price. If localPriceInfo is null, neither price view is set.
                    if (!isLocalDiscount && method?.isPhasedRechargeType() != true && !usPriceText.isNullOrEmpty()) {
                        bd.pvTvPriceThird.visible()
                        bd.pvTvPriceThird.text = "${usPriceText}/${gear.getCycleText()}"
                    }
                }
                bd.pvTvDesc.text = StringResources.getStringFromRes(StringRes2.subscriptionPayTip)
            }
        }

        // An empty account name from the payment method counts as missing, so the logged-in
        // account's name is used instead.
        val accountName = paymentMethodData?.accountName?.takeIf { it.isNotEmpty() }
            ?: requireAccount().name
        bd.pvTvAccount.text =
            "${StringResources.getStringFromRes(StringRes2.payAccount)} ${formatAccountName(accountName)}"
    }

    /** 账号名统一按 LTR 包裹，避免 bidi 乱序 */
    private fun formatAccountName(text: String): CharSequence {
        val bidiFormatter = BidiFormatter.getInstance()
        // Forcing LTR keeps characters such as "@" and "." in the name in their order inside
        // right-to-left text.
        return bidiFormatter.unicodeWrap(text, TextDirectionHeuristicsCompat.LTR)
    }
}
