/*
 * Binds one PvGear price tier into a row of the pay list. bind takes the gear from item.data and
 * picks retain or plain styling by viewType 7. It then fills the coin, bonus, tag and price views,
 * and starts or resets the selection animation from item.isSelect. Countdown ticks reach the tag
 * view through onRemainTimeChanged. reset stops the animation on top of the base reset.
 */
package app.incentive.holder

import android.view.View
import app.charge.PvMixedAdapter
import app.databinding.GearItemBinding
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.holder.RemainTimeListener
import app.res.DrawableIds
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

internal class GearViewHolder(
    val binding: GearItemBinding,
    private val viewType: Int
) : PayInfoItemHolder(binding.getRoot()), RemainTimeListener {
    //倒计时监听
    override fun onRemainTimeChanged(remainTime: Long) {
        // Each countdown tick goes straight to the tag view, which renders the remaining time;
        // nothing here filters or converts the value.
        binding.pvTvTag.updateRemainTime(remainTime)
    }

    override fun reset() {
        super.reset()
        binding.animHolder.reset()
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // The cast is checked by `as`, so an item whose data is not a PvGear throws
        // ClassCastException here.
        val gear = item.data as PvGear
        // Both branches set the background, the tag's retain flag and the retain badge, so nothing
        // from an earlier bind of this view carries over.
        if (viewType == 7) {
            binding.pvLlContent.setBackgroundResource(DrawableIds.RETAIN_BG_SELECTED)
            binding.pvTvTag.setRetain(true)
            ViewUtils.setVisible(binding.pvIvRetainTag)
        } else {
            binding.pvTvTag.setRetain(false)
            binding.pvLlContent.setBackgroundResource(DrawableIds.RETAIN_BG)
            ViewUtils.setGone(binding.pvIvRetainTag)
        }
        //金币内容
        val drawable = binding.getRoot().getContext().getResources().getDrawable(DrawableIds.COIN_ICON)
        // setCompoundDrawablesRelative draws the drawable within its own bounds, so they are set
        // here to a 16dp square, with toInt truncating each side to whole pixels.
        drawable.setBounds(
            0, 0, ViewUtils.dpFloatToPx(16f)
                .toInt(), ViewUtils.dpFloatToPx(16f).toInt()
        )
        binding.pvTvCoin.setCompoundDrawablesRelative(drawable, null, null, null)
        binding.pvTvCoin.setText(gear.coin_amount.toString())
        // The bonus shows only when it is positive, padded with spaces, so 50 becomes " + 50 ". On
        // zero or below, the text is also cleared.
        if (gear.bonus_amount > 0) {
            ViewUtils.setVisible(binding.pvTvBonus)
            binding.pvTvBonus.setText(" + " + gear.bonus_amount + " ")
        } else {
            ViewUtils.setGone(binding.pvTvBonus)
            binding.pvTvBonus.setText("")
        }
        // The tag goes INVISIBLE, keeping its space, only when there is no countdown and no mark;
        // either one alone makes it visible.
        if (gear.countTime <= 0 && gear.mark.isNullOrEmpty()) {
            binding.pvTvTag.setVisibility(View.INVISIBLE)
        } else {
            // Retain rows call updateLabel directly with the plain style and countTime times 1000,
            // so 90 becomes 90000. Other rows let the adapter bind the tag with their position.
            if (viewType == 7) {
                //挽留套餐场景下，默认普通样式
                binding.pvTvTag.updateLabel(
                    false,
                    gear,
                    gear.countTime * 1000
                )
            } else {
                adapter.bindGearTag(binding.pvTvTag, gear, false, position)
            }
            binding.pvTvTag.setVisibility(View.VISIBLE)
        }
        // local_price wins when non-empty; a null or empty value falls back to realPriceStr.
        if (!gear.local_price.isNullOrEmpty()) {
            binding.pvTvLocalPrice.setText(gear.local_price)
        } else {
            binding.pvTvLocalPrice.setText(gear.realPriceStr)
        }
        // The third-currency price shows only for non-official payment with a non-empty string.
        // Every other case uses INVISIBLE, so the layout keeps its space.
        if (!gear.isOfficialPayment) {
            if (gear.getThirdCurrencyPriceStr().length > 0) {
                binding.pvTvThirdPrice.setVisibility(View.VISIBLE)
                binding.pvTvThirdPrice.setText(gear.getThirdCurrencyPriceStr())
            } else {
                binding.pvTvThirdPrice.setVisibility(View.INVISIBLE)
            }
        } else {
            binding.pvTvThirdPrice.setVisibility(View.INVISIBLE)
        }

        // Selection drives both the background selector state and the animation, which starts when
        // selected and is reset otherwise.
        binding.pvLlContent.setSelected(item.isSelect)
        if (item.isSelect) {
            binding.animHolder.start()
        } else {
            binding.animHolder.reset()
        }
    }
}
