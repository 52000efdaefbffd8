/*
 * Feeds a horizontal RecyclerView of VIP cashier cards. Each bind fills in the card's name, up to
 * three tip lines and its price text. It then sizes the card by how many cashiers there are and
 * styles it by cycle type. Taps on the card or its price button pass the cashier to an optional
 * listener.
 */
package com.torbedor.read.kt.subscribe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.read.databinding.UnsubscribeCardViewBinding
import com.torbedor.read.kt.subscribe.adapter.holder.UnSubscribeViewHolder
import com.torbedor.read.kt.subscribe.model.VipProductCashier

import cardstyle.UnSubscribeCardStyler

import app.density.dpToPx

class UnSubscribeItemViewHorScrollAdapter(list: List<VipProductCashier>, setRootBackColor: Boolean) :
    RecyclerView.Adapter<UnSubscribeViewHolder>() {
    /**
     * Replacing this through setCashiers does not notify the adapter, so callers must trigger the
     * redraw themselves.
     */
    private var cashiers: List<VipProductCashier>
    private val rootBackColor: Boolean
    /**
     * Overwritten with the most recent parent on each onCreateViewHolder, unless set through
     * setParent_group.
     */
    private var parent_group: ViewGroup? = null

    init {
        this.cashiers = list
        this.rootBackColor = setRootBackColor
    }

    fun setClick_listener(click_listener: ((VipProductCashier) -> Unit)?) {
        this.click_listener = click_listener
    }

    /**
     * While null, taps on the card and the price button do nothing.
     */
    private var click_listener: ((VipProductCashier) -> Unit)? = null

    fun setParent_group(parent_group: ViewGroup?) {
        this.parent_group = parent_group
    }

    override fun getItemCount(): Int {
        return cashiers.size
    }

    fun setCashiers(accessableCashiers: List<VipProductCashier>) {
        cashiers = accessableCashiers
    }

    fun isRootBackColor(): Boolean {
        return rootBackColor
    }

    fun currentCashiers(): List<VipProductCashier> {
        return cashiers
    }

    fun currentParentGroup(): ViewGroup? {
        return parent_group
    }

    fun currentClickListener(): ((VipProductCashier) -> Unit)? {
        return click_listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnSubscribeViewHolder {
            val binding = UnsubscribeCardViewBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            )
            this.parent_group = parent
            return UnSubscribeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UnSubscribeViewHolder, position: Int) {
        val cashier = cashiers.get(position) ?: return
        val binding = holder.binding
        binding.nameText.setText(cashier.nameShow)
        binding.tipText1.setText(cashier.rightShow.getOrNull(0) ?: "")
        // Holders are recycled and a previous bind may have hidden these, so all three are shown
        // again before the size check.
        binding.tipText1.setVisibility(View.VISIBLE)
        binding.tipText2.setVisibility(View.VISIBLE)
        binding.tipText3.setVisibility(View.VISIBLE)
        // Two entries put the second in tipText3 and hide tipText2. Three entries fill all lines.
        // Any other count, including 0, 1 or 4 or more, leaves only tipText1, which is blank when
        // the list is empty.
        if (cashier.rightShow.size == 2) {
            binding.tipText3.setText(cashier.rightShow.get(1))
            binding.tipText2.setText("")
            binding.tipText2.setVisibility(View.GONE)
        } else if (cashier.rightShow.size == 3) {
            binding.tipText2.setText(cashier.rightShow.get(1))
            binding.tipText3.setText(cashier.rightShow.get(2))
        } else {
            binding.tipText2.setVisibility(View.GONE)
            binding.tipText3.setVisibility(View.GONE)
        }
        // Example: intro "$0.99" and normal "$4.99" give totalPrice "$0.99 $4.99 " of length 12,
        // so the span bounds are 5 and 11, leaving out the trailing space.
        if (cashier.introducePriceShow == null || cashier.introducePriceShow!!.isBlank()) {
            binding.priceButton.setText(cashier.normalPriceShow)
        } else {
            // Introductory price followed by the struck-through normal price
            val totalPrice: String =
                cashier.introducePriceShow + " " + cashier.normalPriceShow + " "
            binding.priceButton.setText(
                VipProductCashier.getPriceStrikethroughSpan(
                    totalPrice,
                    if (cashier.introducePriceShow != null) cashier.introducePriceShow!!
                        .length else 0,
                    totalPrice.length - 1
                )
            )
        }

        // The item is looked up at tap time using the bound position, so it reads whatever list is
        // current then.
        binding.root.setOnClickListener(View.OnClickListener({ view ->
            if (click_listener != null) {
                click_listener!!.invoke(cashiers.get(position))
            }
        }))

        binding.priceButton.setOnClickListener(View.OnClickListener({ view ->
            if (click_listener != null) {
                click_listener!!.invoke(cashiers.get(position))
            }
        }))

        val layoutParams = binding.root.getLayoutParams()
        // A single cashier fills the display width minus 30dp. With more, each card is 300dp wide.
        layoutParams.height = dpToPx(176)
        layoutParams.width =
            if ((cashiers.size == 1)) (DeviceInfor.DisplayWidth() - dpToPx(30)) else dpToPx(
                300
            )
        // The style index is productCycleType minus one, so type 1 uses style 0.
        UnSubscribeCardStyler.applyStyle(binding, cashier.productCycleType - 1, this.isRootBackColor())
    }
}
