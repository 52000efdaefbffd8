/*
 * Drives a horizontal RecyclerView of payment methods. The constructor wires the layout manager,
 * adapter and spacing. setPaymentMethods and clear push lists into the adapter and show or hide
 * the view. The companion converts PvRecharge data into PvPaymentMethod items with the selection
 * flag set.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.density.ViewUtils
import app.payment.PaymentMethodAdapter
import app.payment.SpaceItemDecoration
import cashier.PvRecharge
import payment.gear.PvPaymentMethod

class PaymentMethodList(
    private val recyclerView: RecyclerView,
    private val onPaymentMethodChanged: (Boolean) -> Unit = { _ -> },
    private val onPaymentMethodClick: (Int) -> Unit
) {
    private val adapter = PaymentMethodAdapter(onPaymentMethodClick)

    init {
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        // With a null animator, a resubmitted list, such as one with a changed selection, redraws
        // without item change animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpaceItemDecoration(spacingDp))
    }

    private fun updateVisibility(visible: Boolean) {
        if (visible) {
            ViewUtils.setVisible(recyclerView)
        } else {
            ViewUtils.setGone(recyclerView)
        }
        // This runs on every update, even when visibility did not change.
        onPaymentMethodChanged(visible)
    }

    fun clear() {
        adapter.submitList(emptyList())
        updateVisibility(false)
    }

    fun setPaymentMethods(paymentMethods: List<PvPaymentMethod>) {
        // Visibility is updated before the list is submitted, so an empty list hides the view and
        // reports false.
        updateVisibility(paymentMethods.isNotEmpty())
        adapter.submitList(paymentMethods)
    }

    companion object PaymentMethodFactory {
        private val spacingDp = 8

        fun toPaymentMethods(
            availableMethods: List<PvRecharge>,
            selectedType: Int?
        ): List<PvPaymentMethod> {
            return availableMethods.map { method ->
                val iconUrl = method.imgUrl ?: ""
                // A null selectedType selects nothing. Every method whose rechargeType matches is
                // marked, and a null imgUrl above becomes an empty string.
                val isSelected = selectedType != null && method.rechargeType == selectedType
                PvPaymentMethod(method.rechargeType, iconUrl, isSelected, method.discountPercent)
            }
        }
    }
}
