/*
 * Renders the episode cells of a download list with their order number. In edit mode each cell
 * also shows a selected or unselected status. The edit-mode and selection lambdas are evaluated
 * during each bind.
 */
package app.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseAdapterDelegate
import app.density.gone
import app.density.visible
import app.download.model.LordeRexTask
import app.ui.binding.EpisodeSelectionItemBinding
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI

class EpisodeSelectionAdapter(
    private val isEditModel: () -> Boolean,
    private val isSelected: (LordeRexTask) -> Boolean,
    private val onEpisodeClick: (LordeRexTask) -> Unit,
) : BaseAdapterDelegate<LordeRexTask, EpisodeSelectionAdapter.EpisodeViewHolder>() {

    class EpisodeViewHolder(val viewBinding: EpisodeSelectionItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root)

    override fun createViewHolder(context: Context, parent: ViewGroup): EpisodeViewHolder {
        val binding = EpisodeSelectionItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false,
        )
        return EpisodeViewHolder(binding)
    }

    override fun bindItem(holder: EpisodeViewHolder, item: LordeRexTask) {
        val binding = holder.viewBinding
        binding.pvOrder.text = item.task.episodeOrder.toString()
        // Both lambdas are evaluated only here. A change of mode or selection appears only after
        // the adapter rebinds the affected cells.
        if (isEditModel()) {
            binding.pvDownStatus.visible()
            if (isSelected(item)) {
                binding.pvDownStatus.status = PvDownloadEpisodeSelectionUI.PvStatus.SELECTED
            } else {
                binding.pvDownStatus.status = PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT
            }
        } else {
            binding.pvDownStatus.gone()
        }
        // The listener is replaced on each bind, so clicks report the currently bound task.
        binding.root.setDebounceClickListener {
            onEpisodeClick(item)
        }
    }
}
