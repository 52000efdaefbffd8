/*
 * Shows a horizontally scrolling row of payment methods inside a parent list, hiding the whole row
 * when there are none. All RecyclerView setup runs once at construction: horizontal layout,
 * padding, item spacing, no item animator and a bottom margin. bind casts the item's data to a
 * list of PvPaymentMethod and submits it to the PaymentMethodAdapter, which receives the Int click
 * callback.
 */
package app.incentive.holder

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ListBinding
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.payment.PaymentMethodAdapter
import app.payment.SpaceItemDecoration
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import payment.gear.PvPaymentMethod

/**
 * 支付方案列表 Holder（横向滚动）
 */
class PaymentMethodHolder(
    private val binding: ListBinding,
    onPaymentMethodClick: (Int) -> Unit
) : PayInfoItemHolder(binding.root) {

    /**
     * This field shares its name with bind's adapter parameter, so bind reaches it through
     * this.adapter.
     */
    private val adapter = PaymentMethodAdapter(onPaymentMethodClick)

    init {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.adapter = adapter
        recyclerView.setPadding(
            ViewUtils.dp2px(16f).toInt(),
            ViewUtils.dp2px(1f).toInt(),
            ViewUtils.dp2px(16f).toInt(),
            ViewUtils.dp2px(8f).toInt()
        )
        recyclerView.addItemDecoration(SpaceItemDecoration(8))
        // With no item animator, list updates redraw without change animations.
        recyclerView.itemAnimator = null

        // 底部间距 8dp
        (binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // If the root does not have MarginLayoutParams at this point, the safe cast skips
            // setting the margin.
            bottomMargin = ViewUtils.dp2px(8f).toInt()
        }
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // The element type is not checked at runtime, so only the list itself is verified here.
        val methods = item.data as? List<PvPaymentMethod>
        // Data that is not a list gives null and is treated the same as an empty list.
        if (methods.isNullOrEmpty()) {
            ViewUtils.setGone(binding.root)
        } else {
            ViewUtils.setVisible(binding.root)
            this.adapter.submitList(methods)
        }
    }
}
