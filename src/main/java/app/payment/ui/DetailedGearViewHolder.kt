/*
 * Binds a detailed gear row: subtitle, an optional third-currency equivalent, the price block and
 * the selection effect. bindPrice picks between an offer layout, with a struck-through original
 * price and a cycle description, and a regular layout with the price and a "/cycle" unit. It then
 * either animates from the gear's associateGearPrice to the new price or sets the text directly.
 * associateGearPrice is read once and cleared on the data object, so only the first bind after it
 * is set animates.
 */
package app.payment.ui

import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import databinding.PvDetailBinding
import app.density.ViewUtils
import payment.gear.formatPriceCatching
import payment.gear.getCycleName
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan

/**
 * 详细档位ViewHolder（使用ViewBinding）
 */
class DetailedGearViewHolder(val binding: PvDetailBinding) : BasePriceViewHolder(binding.root) {

    private fun bindPrice(data: PvGear) {
        // Both views are hidden on every bind because holders are reused; bindCycle or
        // bindOriginalPrice shows again only what applies.
        ViewUtils.setGone(binding.pvTvCycleUnit)
        ViewUtils.setGone(binding.pvTvOriginalPrice)

        val newPriceStr: String?
        // 优惠价不为空，显示划线价和优惠价
        newPriceStr = if (!data.local_price_offer.isNullOrEmpty()) {
            // In the offer case the shown price is local_price_offer and local_price becomes the
            // struck-through original.
            bindOriginalPrice(data) // 绑定原价
            data.local_price_offer // 优惠价
        } else {
            // 优惠价为空，显示周期和原价
            bindCycle(data) // 绑定周期
            data.local_price // 原价
        }

        // Clearing it means a later rebind of the same gear takes the direct path instead of
        // replaying the animation.
        val oldPriceStr = data.associateGearPrice
        // 清空关联价格，防止复用问题
        data.associateGearPrice = null

        // 价格有变化且新价格不为空时执行动画
        if (oldPriceStr != null && oldPriceStr != newPriceStr && !newPriceStr.isNullOrEmpty()) {
            // Runs only when a previous price exists, differs from the new one and the new one is
            // non-empty; an old price equal to the new one goes to the else branch.
            animatePrice(oldPriceStr, newPriceStr) { displayPrice ->
                // 这是真正的 UI 更新逻辑，作为函数体传入
                setPriceText(binding, displayPrice)
            }
        } else {
            // 价格没有实际变化或不适用，直接显示最终价格
            animator?.cancel() // 确保取消任何正在运行的动画
            // The cancel above must come first, because its end callback writes the old target
            // price, which this line then overwrites.
            binding.pvTvPrice.text = newPriceStr
        }
    }

    /**
     * 更新价格文本显示的方法。
     *
     * @param binding 当前 ViewHolder 的视图绑定对象。
     * @param displayPrice 包含最新格式化价格和后缀的完整字符串，用于 UI 显示。
     */
    private fun setPriceText(binding: PvDetailBinding, displayPrice: String) {
        binding.pvTvPrice.text = displayPrice
    }

    private fun bindThirdCurrency(data: PvGear) {
        // 人民币转换（第三方支付显示）
        if (!data.isOfficialPayment && data.thirdCurrencyPriceStr.isNotEmpty()) {
            // Shown only for non-official payments with a non-empty converted price; otherwise the
            // whole layout is gone.
            ViewUtils.setVisible(binding.pvThirdEqualPriceLayout)
            binding.pvTvThirdEqualPrice.text = data.thirdCurrencyPriceStr
        } else {
            ViewUtils.setGone(binding.pvThirdEqualPriceLayout)
        }
    }

    private fun bindCycle(data: PvGear) {
        // 周期后缀不为空白时展示
        val cycleLabel = data.getCycleName().takeIf { it.isNotBlank() }

        // A blank or empty cycle name leaves the unit hidden as set in bindPrice; a name N is
        // shown as "/N".
        if (cycleLabel != null) {
            ViewUtils.setVisible(binding.pvTvCycleUnit)
            binding.pvTvCycleUnit.text = "/$cycleLabel"
        }

        // 隐藏周期描述
        ViewUtils.setGone(binding.pvTvCycleDesc)
    }

    private fun bindOriginalPrice(data: PvGear) {
        // The strikethrough span covers the whole string, from index 0 to its length.
        val spannablePrice = SpannableString(data.local_price).apply {
            setSpan(
                StrikethroughSpan(),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // 显示划线原价
        binding.pvTvOriginalPrice.text = spannablePrice
        ViewUtils.setVisible(binding.pvTvOriginalPrice)

        // 显示周期描述
        val cycleDescResult = formatPriceCatching(data.cycleDesc, data)
        // A Result is either success or failure, so exactly one of these two blocks runs; on
        // failure the description is hidden.
        if (cycleDescResult.isSuccess) {
            val cycleDescText = cycleDescResult.getOrThrow()
            ViewUtils.setVisible(binding.pvTvCycleDesc)
            binding.pvTvCycleDesc.text = cycleDescText
        }
        // 发生错误
        if (cycleDescResult.exceptionOrNull() != null) {
            ViewUtils.setGone(binding.pvTvCycleDesc)
        }
    }

    /**
     * 选中状态
     */
    private fun bindSelection(item: PvPayInfoItem) {
        // Setting isSelected on the root lets state-based drawables on it follow the selection.
        binding.root.isSelected = item.isSelect

        if (item.isSelect) {
            binding.pvSelectEffect.showSelected()
        } else {
            binding.pvSelectEffect.hideSelected()
        }
    }

    override fun bind(item: PvPayInfoItem, position: Int) {
        // The cast throws if item.data is not a PvGear.
        val data = item.data as PvGear

        // 描述
        binding.pvTvSubDesc.text = data.sub_desc
        // 第三方支付
        bindThirdCurrency(data)
        // 价格部分
        bindPrice(data)
        // 选中状态
        bindSelection(item)
    }
}
