/*
 * Binds collected series entries into rows with a cover, a title, episode progress, a last-viewed
 * time and a collect icon. The adapter has two modes, chosen per item by isSelected. In selection
 * mode the row shows a checkbox whose state is kept in isExposed. Otherwise it shows the collect
 * icon and records a series view on click. Both row and icon clicks are passed to the constructor
 * callbacks.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.AppLaunchInfo
import app.request.CollectItem
import com.torbedor.read.welriria.app.language.LanguageHelper
import app.ui.binding.LordeRexBinding
import drawables.DrawableRes2
import app.unlock.stat.LocalizedStrings
import app.service.PlayerProvider
import app.theme.StringRes2
import app.libbase.setMediumTypeface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LordeRexAdapter(
    private val onItemClick: (CollectItem) -> Unit,
    private val collectCallback: (CollectItem) -> Unit
) : IxdaTraBaseAdapter<CollectItem, LordeRexViewHolder>() {

    private fun formatTime(ctx: Context, timeStamp: Long): String {
        val current = System.currentTimeMillis()
        val diff = current - timeStamp

        // Relative labels for up to two days, an absolute date after that
        return when {
            // The thresholds are 30 minutes, 2 hours, 24 hours and 48 hours in milliseconds. A
            // timestamp in the future gives a negative diff and falls into the first label.
            diff <= 1800000L -> LocalizedStrings.getString2(StringRes2.withinHalfHour)
            diff <= 7200000L -> LocalizedStrings.getString2(StringRes2.withinTwoHours)
            diff <= 86400000L -> LocalizedStrings.getString2(StringRes2.withinOneDay)
            diff <= 172800000L -> LocalizedStrings.getString2(StringRes2.withinTwoDays)
            else -> {
                // The date is month-first when the app locale language is English and year-first
                // for any other language.
                val patten =
                    if (LanguageHelper.getAppLocale(AppLaunchInfo.getContext()).language == Locale.ENGLISH.language) "MM/dd/yyyy HH:mm" else "yyyy/MM/dd HH:mm"
                SimpleDateFormat(patten, Locale.getDefault()).format(Date(timeStamp))
            }
        }
    }

    private fun onItemClicked(
        data: CollectItem,
        binding: LordeRexBinding,
        adapter: LordeRexAdapter,
        view: View
    ) {
        // In selection mode a click flips the checkbox and stores the result in isExposed instead
        // of recording a view. onItemClick runs in both modes.
        if (data.isSelected) {
            data.isExposed = binding.checkBox.isChecked.not()
            binding.checkBox.isChecked = data.isExposed
        } else {
            adapter.recordSeriesView(binding.root.context, data.series)
        }
        adapter.onItemClick(data)
    }

    private fun onCollectClicked(
        adapter: LordeRexAdapter,
        data: CollectItem,
        it: View
    ) {
        adapter.collectCallback(data)
    }

    override fun bindItem(holder: LordeRexViewHolder, item: CollectItem) {
        val binding = holder.binding
        // Rows are recycled, so the checkbox is reset to unchecked outside selection mode instead
        // of keeping a previous item's state.
        binding.checkBox.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        binding.collectIcon.visibility = if (item.isSelected) View.GONE else View.VISIBLE
        binding.checkBox.isChecked = if (item.isSelected) (item.isExposed) else false
        loadCover(binding.pvIvCover, item.series?.cover)
        binding.pvTvTitle.text = item.series?.seriesName
        binding.pvTvTitle.setMediumTypeface()

        // A nonzero playing order from the live player takes precedence over the stored
        // progressOrder. A missing player or series id yields 0, which means none.
        val progressOrder = PlayerProvider.getPlayer()?.getPlayingOrder(item.series?.seriesId?: "") ?: 0

        val showedProgress = (if (progressOrder == 0) item.series?.progressOrder else progressOrder)
        binding.countText.text = String.format(
            LocalizedStrings.getString2(StringRes2.episodeProgressFormat),
            showedProgress,
            item.series?.targetEpisodeCount)

        binding.timeText.text = formatTime(holder.itemView.context, item.viewTime)

        val totalEpisodeNum = item.series?.targetEpisodeCount?.toLong()

        // Without a live order, stored progress counts one episode fewer until the item is played:
        // progressOrder 5 gives 4 unplayed or 5 played. A missing progressOrder counts as 1, and
        // coerceAtLeast keeps the value from going below 0.
        val curOrder = progressOrder.takeIf { it != 0 }?: ((item.series?.progressOrder ?: 1) - (if (item.played) 0 else 1))

        binding.progressText.text = formatProgress(curOrder.coerceAtLeast(0), totalEpisodeNum)

        // Listeners are replaced on every bind so they capture the item currently shown.
        binding.root.setOnClickListener { onItemClicked(item, binding, this, it) }
        // A null collectStatus shows the uncollected icon.
        binding.collectIcon.setImageResource(
            if (item.series?.collectStatus?.isStatus == true) DrawableRes2.collectedIcon else DrawableRes2.uncollectedIcon )
        binding.collectIcon.setOnClickListener {
            onCollectClicked(this, item, it)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): LordeRexViewHolder {
        return LordeRexViewHolder(
            LordeRexBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }
}
