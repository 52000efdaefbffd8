/*
 * Binds one subscription gear (price tier) row from a PvPayInfoItem whose data is a PvGear: badge,
 * tag, third-currency price, local price, selection state and a scale-in effect. bind() runs a
 * fixed sequence of helpers. bindLocalPrice picks among a fallback price, a plain price, a
 * discount price, or, when viewType is 20, a counting price animation. displayedPrice and
 * priceAnimator carry state between binds of the same holder. reset() stops the running
 * animations, and the adapter's remaining-time ticks reach the tag through onRemainTimeChanged.
 */
package app.incentive.holder

import databinding.PvGearItemBinding
import app.AppLaunchInfo
import app.charge.PvMixedAdapter
import app.density.setGone
import app.density.setInvisible
import app.density.setVisible
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.pricing.PriceParser
import app.pricing.PriceParser.PriceInfo
import app.theme.StringRes2
import android.animation.Animator
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import drawable.DrawableIds
import payment.gear.formatPriceCatching
import payment.gear.getCycleName
import payment.gear.getDailyPriceText
import payment.gear.getThirdCurrencyDailyPrice
import payment.isFeatureEnabled

/**
 * 档位View Holder
 */
class SubscribeGearViewHolder (
    val binding: PvGearItemBinding,
    private val viewType: Int
) : PayInfoItemHolder(binding.root), RemainTimeListener {
    /** 价格动画Animator */
    private var priceAnimator: ValueAnimator? = null
    /** 当前展示的价格（用于动画比较和切换） */
    private var displayedPrice: String? = null

    /**
     * The order matters: bindBadge runs before bindTag because, for viewType 8, it writes
     * gear.mark, which bindTag then tests when deciding whether the tag is shown. Each branch sets
     * both the visible and the hidden state of its views, so a recycled holder does not keep state
     * from an earlier item.
     */
    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // item.data must be a PvGear; any other type makes this cast throw ClassCastException.
        val gear = item.data as PvGear
        val binding = this.binding

        bindBadge(gear)
        binding.linContent.setText(gear.sub_desc)
        bindTag(gear, adapter, position)
        bindThirdCurrency(gear)
        bindLocalPrice(gear,item)
        bindSelection(item, adapter)
        binding.pvLlVipRightsAb.setVisible()

        // The two benefit views are mutually exclusive: the feature switch shows exactly one of
        // them.
        if (isFeatureEnabled()) {
            binding.pvBenefitsKefu.setGone()
            binding.pvBenefitsDownload.setVisible()
        } else {
            binding.pvBenefitsKefu.setVisible()
            binding.pvBenefitsDownload.setGone()
        }
        playReplaceAnimation(item)
    }

    /**
     * 播放替换动画
     */
    private fun playReplaceAnimation(item: PvPayInfoItem) {
        // The flag is cleared after the animation starts, so rebinding the same item (for example
        // on scroll) does not replay the 0.8 to 1.0 scale-in.
        if (item.isReplaceAndShowAnim) {
            // 初始状态：透明度0.5，缩放0.8
            itemView.alpha = 0.5f
            itemView.scaleX = 0.8f
            itemView.scaleY = 0.8f
            
            // 执行动画
            itemView.animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(500)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            
            // 重置标志
            item.isReplaceAndShowAnim = false
        }
    }

    /**
     * 绑定价格
     */
    private fun bindPrice(gear: PvGear, item: PvPayInfoItem) {
        // The viewType check comes first, so a viewType 20 row animates even when
        // showDiscountStyle() is true. Only bindLocalPrice calls this, and only when both
        // local_price and local_price_offer are non-empty.
        when {
            viewType == 20 -> {
                // 播放数字动画
                bindAnimatedPrice(gear, item)
            }
            gear.showDiscountStyle() -> {
                // 折扣样式（显示原价+划线+折扣价）
                bindDiscountPrice(gear)
            }
            else -> {
                // 默认样式（无折扣）
                bindPlainPrice(gear)
            }
        }
    }

    /**
     * 绑定价格
     */
    private fun bindLocalPrice(model: PvGear, item: PvPayInfoItem) {
        // Cycle unit and original price start out gone on every bind. Only the branches that need
        // them turn them back on, so a recycled row never shows stale values.
        binding.pvTvCycleUnit.setGone()
        binding.pvTvOriginalPrice.setGone()
        // Three cases: no local price falls back to realPriceStr with no per-day or cycle text; a
        // local price without an offer is shown plain; and with both set, bindPrice chooses the
        // style.
        if (model.local_price.isNullOrEmpty()) {
            binding.priceView.text = model.realPriceStr
            binding.pvTvPricePerday.setGone()
            binding.pvTvCycleDesc.setGone()
        } else if (model.local_price_offer.isNullOrEmpty()) {
            bindPlainPrice(model)
        } else {
            bindPrice(model,item)
        }
    }

    /**
     * 绑定第三方货币
     */
    private fun bindThirdCurrency(gear: PvGear) {
        // Official payments never show the equivalent third-currency block, whatever
        // thirdCurrencyPriceStr holds.
        if (gear.isOfficialPayment) {
            binding.pvThirdEqualPriceLayout.setGone()
            return
        }

        if (gear.thirdCurrencyPriceStr.isNotEmpty()) {
            binding.pvThirdEqualPriceLayout.setVisible()

            binding.thirdCurrencyPriceView.text = gear.thirdCurrencyPriceStr

            val dailyPrice = gear.getThirdCurrencyDailyPrice().takeIf { it.isNullOrBlank().not() }

            if (dailyPrice != null) {
                binding.pvThirdEqualPricePerday.setVisible()
                binding.pvThirdEqualPricePerday.text = dailyPrice
            } else {
                // This uses invisible rather than gone, so the per-day line keeps its space inside
                // the visible third-currency layout.
                binding.pvThirdEqualPricePerday.setInvisible()
            }
        } else {
            binding.pvThirdEqualPriceLayout.setGone()
        }
    }

    /**
     * 绑定默认价格
     */
    private fun bindPlainPrice(gear: PvGear) {
        binding.priceView.text = gear.local_price

        // When there is no per-day text, the third-currency per-day view is also set gone,
        // overriding what bindThirdCurrency chose earlier in bind().
        val dailyPrice = gear.getDailyPriceText().takeIf { it.isNullOrBlank().not() }
        if (dailyPrice != null) {
            binding.pvTvPricePerday.setVisible()
            binding.pvTvPricePerday.text = dailyPrice
        } else {
            binding.pvTvPricePerday.setGone()
            binding.pvThirdEqualPricePerday.setGone()
        }

        // A cycle name such as "month" is shown as "/month". A blank name leaves the unit gone, as
        // bindLocalPrice set it.
        val cycleName = gear.getCycleName().takeIf { it.isNotBlank() }
        if (cycleName != null) {
            binding.pvTvCycleUnit.setVisible()
            binding.pvTvCycleUnit.text = "/$cycleName"
        }

        binding.pvTvCycleDesc.setGone()
    }

    /**
     * 绑定动画价格
     *
     */
    private fun bindAnimatedPrice(gear: PvGear, item: PvPayInfoItem) {
        // displayedPrice is written only here, so the comparison is against the last price this
        // holder showed through this path. On the first bind it is null and the text is set
        // directly.
        val oldPrice = displayedPrice
        // needShowPriceAnim selects the full local_price; otherwise the offer price is shown.
        // Switching the flag between binds swaps the two values, for example from "9.99" to
        // "4.99", and that triggers the counting animation.
        val newPrice = if (item.needShowPriceAnim) {
            gear.local_price
        } else {
            gear.local_price_offer
        }
        
        if (oldPrice != null && 
            oldPrice != newPrice && !newPrice.isNullOrEmpty()) {
            // 价格发生变化且新价格不为空 - 播放数字动画
            animatePriceChange(oldPrice, newPrice)
        } else {
            // 首次展示或价格未变化或新价格为空 - 直接显示
            binding.priceView.text = newPrice
        }
        
        // 更新当前展示价格
        displayedPrice = newPrice

        // The per-day text is computed from the price actually displayed (newPrice), not from a
        // fixed field.
        val dailyPrice = gear.getDailyPriceText(newPrice).takeIf { it.isNullOrBlank().not() }
        if (dailyPrice != null) {
            binding.pvTvPricePerday.setVisible()
            binding.pvTvPricePerday.text = dailyPrice
        } else {
            binding.pvTvPricePerday.setGone()
            binding.pvThirdEqualPricePerday.setGone()
        }

        binding.pvTvOriginalPrice.text = SpannableString(gear.local_price).apply {
            setSpan(StrikethroughSpan(), 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.pvTvOriginalPrice.setVisible()

        // With no base price, or one equal to the offer, the cycle unit is shown instead of the
        // cycle description.
        if (gear.googleBasePriceStr.isNullOrEmpty() ||
            gear.googleBasePriceStr == gear.local_price_offer
        ) {
            binding.pvTvCycleDesc.setGone()
            val cycleName = gear.getCycleName().takeIf { it.isNotBlank() }
            if (cycleName != null) {
                binding.pvTvCycleUnit.setVisible()
                binding.pvTvCycleUnit.text = "/$cycleName"
            }
        } else {
            // formatPriceCatching returns a Result. Success shows the formatted description;
            // failure sets the view gone instead of throwing.
            val priceResult = formatPriceCatching(gear.cycleDesc, gear)
            priceResult.getOrNull()?.let {
                binding.pvTvCycleDesc.setVisible()
                binding.pvTvCycleDesc.text = it
            }

            priceResult.exceptionOrNull()?.let {
                binding.pvTvCycleDesc.setGone()
            }

        }
    }

    /**
     * 播放价格切换动画
     * 从旧价格平滑过渡到新价格
     */
    private fun animatePriceChange(oldPriceStr: String, newPrice: String) {
        // 取消之前的动画
        priceAnimator?.cancel()
        
        // 解析新旧价格
        val newPriceInfo = PriceParser.parsePrice(newPrice)
        // Both strings must parse to a number. If either has no numericValue, the new text is set
        // at once with no animation.
        val oldPriceInfo = PriceParser.parsePrice(oldPriceStr)
        
        // 如果无法解析，直接显示
        if (oldPriceInfo.numericValue == null || newPriceInfo.numericValue == null) {
            binding.priceView.text = newPrice
            return
        }
        
        // 创建动画：从旧价格到新价格
        priceAnimator = ValueAnimator.ofFloat(
            oldPriceInfo.numericValue,
            newPriceInfo.numericValue
        ).apply {
            // The animation runs for 1000 ms with deceleration. From 9.99 down to 4.99, each frame
            // formats the current float with newPriceInfo's formatting, so the digits count down
            // toward the target.
            duration = 1000
            interpolator = DecelerateInterpolator()
            
            // This method's own receiver is passed as the holder, so each frame writes into this
            // holder's priceView.
            addUpdateListener { animator ->
                updatePriceFrame(newPriceInfo, this@SubscribeGearViewHolder, animator)
            }
            
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                
                // Frame text comes from a formatted float and may differ from the source string.
                // The end callback restores the exact newPrice text.
                override fun onAnimationEnd(animation: Animator) {
                    // 确保最终显示新价格
                    binding.priceView.text = newPrice
                }
                
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            
            start()
        }
    }

    /**
     * 绑定折扣价格
     * 显示：折扣价 + 划线原价 + 周期说明
     */
    private fun bindDiscountPrice(gear: PvGear) {
        // 显示当前折扣价
        binding.priceView.text = gear.local_price_offer

        // Per-day text is based on the offer price, because the offer is the price being charged
        // in this style.
        val dailyPrice = gear.getDailyPriceText(gear.local_price_offer).takeIf { it.isNullOrBlank().not() }
        if (dailyPrice != null) {
            binding.pvTvPricePerday.setVisible()
            binding.pvTvPricePerday.text = dailyPrice
        } else {
            binding.pvTvPricePerday.setGone()
            binding.pvThirdEqualPricePerday.setGone()
        }

        // 显示原价（带删除线）
        binding.pvTvOriginalPrice.text = SpannableString(gear.local_price).apply {
            // The strikethrough spans the whole original price string.
            setSpan(StrikethroughSpan(), 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.pvTvOriginalPrice.setVisible()
        
        // 显示周期说明
        val priceResult = formatPriceCatching(gear.cycleDesc, gear)
        priceResult.getOrNull()?.let {
            binding.pvTvCycleDesc.setVisible()
            binding.pvTvCycleDesc.text = it
        }
        
        priceResult.exceptionOrNull()?.let {
            binding.pvTvCycleDesc.setGone()
        }
    }

    /**
     * 绑定选择状态
     */
    private fun bindSelection(item: PvPayInfoItem, adapter: PvMixedAdapter) {
        val binding = this.binding
        // isSelected on the root drives any selector-based styling of the row.
        binding.root.isSelected = item.isSelect

        if (item.isSelect) {
            binding.lavSelected.startAnimationBySelect()

            // onGearShown is reported only when the hand animation is actually shown, so the
            // adapter's shouldShowHand can take earlier showings into account.
            if (adapter.shouldShowHand(item)) {
                binding.pvLavHand.setVisible()
                binding.pvLavHand.playAnimation()
                adapter.onGearShown(item)
            } else {
                binding.pvLavHand.setGone()
                binding.pvLavHand.cancelAnimation()
            }
        } else {
            binding.lavSelected.stopAnimation()
            binding.pvLavHand.setGone()
            binding.pvLavHand.cancelAnimation()
        }
    }

    /**
     * 绑定标签
     */
    private fun bindTag(gear: PvGear, adapter: PvMixedAdapter, position: Int) {
        val binding = this.binding

        // 倒计时时间为0 且 mark 为空时，隐藏标签
        if (gear.countTime <= 0 && gear.mark.isNullOrEmpty()) {
            binding.pvTvTag.visibility = View.INVISIBLE
            return
        }
        if (viewType == 8) {
            // countTime is multiplied by 1000 before it is passed on, so a countTime of 30 becomes
            // 30000. Other view types delegate tag binding to the adapter.
            binding.pvTvTag.updateLabel(true, gear, gear.countTime * 1000)
        } else {
            adapter.bindGearTag(binding.pvTvTag, gear, true, position)
        }
        // 标签显示，确保可见
        binding.pvTvTag.visibility = View.VISIBLE
    }

    /**
     * 绑定图标
     */
    private fun bindBadge(gear: PvGear) {
        val binding = this.binding

        if (viewType == 8) {
            binding.lavSelected.setBackgroundResource(DrawableIds.bg_pv_gear_item_opt_sel)
            binding.pvIvTag.setGone()
            binding.pvIvTagRetain.setVisible()
            binding.pvTvTag.setRetain(true)
            // This overwrites mark on the shared gear object with a string resource. That also
            // keeps bindTag from hiding the tag for this view type.
            gear.mark = AppLaunchInfo.application.resources.getString(StringRes2.p_restrict16)
        } else {
            binding.lavSelected.setBackgroundResource(DrawableIds.bg_pv_gear_item_opt_sel2)
            binding.pvIvTag.setVisible()
            binding.pvIvTagRetain.setGone()
            binding.pvTvTag.setRetain(false)
        }
    }

    /**
     * 价格动画帧更新回调
     * 
     * 根据动画进度更新显示的价格
     */
    private fun updatePriceFrame(
        newPriceInfo: PriceInfo,
        holder: SubscribeGearViewHolder,
        animator: ValueAnimator
    ) {
        // animatedValue is a Float because the animator was created with ofFloat.
        val animValue = animator.animatedValue as Float
        holder.binding.priceView.text = PriceParser.formatPriceInfo(animValue, newPriceInfo)
    }

    /**
     * 剩余时间变化
     * */
    override fun onRemainTimeChanged(remainTime: Long) {
        // The adapter's countdown ticks only update the tag text; the price and other views are
        // not rebound.
        binding.pvTvTag.updateRemainTime(remainTime)
    }

    /**
     * 清理动画
     */
    override fun reset() {
        // The price animator is cancelled and released so that a detached or recycled holder stops
        // writing frames into priceView.
        super.reset()
        binding.lavSelected.stopAnimation()
        priceAnimator?.cancel()
        priceAnimator = null
    }

}
