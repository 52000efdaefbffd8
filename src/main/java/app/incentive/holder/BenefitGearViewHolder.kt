/*
 * Renders one purchase-option card in the payment list. bind casts the item's data to PvGear, then
 * runs tag, price, selection and entry-animation steps in that order. Prices take one of two
 * paths: with an offer and userDiscount of 1 it shows the offer price, the struck-through regular
 * price and a formatted description; otherwise it shows only the regular price and a default
 * description. Countdown ticks arrive through onRemainTimeChanged and go straight to the tag view,
 * and reset clears the selected background when the holder is reset.
 */
package app.incentive.holder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.incentive.binding.GearBinding
import app.res.DrawableIds
import app.theme.StringRes2
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import payment.gear.formatPriceCatching
import payment.gear.getCycleName

class BenefitGearViewHolder(
    viewType: Int,
    private val binding: GearBinding,
) : PayInfoItemHolder(binding.root), RemainTimeListener {

    init {
        // Runs before the width is set. It applies the fixed tag and background setup once per
        // holder, not once per bind.
        setupViews()
        // view type 18 takes the full row width
        if (viewType == 18) {
            binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            // Every other view type gets a fixed card width of 170 dp, converted to pixels for the
            // current screen density.
            binding.root.layoutParams.width = ViewUtils.dpFloatToPx(170).toInt()
        }
    }


    override fun onRemainTimeChanged(remainTime: Long) {
        binding.pvTvTag.updateRemainTime(remainTime)
    }

    override fun reset() {
        super.reset()
        binding.pvSelectBg.hideSelected()
    }

    private fun bindGear(gear: PvGear) {
        // Only the first character is upper-cased, so a cycle name such as "week" becomes "Week"
        // and the rest stays unchanged.
        binding.pvTvCycle.text = gear.getCycleName().replaceFirstChar { it.uppercaseChar() }
        // Falls back to the regular price when there is no offer price, or when userDiscount is
        // anything other than 1. For example, userDiscount 0 with an offer of "4.99" still shows
        // local_price. The original-price view is hidden here because a reused holder may still
        // show it from an earlier offer gear.
        if (gear.local_price_offer.isNullOrEmpty() || gear.userDiscount != 1) {
            binding.pvTvPrice.text = gear.local_price
            ViewUtils.setGone(binding.pvTvOriginalPrice)
            ViewUtils.setVisible(binding.pvTvDesc)
            binding.pvTvDesc.text = binding.root.context.getString(StringRes2.gearDescDefault)
            return
        }
        binding.pvTvPrice.text = gear.local_price_offer
        bindOriginalPrice(gear)
        // The description is built from cycleDesc. If formatting fails, the default text is used
        // instead, so the description view ends up visible on both outcomes.
        formatPriceCatching(gear.cycleDesc, gear)
            .onSuccess { tips ->
                binding.pvTvDesc.apply {
                    ViewUtils.setVisible(this)
                    text = tips
                }
            }
            .onFailure {
                binding.pvTvDesc.apply {
                    ViewUtils.setVisible(this)
                    text = binding.root.context.getString(StringRes2.gearDescDefault)
                }
            }
    }


    private fun bindTag(
        gear: PvGear,
        adapter: PvMixedAdapter,
        position: Int
    ) {
        // The tag shows when a countdown is running or a mark text exists. Otherwise it becomes
        // INVISIBLE, which keeps its layout space, unlike GONE.
        if (gear.countTime > 0 || !gear.mark.isNullOrEmpty()) {
            adapter.bindGearTag(
                binding.pvTvTag,
                gear,
                true,
                position
            )
            binding.pvTvTag.visibility = View.VISIBLE
        } else {
            binding.pvTvTag.visibility = View.INVISIBLE
        }
    }

    override fun bind(
        item: PvPayInfoItem,
        position: Int,
        adapter: PvMixedAdapter
    ) {
        val gear = item.data as PvGear
        // The tag is bound through the adapter's rootAdapterRef, not the adapter passed into bind.
        bindTag(gear, adapter.rootAdapterRef, position)
        bindGear(gear)
        bindSelection(item)
        showReplaceAnim(item)
    }

    private fun showReplaceAnim(item: PvPayInfoItem) {
        // The flag is cleared once the animation starts, so a later rebind of the same item, for
        // example after scrolling, does not replay it. The card grows from 0.8 scale and 0.5 alpha
        // to full size and opacity over 500 ms.
        if (item.isReplaceAndShowAnim) {
            itemView.run {
                alpha = 0.5f
                scaleX = 0.8f
                scaleY = 0.8f
                this.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
            item.isReplaceAndShowAnim = false
        }
    }

    fun bindSelection(item: PvPayInfoItem) {
        // Sets the root's selected state so state-based drawables follow the item, alongside the
        // explicit show or hide of the selection background.
        binding.root.isSelected = item.isSelect
        if (item.isSelect) {
            binding.pvSelectBg.showSelected()
        } else {
            binding.pvSelectBg.hideSelected()
        }
    }

    private fun bindOriginalPrice(gear: PvGear) {
        // The strikethrough spans the whole regular-price string, from 0 to its length.
        val priceText = SpannableString(gear.local_price)
        priceText.setSpan(
            StrikethroughSpan(),
            0,
            priceText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.pvTvOriginalPrice.text = priceText
        ViewUtils.setVisible(binding.pvTvOriginalPrice)
    }

    private fun setupViews() {
        binding.pvSelectBg.setBackgroundResource(DrawableIds.gearItemBg)
        ViewUtils.setVisible(binding.pvIvTag)
        ViewUtils.setGone(binding.pvIvTagRetain)
        binding.pvTvTag.setRetain(false)
    }
}
