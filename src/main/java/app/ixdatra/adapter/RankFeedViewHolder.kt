/*
 * Holds a FeedItemBinding and uses its root view as the item view of a RecyclerView row.
 */
package app.ixdatra.adapter

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FeedItemBinding

@StabilityInferred(parameters = 0)
class RankFeedViewHolder(
    val binding: FeedItemBinding
) : RecyclerView.ViewHolder(binding.root)
