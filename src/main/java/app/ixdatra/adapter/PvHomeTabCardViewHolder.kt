/*
 * Holds the inflated card binding so the adapter can reach its views.
 */
package app.ixdatra.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PvHomeTabBinding

class PvHomeTabCardViewHolder(
    val viewBinding: PvHomeTabBinding
) : RecyclerView.ViewHolder(viewBinding.root)
