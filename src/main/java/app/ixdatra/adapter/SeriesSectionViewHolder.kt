package app.ixdatra.adapter

import app.ui.binding.SeriesSectionBinding

/**
 * 短剧网格区段 ViewHolder
 *
 * 持有区段布局的视图绑定
 */
class SeriesSectionViewHolder(val binding: SeriesSectionBinding) : IxdaTraBaseHolder(binding.root)
