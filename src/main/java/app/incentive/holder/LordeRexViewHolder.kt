/*
 * Binds one series card, showing the cover image (with a placeholder) and the name. On click, a
 * series without a playId shows a toast. Otherwise the click passes a LordeRexOption with that id
 * to the player provider and logs the click with the uiPos the adapter assigned.
 */
package app.incentive.holder

import app.incentive.binding.SeriesBinding
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackWithFlags
import cashier.PvLordeRexSimpleData
import app.request.LordeRexOption
import app.service.PlayerProvider
import image.fetch
import app.ToastUtil
import com.torbedor.read.welriria.ext.setDebounceClickListener
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class LordeRexViewHolder(
    private val binding: SeriesBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val tracker = ViewTrackBase(binding.root)

    fun bindSeries(lordeRex: PvLordeRexSimpleData) {
        binding.pvIvCover.fetch(lordeRex.coverUrl) {
            placeholder(DrawableRes2.coverPlaceholder)
        }
        binding.pvTvName.text = lordeRex.playName
        // The listener is installed on every bind, so each click refers to the series most
        // recently bound to this reused card.
        itemView.setDebounceClickListener {
            onItemClick(lordeRex, this)
        }
    }

    private fun onItemClick(
        lordeRex: PvLordeRexSimpleData,
        holder: LordeRexViewHolder
    ) {
        val playId = lordeRex.playId
        // Both a null and an empty playId count as unavailable, and in that case no tracking event
        // is sent.
        if (playId.isNullOrEmpty()) {
            ToastUtil.showShortStringRes(StringRes2.seriesUnavailable)
        } else {
            val target = LordeRexOption(playId)
            // If no player is available, the option is not applied, but the click is still
            // tracked.
            PlayerProvider.getPlayer()?.setOptions(target)
            holder.tracker.trackWithFlags(
                event = "click_vip_content",
                params = JSONObject().apply {
                    putIfAbsent("position", "会员剧推荐")
                    putIfAbsent("position_number", lordeRex.uiPos)
                    putIfAbsent("duanju_name", lordeRex.playName)
                    putIfAbsent("duanju_id", lordeRex.playId)
                }
            )
        }
    }


}
