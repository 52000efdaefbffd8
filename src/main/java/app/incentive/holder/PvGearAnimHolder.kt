/*
 * Binds a PvGear pay option into a row that shows the coin amount with a 16dp coin icon, optional
 * bonus text, a countdown tag, the current price, the struck-through local_price, a third-currency
 * price and a selection animation. The holder keeps the price string it last displayed. When bind
 * runs again with a different price, animatePrice counts the number from the old value to the new
 * one over one second instead of swapping the text at once. reset stops the selection animation
 * and cancels any running price animator, but lastLocalPrice survives reset, so a recycled holder
 * compares against the previous item's price.
 */
package app.incentive.holder

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.databinding.PvGearAnimBinding
import app.density.ViewUtils.dpFloatToPx
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.charge.PvMixedAdapter
import app.pricing.PriceParser
import app.resource.DrawableIds
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

class PvGearAnimHolder(
    private val binding: PvGearAnimBinding
) : PayInfoItemHolder(binding.root), RemainTimeListener {

    /**
     * Null until the first bind, so the first price is always set directly without animating.
     */
    private var lastLocalPrice: String? = null
    /**
     * At most one animator is kept here, and both reset and animatePrice cancel it before it is
     * dropped or replaced.
     */
    private var priceAnimator: ValueAnimator? = null

    override fun onRemainTimeChanged(remainTime: Long) {
        // The tag view takes each countdown tick itself; this holder only forwards the value.
        binding.tagView.updateRemainTime(remainTime)
    }

    override fun reset() {
        super.reset()
        binding.animView.stopAnim()
        priceAnimator?.cancel()
        priceAnimator = null
    }

    override fun bind(itemData: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        val itemView = itemData.data as PvGear
        val context = binding.root.context

        // 1. coins
        val coinDrawable = context.resources.getDrawable(DrawableIds.coinIcon)
        coinDrawable.setBounds(0, 0, dpFloatToPx(16f).toInt(), dpFloatToPx(16f).toInt())
        binding.coinText.setCompoundDrawablesRelative(coinDrawable, null, null, null)
        binding.coinText.text = itemView.coin_amount.toString()

        // 2. bonus
        if (itemView.bonus_amount > 0) {
            binding.bonusText.text = " + ${itemView.bonus_amount} "
        } else {
            binding.bonusText.text = ""
        }

        // 3. tag view
        if (itemView.countTime > 0) {
            // countTime is scaled by 1000 before reaching the tag, for example 90 becomes 90000.
            binding.tagView.updateLabel(false, itemView, itemView.countTime * 1000)
            binding.tagView.visibility = View.VISIBLE
        } else {
            binding.tagView.visibility = View.INVISIBLE
        }

        // price animation logic
        val offerPrice: String? = if (itemData.needShowPriceAnim) {
            itemView.local_price
        } else {
            itemView.local_price_offer
        }
        val localPrice = lastLocalPrice
        // Animates only when a previous price exists, differs and the new one is non-empty; for
        // example "$4.99" followed by "$2.99" animates, while a first bind or an unchanged string
        // sets the text directly.
        if (localPrice != null &&
            localPrice != offerPrice &&
            offerPrice != null &&
            offerPrice.isNotEmpty()
        ) {
            animatePrice(localPrice, offerPrice)
        } else {
            binding.priceText.text = offerPrice
        }
        // Stored even when null, so the next non-null price after a null one is set without
        // animation.
        lastLocalPrice = offerPrice

        // original price with strikethrough
        val ss = SpannableString(itemView.local_price)
        ss.setSpan(StrikethroughSpan(), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.originalPriceText.text = ss

        // third currency price
        if (!itemView.isOfficialPayment) {
            if (itemView.thirdCurrencyPriceStr.isNotEmpty()) {
                binding.thirdCurrencyText.visibility = View.VISIBLE
                binding.thirdCurrencyText.text = itemView.thirdCurrencyPriceStr
            } else {
                binding.thirdCurrencyText.visibility = View.INVISIBLE
            }
        } else {
            binding.thirdCurrencyText.visibility = View.INVISIBLE
        }

        // selection state and animation
        binding.selectedView.isSelected = itemData.isSelect
        if (itemData.isSelect) {
            binding.animView.playAnim()
        } else {
            binding.animView.stopAnim()
        }
    }

    private fun animatePrice(oldPriceStr: String, newPriceStr: String) {
        // Cancelling also fires the old animator's onAnimationEnd, which writes that animator's
        // target string before the new animation starts.
        priceAnimator?.cancel()

        val targetPriceInfo = PriceParser.parsePrice(newPriceStr)
        val oldPriceInfo = PriceParser.parsePrice(oldPriceStr)

        val oldVal = oldPriceInfo.numericValue
        val newVal = targetPriceInfo.numericValue

        // If PriceParser finds no number in either string, there is nothing to interpolate, so the
        // target text is set directly.
        if (oldVal == null || newVal == null) {
            binding.priceText.text = newPriceStr
            return
        }

        priceAnimator = ValueAnimator.ofFloat(oldVal, newVal).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                // Each frame formats the interpolated float with the target's parsed info; going
                // from 4.99 to 2.99, the decelerating values move quickly at first and slow near
                // 2.99.
                val formatted = PriceParser.formatPriceInfo(value, targetPriceInfo)
                binding.priceText.text = formatted
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Replaces the last formatted frame with the exact target string, so the final
                    // text never depends on how formatPriceInfo renders a float.
                    binding.priceText.text = newPriceStr
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
}
