package app.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlayerRoundImageBinding

/**
 * 短剧卡片ViewHolder
 */
class IxdaTraCardHolder(val binding: PlayerRoundImageBinding) : RecyclerView.ViewHolder(binding.root)
