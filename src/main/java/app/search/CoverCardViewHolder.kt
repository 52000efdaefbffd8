/*
 * Keeps a cover card's inflated binding so adapters can set its child views.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlayerCoverBinding

class CoverCardViewHolder(viewBind: PlayerCoverBinding) :
    RecyclerView.ViewHolder(viewBind.root) {
        val binding = viewBind
    }
