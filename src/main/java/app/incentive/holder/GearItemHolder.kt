/*
 * Binds a gear entry of a mixed pay-info list into a row that shows one description text. The
 * item's data is read as PvGear, and the description, font, top padding and text color are set
 * again on every bind, so a recycled row picks up the new item's text and position.
 */
package app.incentive.holder

import app.databinding.GearItemBinding
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.theme.ColorRes
import app.theme.FontIds
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import androidx.core.content.res.ResourcesCompat
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

class GearItemHolder(
    private val binding: GearItemBinding,
) : PayInfoItemHolder(binding.root) {

    override fun reset() {
        super.reset()
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // This is a safe cast. Data of another type becomes null, which falls through to the
        // localized default description, as a blank description does.
        val bean = (item.data as? PvGear)

        binding.descriptionText.text = bean?.description?.takeIf { it.isNotBlank() }
            ?: LocalizedStrings.getString(StringRes2.gearDefaultDescription)
        // The font is applied only when the lookup returns one; otherwise the view keeps the
        // typeface it already had.
        ResourcesCompat.getFont(itemView.context, FontIds.gearText)?.let {
            binding.descriptionText.typeface = it
        }

        // The first item gets a smaller top padding
        binding.descriptionText.setPadding(
            binding.descriptionText.paddingLeft,
            if (position == 0) ViewUtils.dpFloatToPx(8f).toInt() else ViewUtils.dpFloatToPx(12f).toInt(),
            binding.descriptionText.paddingRight,
            ViewUtils.dpFloatToPx(10f).toInt()
        )


        binding.descriptionText.setTextColor(itemView.context.resources.getColor(ColorRes.gearText))


    }


}
