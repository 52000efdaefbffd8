package app.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlayerCoverBinding

/**
 * 短剧网格ViewHolder
 */
class IxdaTraGridHolder(val binding: PlayerCoverBinding) : RecyclerView.ViewHolder(binding.root)
