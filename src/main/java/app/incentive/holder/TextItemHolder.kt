/*
 * Binds a plain-text entry of the pay-info list into a row with a fixed localized title above the
 * item's own content string. Padding depends only on the view type, so it is set once at
 * construction. The texts, title font and colors are set on each bind.
 */
package app.incentive.holder

import app.databinding.TextItemBinding
import app.charge.PvMixedAdapter
import app.density.ViewUtils
import app.holder.PayInfoItemHolder
import app.theme.ColorRes
import app.theme.FontIds
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import androidx.core.content.res.ResourcesCompat
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

class TextItemHolder(
    private val binding: TextItemBinding,
    viewType: Int
) : PayInfoItemHolder(binding.root) {

    init {
        // View type 16 pads the whole row horizontally; other types pad the title from the top
        if (viewType == 16) {
            binding.root.setPadding(
                ViewUtils.dpFloatToPx(16f).toInt(),
                0,
                ViewUtils.dpFloatToPx(16f).toInt(),
                0
            )
        } else {
            binding.titleText.setPadding(
                0,
                ViewUtils.dpFloatToPx(12f).toInt(),
                0,
                0
            )
        }
    }

    override fun reset() {
        super.reset()
    }

    override fun bind(item: PvPayInfoItem, position: Int, adapter: PvMixedAdapter) {
        // Unlike the gear row, this is a hard cast: data that is not a String throws
        // ClassCastException instead of falling back.
        val itemData = item.data as String


        // The title is the same for every item; only the content text below it varies.
        binding.titleText.text = LocalizedStrings.getString(StringRes2.textTitle)
        ResourcesCompat.getFont(itemView.context, FontIds.textTitle)?.let {
            binding.titleText.typeface = it
        }
        binding.titleText.setTextColor(itemView.context.resources.getColor(ColorRes.textTitle))

        binding.contentText.text = itemData

        binding.contentText.setTextColor(itemView.context.resources.getColor(ColorRes.textContent))

    }


}
