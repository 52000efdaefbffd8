/*
 * Binds a PvGear pay option into a card that shows coins, an optional bonus with its icon, sign-in
 * reward text, a sub description, a tag, prices with an optional discount style and cycle text,
 * the selection state with an optional hand hint, and a one-time entry animation. Optional views
 * are shown or hidden explicitly on each bind, so a recycled card does not keep them from its
 * previous item. The adapter supplies the tag content and decides whether the hand hint plays, and
 * it is told when the hint has been shown. The entry animation flag is cleared on the item data
 * after it plays. reset stops the gear animation.
 */
package app.incentive.holder

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.charge.PvMixedAdapter
import app.databinding.PvGearCardBinding
import app.density.ViewUtils.dpFloatToPx
import app.density.ViewUtils.setGone
import app.density.ViewUtils.setVisible
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.resource.DrawableIds
import app.theme.StringRes2
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import payment.gear.formatPriceCatching
import payment.gear.getCycleName

class PvGearCardHolder(
    val binding: PvGearCardBinding
) : PayInfoItemHolder(binding.root), RemainTimeListener {

    override fun onRemainTimeChanged(remainTime: Long) {
        binding.pvTvTag.updateRemainTime(remainTime)
    }

    override fun reset() {
        super.reset()
        binding.pvAnimGear.stopAnim()
    }

    override fun bind(itemData: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        val itemView = itemData.data as PvGear
        binding.pvAnimGear.setBackgroundResource(DrawableIds.gearBackground)
        setVisible(binding.pvIvTag)
        binding.pvTvTag.setRetain(false)

        // 1. coins
        val coinDrawable: Drawable = binding.root.context.resources.getDrawable(DrawableIds.coinIcon)
        coinDrawable.setBounds(0, 0, dpFloatToPx(16f).toInt(), dpFloatToPx(16f).toInt())
        binding.pvTvCoin.setCompoundDrawablesRelative(coinDrawable, null, null, null)
        binding.pvTvCoin.text = itemView.coin_amount.toString()

        // 2. bonus
        if (itemView.bonus_amount > 0) {
            setVisible(binding.pvIvAdd)
            setVisible(binding.pvTvBonus)
            val bonusDrawable: Drawable = binding.root.context.resources
                .getDrawable(DrawableIds.bonusIcon)
            bonusDrawable.setBounds(0, 0, dpFloatToPx(16f).toInt(), dpFloatToPx(16f).toInt())
            binding.pvTvBonus.setCompoundDrawablesRelative(bonusDrawable, null, null, null)
            binding.pvTvBonus.text = itemView.bonus_amount.toString()
        } else {
            setGone(binding.pvIvAdd)
            setGone(binding.pvTvBonus)
        }

        // 3. sign reward
        if (itemView.totalSignReward > 0 && itemView.singleSignReward > 0) {
            binding.pvTvSignReward.text = StringResources.getFormattedString(
                StringRes2.signRewardFormat, itemView.totalSignReward, itemView.singleSignReward
            )
            setVisible(binding.pvTvSignReward)
        } else {
            setGone(binding.pvTvSignReward)
        }

        // 4. sub desc
        binding.pvTvSubDesc.text = itemView.sub_desc

        // 5. tag view
        if (itemView.countTime > 0 || !itemView.mark.isNullOrEmpty()) {
            adapter.bindGearTag(binding.pvTvTag, itemView, true, position)
            binding.pvTvTag.visibility = View.VISIBLE
        } else {
            binding.pvTvTag.visibility = View.INVISIBLE
        }

        // 6. prices
        bindPrices(itemView)

        // 7. selection state and animation
        bindSelection(itemData, adapter)

        // 8. entry animation
        playEntryAnimation(itemData)
    }

    private fun bindPrices(item: PvGear) {
        // hide underline/cycle initially
        setGone(binding.pvTvUnderlinePrice)
        setGone(binding.pvTvCycleDesc)

        // There are three cases: no local_price shows realPriceStr; an offer with
        // showDiscountStyle shows the offer price and strikes through local_price; anything else
        // shows local_price alone.
        if (item.local_price.isNullOrEmpty()) {
            binding.pvTvPrice.text = item.realPriceStr
        } else {
            if (!item.local_price_offer.isNullOrEmpty() && item.showDiscountStyle()) {
                // offer style: offer price big + original underlined
                binding.pvTvPrice.text = item.local_price_offer

                val ss = SpannableString(item.local_price)
                ss.setSpan(StrikethroughSpan(), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.pvTvUnderlinePrice.text = ss
                setVisible(binding.pvTvUnderlinePrice)

                // cycle desc
                formatPriceCatching(item.cycleDesc, item).apply {
                    if (this.isSuccess) {
                        val cycleDesc = getOrThrow()
                        setVisible(binding.pvTvCycleDesc)
                        binding.pvTvCycleDesc.text = cycleDesc
                    }
                    if (exceptionOrNull() != null) {
                        setGone(binding.pvTvCycleDesc)
                    }
                }
            } else {
                // non-offer: show local_price directly
                binding.pvTvPrice.text = item.local_price
            }
        }

        // cycle name
        item.getCycleName().takeIf { it.isNotBlank() }?.also {
            binding.pvTvCycleName.text = "/$it"
        } ?: run {
            binding.pvTvCycleName.text = ""
        }
    }

    private fun bindSelection(itemData: PvPayInfoItem, adapter: PvMixedAdapter) {
        binding.root.isSelected = itemData.isSelect
        // The third-price view mirrors the card's selected state alongside the root.
        binding.pvTvThirdPrice.isSelected = itemData.isSelect

        if (itemData.isSelect) {
            binding.pvAnimGear.playAnim()
            // The hand hint plays only when the adapter allows it for this item, and the adapter
            // is told through onGearShown once it starts.
            if (adapter.shouldShowHand(itemData)) {
                setVisible(binding.pvLavHand)
                binding.pvLavHand.playAnimation()
                adapter.onGearShown(itemData)
            } else {
                setGone(binding.pvLavHand)
                binding.pvLavHand.cancelAnimation()
            }
        } else {
            // An unselected card stops the gear animation and hides and cancels the hand hint, so
            // a recycled card never keeps them running.
            binding.pvAnimGear.stopAnim()
            setGone(binding.pvLavHand)
            binding.pvLavHand.cancelAnimation()
        }
    }

    private fun playEntryAnimation(itemData: PvPayInfoItem) {
        // The card starts at half alpha and 80% scale, then grows to full opacity and size over
        // 500ms.
        if (itemData.isReplaceAndShowAnim) {
            itemView.alpha = 0.5f
            itemView.scaleX = 0.8f
            itemView.scaleY = 0.8f
            itemView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            // Clearing the flag on the item data means later binds of the same item skip the entry
            // animation.
            itemData.isReplaceAndShowAnim = false
        }
    }
}
