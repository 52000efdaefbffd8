/*
 * Supplies one list row whose view is a nested RecyclerView that lays episodes out in a six-column
 * grid. onCreateViewHolder builds the bare RecyclerView with side margins. The holder's init then
 * gives it a grid layout manager, a spacing decoration and its own inner adapter. Each bind pushes
 * the row's episode list into that inner adapter. Episode clicks reach onEpisodeClick through the
 * cell delegate registered in the holder.
 */
package app.episode.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ixdatra.adapter.GridSpacingDecoration
import app.density.ViewUtils
import app.unlock.SelectionEpisodeUI
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import app.adapter.BaseAdapterDelegate

class EpisodeListAdapter(
    val onEpisodeClick: (SelectionEpisodeUI) -> Unit
): BaseAdapterDelegate<List<*>, EpisodeListAdapter.EpisodeViewHolder>() {

    /**
     * The row item arrives as an untyped list, so it is cast before it is handed to the typed bind
     * method.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, item: List<*>) {
        bindEpisodes(holder as EpisodeViewHolder, item as List<SelectionEpisodeUI>)
    }

    fun bindEpisodes(holder: EpisodeViewHolder, item: List<SelectionEpisodeUI>) {
        // Hand the episode list to the inner grid adapter and redraw it
        holder.adapter.setItems(item)
        // A full refresh redraws every cell, and no diff is made between the old list and the new
        // one.
        holder.adapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): EpisodeViewHolder {
        val vg = RecyclerView(context)
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 20dp is converted to pixels and truncated to whole pixels on each side, while the top
        // and bottom margins stay at 0.
        lp.setMarginStart(ViewUtils.dpFloatToPx(20f).toInt())
        lp.setMarginEnd(ViewUtils.dpFloatToPx(20f).toInt())
        vg.layoutParams = lp
        return EpisodeViewHolder(vg)
    }


    inner class EpisodeViewHolder(
        rv: RecyclerView
    ): RecyclerView.ViewHolder(rv) {

        /**
         * Each holder owns a separate inner adapter, so two rows never share episode data.
         */
        val adapter = m3.EpisodeAdapter()

        init {
            // Episodes are rendered by the grid cell delegate
            adapter.f(
                SelectionEpisodeUI::class.java, EpisodeGridAdapter(onEpisodeClick)
            )
            // The spacing decoration reads this count from the layout manager, so the gaps line up
            // with the columns.
            val gridCount = 6
            rv.layoutManager = PvSafeGridLayoutManager(rv.context, gridCount)
            rv.adapter = adapter
            val horizontalSpacing = ViewUtils.dpFloatToPx(8f).toInt()
            val verticalSpacing = ViewUtils.dpFloatToPx(8f).toInt()
            rv.addItemDecoration(
                GridSpacingDecoration(verticalSpacing, horizontalSpacing)
            )
        }
    }
}
