/*
 * Binds a compact gear row: coin amount with a 16dp icon, an optional bonus, the price, an
 * optional third-currency price and the selection state. The price uses the same one-time
 * animation from associateGearPrice that the base class provides, and otherwise sets the text
 * directly. Every view is set on each bind so that recycled holders show no stale content from an
 * earlier item.
 */
package app.payment.ui

import android.view.View
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import databinding.PvItemBinding
import app.density.ViewUtils
import res.DrawableIds

/**
 * 简单档位ViewHolder（使用ViewBinding）
 */
class SimpleGearViewHolder(val binding: PvItemBinding) : BasePriceViewHolder(binding.root) {

    /**
     * 更新价格文本显示的方法。
     *
     * @param binding 当前 ViewHolder 的视图绑定对象。
     * @param displayPrice 包含最新格式化价格和后缀的完整字符串，用于 UI 显示。
     */
    private fun setPriceText(binding: PvItemBinding, displayPrice: String) {
        binding.pvTvPrice.text = displayPrice
    }

    /**
     * 将 dp 转换为像素，并按所需的数值类型返回。
     */
    private inline fun <reified T> px(dp: Float): T {
        // Converts dp through ViewUtils.dpToPx and returns the result in the type chosen at the
        // call site; integer types drop the fractional part, and any type not listed throws.
        val value = ViewUtils.dpToPx(dp)
        return when (T::class) {
            Double::class -> value.toDouble() as T
            Float::class -> value as T
            Long::class -> value.toLong() as T
            Int::class -> value.toInt() as T
            Char::class -> value.toInt().toChar() as T
            Short::class -> value.toInt().toShort() as T
            Byte::class -> value.toInt().toByte() as T
            else -> throw IllegalAccessException("\u4e0d\u652f\u6301\u7684\u7c7b\u578b")
        }
    }

    override fun bind(item: PvPayInfoItem, position: Int) {
        val data = item.data as PvGear

        // 金币数量和图标
        val drawable = binding.root.context.resources.getDrawable(DrawableIds.coinIcon)
        // setCompoundDrawablesRelative draws with the drawable's own bounds, so a 16dp by 16dp box
        // is set before attaching.
        drawable.setBounds(0, 0, px<Int>(16f), px<Int>(16f))
        binding.pvTvCoin.setCompoundDrawablesRelative(drawable, null, null, null)
        binding.pvTvCoin.text = data.coin_amount.toString()

        // 赠送金币
        if (data.bonus_amount > 0) {
            // A positive bonus is shown padded as " + N "; a zero or negative bonus hides the view
            // and clears its text.
            ViewUtils.setVisible(binding.pvTvBonus)
            binding.pvTvBonus.text = " + ${data.bonus_amount} "
        } else {
            ViewUtils.setGone(binding.pvTvBonus)
            binding.pvTvBonus.text = ""
        }

        // 价格更新与动画
        val newPriceStr = data.local_price
        val oldPriceStr = data.associateGearPrice

        // Cleared right after reading so only this bind animates; later rebinds of the same gear
        // set the text directly.
        data.associateGearPrice = null

        if (oldPriceStr != null && oldPriceStr != newPriceStr && !newPriceStr.isNullOrEmpty()) {
            animatePrice(oldPriceStr, newPriceStr) { displayPrice ->
                setPriceText(binding, displayPrice)
            }
        } else {
            // 如果价格相同，或不需要动画，则直接用新价格.
            animator?.cancel()
            // The cancel above first runs its end callback, which writes the old target, and then
            // this line sets the final price.
            binding.pvTvPrice.text = newPriceStr
        }

        // 人民币转换（第三方支付显示）
        if (!data.isOfficialPayment && data.thirdCurrencyPriceStr.isNotEmpty()) {
            // The hidden state uses INVISIBLE rather than gone, so the view keeps its space in the
            // layout.
            binding.pvTvThirdPrice.visibility = View.VISIBLE
            binding.pvTvThirdPrice.text = data.thirdCurrencyPriceStr
        } else {
            binding.pvTvThirdPrice.visibility = View.INVISIBLE
        }

        // 选中状态
        binding.pvItemContainer.isSelected = item.isSelect
        // Here the selection flag is set on pvItemContainer, not on the root view.
        if (item.isSelect) {
            binding.pvSelectEffect.showSelected()
        } else {
            binding.pvSelectEffect.hideSelected()
        }
    }
}
