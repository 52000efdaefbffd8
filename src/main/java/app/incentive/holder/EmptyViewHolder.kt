/*
 * Holds a list row that displays nothing: bind ignores the item, position and adapter and leaves
 * the inflated layout as it is.
 */
package app.incentive.holder

import app.charge.PvMixedAdapter
import app.holder.PayInfoItemHolder
import app.incentive.binding.EmptyBinding
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem

class EmptyViewHolder(
    private val binding: EmptyBinding
) : PayInfoItemHolder(binding.root) {

    override fun bind(
        item: PvPayInfoItem,
        position: Int,
        adapter: PvMixedAdapter
    ) {
    }
}
