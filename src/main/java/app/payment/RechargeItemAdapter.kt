/*
 * Binds payment-method items to inflated item rows, showing the selection, an optional badge and
 * an icon, and passes the clicked item's rechargeType to the constructor callback. Items are
 * matched by rechargeType and compared by equality. There is no payload path, so any changed field
 * rebinds the whole row, including a new icon load.
 */
package app.payment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.density.gone
import app.density.visible
import app.payment.databinding.ItemRechargeBinding
import app.resource.DrawableIds
import com.torbedor.read.welriria.ext.setDebounceClickListener
import image.fetch

/**
 * 充值项列表适配器
 */
class RechargeItemAdapter(
    private val onItemClick: (rechargeType: Int) -> Unit
) : ListAdapter<PvVipBenefitsPaymentMethodItem, RechargeItemAdapter.RechargeItemViewHolder>(RechargeItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeItemViewHolder {
        val binding = ItemRechargeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return RechargeItemViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: RechargeItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class RechargeItemViewHolder(
        private val binding: ItemRechargeBinding,
        private val onItemClick: (rechargeType: Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PvVipBenefitsPaymentMethodItem) {
            // 选中状态
            binding.root.isSelected = item.isSelected

            // 角标文案
            binding.pvBadge.apply {
                text = item.badgeText ?: ""
                // Null text is shown as empty. The badge hides when the text is null, empty or
                // only whitespace; for example "  " is set as text but the view is gone.
                if (item.badgeText.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                }
            }

            // 支付图标
            if (item.iconResId != null) {
                // A resource icon takes priority; iconUrl is used only when iconResId is null.
                binding.pvIcon.setImageResource(item.iconResId) // 使用资源图片
            } else {
                // 使用URL图片
                val errorIcon = if (item.rechargeType == 36) DrawableIds.icon36 else DrawableIds.iconDefault
                // The same fallback drawable serves as placeholder while loading and on error.
                // Type 36 gets its own icon and every other type gets the default one.
                binding.pvIcon.fetch(item.iconUrl) {
                    placeholder(errorIcon)
                    error(errorIcon)
                }
            }

            // 点击事件
            binding.root.setDebounceClickListener {
                // Reset on each bind so the captured item matches what the row now shows.
                onItemClick(item.rechargeType)
            }
        }
    }

    private class RechargeItemDiffCallback : DiffUtil.ItemCallback<PvVipBenefitsPaymentMethodItem>() {
        override fun areItemsTheSame(oldItem: PvVipBenefitsPaymentMethodItem, newItem: PvVipBenefitsPaymentMethodItem): Boolean {
            return oldItem.rechargeType == newItem.rechargeType
        }

        override fun areContentsTheSame(oldItem: PvVipBenefitsPaymentMethodItem, newItem: PvVipBenefitsPaymentMethodItem): Boolean {
            return oldItem == newItem
        }
    }
}
