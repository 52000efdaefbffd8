/*
 * Shows a confirmation dialog for paying for one `PvGear` through PayPal, with title, price,
 * description and account line, and reports the user's choice to the caller. `show` puts the
 * `PvPayInfoItem` into the arguments Bundle, sets the two callbacks straight on the new instance
 * and adds it to the fragment's child fragment manager. `onCreate` reads the item back, and
 * `onViewCreated` wires the buttons and fills the views. Only the item lives in the Bundle, so an
 * instance the system recreates starts with both callbacks null. The callbacks are also cleared in
 * `onDestroyView` and `onDetach`.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import databinding.PvPayPalConfirmBinding
import app.density.ViewUtils
import app.libbase.SoldaTiaUtils
import app.unlock.stat.StringResources
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.fragment.app.Fragment
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.DialogFragment
import app.theme.StringRes2
import payment.gear.formatPriceCatching
import payment.gear.getCycleName

class PvPayPalConfirmDialog : DialogFragment() {
    private lateinit var viewBinding: PvPayPalConfirmBinding
    private var payInfo: PvPayInfoItem? = null
    private var onConfirm: ((PvPayInfoItem?) -> Unit)? = null
    private var onCancel: ((PvPayInfoItem?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and above use the typed `getParcelable`, and older versions use the deprecated
        // untyped one. With no arguments, `payInfo` stays null, nothing is bound, and confirm does
        // nothing.
        payInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(KEY_PAY_INFO_ITEM, PvPayInfoItem::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(KEY_PAY_INFO_ITEM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = PvPayPalConfirmBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the caller's lambdas once the view is gone. After this, cancel still dismisses the
        // dialog but notifies no one.
        onConfirm = null
        onCancel = null
    }

    override fun onDetach() {
        super.onDetach()
        onConfirm = null
        onCancel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.pvPaypalConfirmTitle.setText(StringResources.getStringFromRes(StringRes2.pay_confirm_title))
        viewBinding.pvPaypalConfirmClose.setDebounceClickListener {
            cancel()
        }
        viewBinding.pvPaypalConfirmBtn.setDebounceClickListener {
            confirm()
        }
        // Copies the mutable property to a local so the null check smart-casts.
        val item = payInfo
        if (item != null) {
            bindPayInfo(item)
        }
    }

    override fun configureDialog(dialog: Dialog) {
        super.configureDialog(dialog)
        if (dialog.window != null) {
            isCancelable = false
        }
        // Swallow the back key so the dialog can only be closed through its buttons
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                true
            } else {
                false
            }
        }
    }

    private fun bindPayInfo(payInfo: PvPayInfoItem) {
        // Data that is not a `PvGear` returns here, so the layout keeps its defaults and the
        // PayPal account line is never set. A `source_type` other than the two handled below still
        // reaches the account line.
        val gear = payInfo.data as? PvGear ?: return
        val b = viewBinding
        when (gear.source_type) {
            1060 -> {
                b.pvTvGearTitle.text = StringResources.getStringFromRes(StringRes2.subscribe_title)
                val offerPrice = gear.local_price_offer
                // Without the discount style, or with an empty offer price, the regular price plus
                // cycle name is shown. In the discount path, return-user gears fall back to
                // `bindPriceText`. Other gears show the `formatPriceCatching` text, and use
                // `bindPriceText` if formatting fails.
                if (!gear.showDiscountStyle() || offerPrice.isNullOrEmpty()) {
                    bindPriceText(gear)
                } else {
                    if (gear.isReturnUsrGear) {
                        bindPriceText(gear)
                    } else {
                        formatPriceCatching(gear.cycleDesc, gear).onSuccess {
                            b.pvTvPrice.text = it
                        }.onFailure {
                            bindPriceText(gear)
                        }
                    }
                    // In the discount path the third-currency price is always hidden, whichever
                    // price branch ran above.
                    ViewUtils.setGone(b.pvTvPriceThird)
                }
                b.pvTvSubDesc.text = gear.sub_desc
            }

            1050 -> {
                // For example, `coin_amount` 100 and `bonus_amount` 20 give "100 <coins> + 20
                // <bonus>". A bonus of 0 or less shows only "100 <coins>".
                if (gear.bonus_amount > 0) {
                    b.pvTvGearTitle.text =
                        "${gear.coin_amount} ${StringResources.getStringFromRes(StringRes2.coins)} + ${gear.bonus_amount} ${
                            StringResources.getStringFromRes(
                                StringRes2.bonus
                            )
                        }"
                } else {
                    b.pvTvGearTitle.text = "${gear.coin_amount} ${StringResources.getStringFromRes(StringRes2.coins)}"
                }
                if (gear.isReturnUsrGear) {
                    // Return-user gears show only `local_price_offer`, so a null offer leaves the
                    // price empty.
                    b.pvTvPrice.text = gear.local_price_offer
                } else {
                    b.pvTvPrice.text = gear.local_price ?: gear.realPriceStr
                }
                // This branch sets visibility explicitly, whereas `bindPriceText` only changes the
                // text.
                if (!gear.thirdCurrencyPriceStr.isNullOrEmpty()) {
                    b.pvTvPriceThird.text = gear.thirdCurrencyPriceStr
                    b.pvTvPriceThird.visibility = View.VISIBLE
                } else {
                    b.pvTvPriceThird.visibility = View.GONE
                }
                b.pvTvSubDesc.text = StringResources.getStringFromRes(StringRes2.coin_pack_desc)
            }
        }
        // A null account becomes an empty string, so the line still shows the label.
        b.pvTvPaypalAccount.text =  StringResources.getStringFromRes(StringRes2.paypal_account) + " " + wrapBidiText(gear.thirdPayAccount ?: "")
    }

    private fun bindPriceText(gear: PvGear) {
        val b = viewBinding
        if (gear.isReturnUsrGear) {
            // Return users prefer the offer price, then the local price, then `realPriceStr`, then
            // an empty string. For example, a null offer, `local_price` "$4.99" and cycle name
            // "Month" give "$4.99/Month".
            b.pvTvPrice.text = "${gear.local_price_offer ?: gear.local_price ?: gear.realPriceStr ?: ""}/${gear.getCycleName()}"
        } else {
            b.pvTvPrice.text = "${gear.local_price ?: gear.realPriceStr ?: ""}/${gear.getCycleName()}"
        }
        // Only the text is set here. Visibility stays as the layout or an earlier call left it.
        if (!gear.thirdCurrencyPriceStr.isNullOrEmpty()) {
            b.pvTvPriceThird.text = "${gear.thirdCurrencyPriceStr}/${gear.getCycleName()}"
        } else {
            b.pvTvPriceThird.text = ""
        }
    }

    // Keeps the account text left-to-right inside RTL layouts
    private fun wrapBidiText(text: String) =
        BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristicsCompat.LTR)

    private fun confirm() {
        // Ignores clicks that arrive after the fragment has left its host.
        if (!isAdded || isDetached) return
        // With no network, the click is ignored: the dialog stays open and no callback runs.
        if (!SoldaTiaUtils.checkNetworkAvailable()) return
        val item = payInfo ?: return
        // Same `PvGear` requirement as `bindPayInfo`, so a dialog that bound nothing cannot be
        // confirmed.
        item.data as? PvGear ?: return
        // The callback runs before the dismiss. `dismissAllowingStateLoss` also works after state
        // has been saved.
        onConfirm?.invoke(item)
        dismissAllowingStateLoss()
    }

    private fun cancel() {
        if (!isAdded || isDetached) return
        // Unlike confirm, this needs no network and passes `payInfo` even when it is null.
        onCancel?.invoke(payInfo)
        dismissAllowingStateLoss()
    }

    companion object {
        private const val KEY_PAY_INFO_ITEM = "key_pay_info_item"

        fun show(
            fragment: Fragment,
            data: PvPayInfoItem,
            onConfirm: ((PvPayInfoItem?) -> Unit)?,
            onCancel: ((PvPayInfoItem?) -> Unit)?
        ): PvPayPalConfirmDialog {
            val dialog = PvPayPalConfirmDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PAY_INFO_ITEM, data)
                }
            }
            dialog.onConfirm = onConfirm
            dialog.onCancel = onCancel
            // Showing through the child fragment manager ties the dialog to the calling fragment
            // rather than to the activity.
            dialog.show(fragment.childFragmentManager, "PvPayPalConfirmDialog")
            return dialog
        }
    }
}
