/*
 * Shows up to six series as cover-and-title rows in a RecyclerView and passes each row to two
 * callbacks. updateSeries replaces the backing list and rebinds everything. Each bind resets the
 * row, loads the cover, sets the title and click handler, then reports the row as exposed.
 */
package app.ixdatra.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbedor.read.welriria.business.base.components.PvRoundImageView
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.operation.api.bean.PvOperationIxdaTraInfo

import app.image3.loadWithPlaceholder

import resids.ResIdsDrawable
import resids.ResIdsLayout
import app.resources.ids.ResIdsView

class SeriesListAdapter(
    private val onItemClick: (PvOperationIxdaTraInfo, Int) -> Unit,
    private val onItemExpose: (PvOperationIxdaTraInfo, Int) -> Unit
) : RecyclerView.Adapter<SeriesListAdapter.SeriesViewHolder>() {

    private var seriesList = listOf<PvOperationIxdaTraInfo>()

    // Only the first six series are shown.
    fun updateSeries(newSeriesList: List<PvOperationIxdaTraInfo>) {
        // A shorter list is kept whole, and an empty list leaves zero rows.
        seriesList = newSeriesList.take(6)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ResIdsLayout.seriesItem, parent, false)
        return SeriesViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        // getOrNull leaves the holder untouched when position is past the end of the list.
        seriesList.getOrNull(position)?.let {
            holder.bind(it, position)
        }
    }

    override fun getItemCount(): Int = seriesList.size

    inner class SeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverImage: PvRoundImageView = itemView.requireViewById(ResIdsView.cover)
        private val titleView: TextView = itemView.requireViewById(ResIdsView.title)

        fun bind(series: PvOperationIxdaTraInfo, position: Int) {
            // Resetting first stops a recycled row from showing the previous series' cover; a null
            // or empty coverUrl keeps the default.
            coverImage.setImageResource(ResIdsDrawable.iconDefault)
            series.coverUrl?.takeIf { it.isNotEmpty() }?.let { imageUrl ->
                coverImage.loadWithPlaceholder(
                    imageUrl,
                    ResIdsDrawable.iconDefault,
                    ResIdsDrawable.iconDefault
                )
            }

            titleView.text = series.playName
            itemView.setDebounceClickListener {
                onItemClick(series, position)
            }
            // Runs on every bind, so a series is reported again whenever its row is rebound, such
            // as after each updateSeries call.
            onItemExpose(series, position)
        }
    }
}
