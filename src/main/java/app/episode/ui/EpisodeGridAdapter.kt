/*
 * Draws the episode grid cells: each cell shows either its order number or a looping Lottie
 * animation for the playing item, plus a lock icon chosen from the unlock type and the current
 * free-mode state. The holder sets up the animation once, and bindItem sets visibility, icon,
 * selected state and the click handler each time a cell is bound.
 */
package app.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.isStalled
import app.adapter.BaseAdapterDelegate
import app.density.gone
import app.density.visible
import app.res.LockIconRes
import app.res.PvPlaceholder
import app.theme.ColorRes
import app.ui.binding.EpisodeGridItemBinding
import app.unlock.SelectionEpisodeUI
import account.MineProviderAccess
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.torbedor.read.welriria.ext.setDebounceClickListener

class EpisodeGridAdapter(
    private val onEpisodeClick: (SelectionEpisodeUI) -> Unit,
) :
    BaseAdapterDelegate<SelectionEpisodeUI, EpisodeGridAdapter.EpisodeGridViewHolder>() {

    class EpisodeGridViewHolder(val viewBinding: EpisodeGridItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {
        init {
            // This runs once per holder, not per bind. The "**" key path matches every layer, so
            // the whole animation is tinted with the accent colour, then set to loop and started;
            // binds only toggle its visibility.
            viewBinding.pvAnim.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                LottieValueCallback(
                    SimpleColorFilter(
                        viewBinding.root.context.getColor(
                            ColorRes.pvAccent
                        )
                    )
                )
            )
            viewBinding.pvAnim.repeatCount = LottieDrawable.INFINITE
            viewBinding.pvAnim.setAnimation(PvPlaceholder.lottieAnim)
            viewBinding.pvAnim.playAnimation()
        }

    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
    ): EpisodeGridViewHolder {
        val binding = EpisodeGridItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )

        return EpisodeGridViewHolder(
            binding
        )
    }

    override fun bindItem(
        holder: EpisodeGridViewHolder,
        item: SelectionEpisodeUI,
    ) {

        // Exactly one of the order text and the animation is visible. The text is refreshed only
        // when not playing.
        if (item.isPlaying) {
            holder.viewBinding.pvOrder.gone()
            holder.viewBinding.pvAnim.visible()
        } else {
            holder.viewBinding.pvAnim.gone()
            holder.viewBinding.pvOrder.visible()
            holder.viewBinding.pvOrder.text = item.data.episodeOrder.toString()
        }

        // Value 2 hides the lock whatever the free mode. For any other value free mode is checked
        // first: unlockType 3 shows the free-mode icon when free mode is on, and the VIP-only icon
        // when it is off.
        if (item.unlockType == 2) {
            holder.viewBinding.pvLock.gone()
        } else {
            holder.viewBinding.pvLock.visible()
            if (isFreeModeEnabled()) {
                holder.viewBinding.pvLock.setImageResource(LockIconRes.freeMode)
            } else if (item.unlockType == 3) {
                holder.viewBinding.pvLock.setImageResource(LockIconRes.vipOnly)
            } else {
                holder.viewBinding.pvLock.setImageResource(LockIconRes.locked)
            }

        }

        holder.viewBinding.root.isSelected = item.isPlaying

        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows.
        holder.viewBinding.root.setDebounceClickListener {
            onEpisodeClick(item)
        }
    }


    /**
     * 判断是否为免费模式
     *  从 MineProviderAccess 中获取 VipInfo，判断是否为免费模式
     */
    fun isFreeModeEnabled(): Boolean {
        // Reads the flow's current value once rather than collecting it, so a VIP change shows
        // only on rebind; a null value means not free mode.
        val status = MineProviderAccess.getMineProvider().getVipInfoFlow().value
        return status?.isStalled() ?: false
    }
}
