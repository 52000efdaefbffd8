/*
 * Shows a wallet row in a payment list, with the coin and bonus counts each drawn as a bold number
 * followed by a smaller, tinted unit label. bind casts the item's data to PvWallet. When the
 * adapter is not in half mode, bind also sets an 18dp top padding and 24dp start icons. The counts
 * are rewritten on every bind.
 */
package app.incentive.holder

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.compose.runtime.internal.StabilityInferred
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.theme.ColorRes
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.databinding.ItemPvWalletBinding
import app.unlock.stat.LocalizedStrings
import cashier.PvWallet
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

@StabilityInferred(parameters = 0)
class PvWalletViewHolder(private val binding: ItemPvWalletBinding) : PayInfoItemHolder(binding.root) {

    // Bold value followed by a smaller, tinted unit
    private fun buildUnitSpan(context: Context, value: String, unit: String): SpannableString {
        // Callers pass a value with a trailing space. For example, with value "120 " (length 4),
        // the bold span covers indices 0 to 3, and the size and colour spans run from 4 to the
        // end.
        val span = SpannableString(value + unit)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The true flag makes 12 a dp size, not raw pixels.
        span.setSpan(AbsoluteSizeSpan(12, true), value.length, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(context.resources.getColor(ColorRes.walletUnitText)), value.length, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Adds nothing beyond the base holder's reset.
     */
    override fun reset() {
        super.reset()
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // This is an unchecked cast: any other data type throws ClassCastException here.
        val data = item.data as PvWallet

        // In half mode the padding and icons are left as they are; the counts are written in
        // both modes.
        if (!adapter.isHalfMode) {
            binding.root.setPadding(
                binding.root.paddingLeft,
                ViewUtils.dpFloatToPx(18f).toInt(),
                binding.root.paddingRight,
                binding.root.paddingBottom
            )
            val coinIcon = binding.root.context.resources.getDrawable(DrawableRes2.walletCoinIcon)
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they must
            // be set first or the icon is not sized.
            coinIcon.setBounds(0, 0, ViewUtils.dpFloatToPx(24f).toInt(), ViewUtils.dpFloatToPx(24f).toInt())
            binding.coinText.setCompoundDrawablesRelative(coinIcon, null, null, null)
            val bonusIcon = binding.root.context.resources.getDrawable(DrawableRes2.walletBonusIcon)
            bonusIcon.setBounds(0, 0, ViewUtils.dpFloatToPx(24f).toInt(), ViewUtils.dpFloatToPx(24f).toInt())
            binding.bonusText.setCompoundDrawablesRelative(bonusIcon, null, null, null)
        }
        // The trailing space separates the number from the unit and falls inside the bold range.
        binding.coinText.text =
            buildUnitSpan(binding.root.context, "${data.coin_count} ", LocalizedStrings.getString2(StringRes2.coinUnit))
        binding.bonusText.text =
            buildUnitSpan(binding.root.context, "${data.bonus_count} ", LocalizedStrings.getString2(StringRes2.bonusUnit))
    }
}
