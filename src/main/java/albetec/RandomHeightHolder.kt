/*
 * Keeps the row binding so the adapter can reach its shimmer and spacer views.
 */
package albetec

import app.ui.binding.RandomHeightItemBinding

class RandomHeightHolder(val binding: RandomHeightItemBinding) :
    androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root)
