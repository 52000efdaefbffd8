/*
 * Binds rows for an episode download selection list. Each row shows either the episode order
 * number or, for the playing episode, a looping Lottie animation, along with a VIP flag and a
 * progress view fed with the item's status and progress. Full binds set all of these and attach a
 * debounced click that hands the item to onEpisodeClick. Binds with payloads touch only the
 * progress view. Each ViewHolder configures and starts its animation once, when it is created, so
 * binds only switch between the number and the animation.
 */
package app.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseAdapterDelegate
import app.density.setGone
import app.density.setVisible
import app.res.PvPlaceholder
import app.ui.binding.EpisodeItemBinding
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import app.theme.ColorRes
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI

/**
 * 剧集选集的 RecyclerView 适配器。
 *
 * @property onEpisodeClick 当剧集项被点击时的回调。
 */
class PvDownloadEpisodeAdapter(
    private val onEpisodeClick: (item: PvDownloadEpisodeSelectionUI) -> Unit, // 回调函数，当项被点击时触发
) : BaseAdapterDelegate<PvDownloadEpisodeSelectionUI, PvDownloadEpisodeAdapter.EpisodeViewHolder>() {
    override fun onBindViewHolder(holder: EpisodeViewHolder, item: PvDownloadEpisodeSelectionUI) {
        // 根据剧集是否正在播放来显示或隐藏文本和动画
        if (item.isPlaying) {
            holder.binding.pvOrder.setGone() // 如果正在播放，隐藏剧集序号
            holder.binding.pvAnim.setVisible() // 并显示动画
        } else {
            holder.binding.pvAnim.setGone() // 如果没有播放，隐藏动画
            holder.binding.pvOrder.setVisible() // 并显示剧集序号
            holder.binding.pvOrder.text = item.data.episodeOrder.toString()
        }
        // The VIP flag is hidden only when displayType equals 2; any other value shows it.
        if (item.displayType == 2) holder.binding.pvVipFlag.setGone() else holder.binding.pvVipFlag.setVisible()
        // Row selection follows isPlaying, so only the playing row appears selected.
        holder.binding.root.isSelected = item.isPlaying

        holder.binding.pvProgress.status = item.status
        holder.binding.pvProgress.setProgress(item.progress)

        // 设置整个项的点击监听器
        holder.binding.root.setDebounceClickListener {
            onEpisodeClick(item) // 当项被点击时，调用回调
        }
    }

    override fun onPartialBind(
        holder: EpisodeViewHolder,
        item: PvDownloadEpisodeSelectionUI,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onPartialBind(holder, item, payloads)
        } else {
            // Each payload updates one field: Marker refreshes the status and Stub the progress. A
            // list holding both does both, and any other value is ignored.
            payloads.forEach {
                when (it) {
                    PvDownloadEpisodeSelectionUI.Payload.Marker -> holder.binding.pvProgress.status = item.status
                    PvDownloadEpisodeSelectionUI.Payload.Stub -> holder.binding.pvProgress.setProgress(item.progress)
                }
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): EpisodeViewHolder {
        val binding = EpisodeItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false,
        )
        return EpisodeViewHolder(binding)
    }

    /**
     * 自定义 ViewHolder，持有 [EpisodeItemBinding] 实例，提供对视图的访问。
     *
     * @property binding [EpisodeItemBinding] 的实例，用于引用剧集项布局中的视图。
     */
    class EpisodeViewHolder(val binding: EpisodeItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder. The colour filter on KeyPath "**" matches every layer and is
         * applied before playback starts.
         */
        init {
            // 配置播放动画的颜色并启动
            binding.pvAnim.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                LottieValueCallback(SimpleColorFilter(binding.root.context.getColor(ColorRes.cornerRadius)))
            )
            // A repeat count of -1 makes Lottie loop indefinitely.
            binding.pvAnim.setRepeatCount(-1)
            binding.pvAnim.setAnimation(PvPlaceholder.cornerRadius)
            binding.pvAnim.playAnimation()
        }
    }
}
