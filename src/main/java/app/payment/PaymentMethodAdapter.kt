/*
 * Shows payment methods as a RecyclerView list of fixed-size badge views and reports the chosen
 * method's rechargeType through the constructor callback. Submitted lists are diffed by
 * rechargeType. When only the selection flag changes between two versions of the same method, the
 * diff callback emits a payload. The holder then flips the selected state without reloading the
 * icon or badge text. Any other change, or a bind with no payload, runs the full bind.
 */
package app.payment

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.density.dpToPx
import com.torbedor.read.welriria.ext.setDebounceClickListener
import payment.gear.PvPaymentMethod
import ui.badge.PayMethodBadgeView

/**
 * 支付方式列表适配器
 */
class PaymentMethodAdapter(
    private val onPaymentMethodClick: (Int) -> Unit
) : ListAdapter<PvPaymentMethod, PaymentMethodAdapter.PaymentMethodViewHolder>(PaymentMethodDiffCallback()) {

    companion object {
        /**
         * getChangePayload produces this payload string and bindPayload recognizes it by equality,
         * so both must keep using this one constant.
         */
        private const val PAYLOAD_SELECTED = "selection_changed" // 局部刷新
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val badgeView = PayMethodBadgeView(parent.context).apply {
            // Each badge is 96 by 47 dp, converted to pixels and truncated to whole pixels by
            // toInt.
            layoutParams = android.view.ViewGroup.MarginLayoutParams(
                96.dpToPx().toInt(),
                47.dpToPx().toInt()
            )
        }

        return PaymentMethodViewHolder(badgeView, onPaymentMethodClick)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // With no payload the base class falls through to the two-argument onBindViewHolder,
            // so a full bind happens.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read; if several updates were merged into one bind, the
            // rest are ignored.
            holder.bindPayload(getItem(position), payloads.firstOrNull())
        }
    }

    /**
     * ViewHolder
     */
    class PaymentMethodViewHolder(
        private val badgeView: PayMethodBadgeView,
        private val onPaymentMethodClick: (Int) -> Unit
    ) : RecyclerView.ViewHolder(badgeView) {
        fun bind(paymentMethod: PvPaymentMethod) {
            badgeView.loadIcon(paymentMethod.rechargeType, paymentMethod.icon)
            badgeView.isSelected = paymentMethod.isSelected
            badgeView.setBadgeText(paymentMethod.discountPercent)

            // 点击事件
            badgeView.setDebounceClickListener {
                // The listener is replaced on each full bind, so it reports the currently bound
                // method. The payload path leaves the old listener in place, which still fits
                // because a payload is only produced when rechargeType is unchanged.
                onPaymentMethodClick(paymentMethod.rechargeType)
            }
        }

        fun bindPayload(paymentMethod: PvPaymentMethod, payload: Any?) {
            if (payload == PAYLOAD_SELECTED) {
                badgeView.isSelected = paymentMethod.isSelected
            } else {
                bind(paymentMethod)
            }
        }
    }

    /**
     * DiffUtil Callback
     */
    private class PaymentMethodDiffCallback : DiffUtil.ItemCallback<PvPaymentMethod>() {
        override fun areItemsTheSame(oldItem: PvPaymentMethod, newItem: PvPaymentMethod): Boolean {
            return oldItem.rechargeType == newItem.rechargeType
        }

        override fun areContentsTheSame(oldItem: PvPaymentMethod, newItem: PvPaymentMethod): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: PvPaymentMethod, newItem: PvPaymentMethod): Any? {
            // 只有选中状态变化时才返回 Payload
            return if (oldItem.rechargeType == newItem.rechargeType &&
                oldItem.icon == newItem.icon &&
                oldItem.discountPercent == newItem.discountPercent &&
                oldItem.isSelected != newItem.isSelected) {
                PAYLOAD_SELECTED
            } else {
                null
            }
        }
    }
}
