package app.episode.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.decoration.GridSpacingDecoration
import app.density.ViewUtils
import app.unlock.SelectionEpisodeUI
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import m3.c_2

class EpisodeListAdapter(
    val onEpisodeClick: (SelectionEpisodeUI) -> Unit
): c_2() {

    override fun d(holder: RecyclerView.ViewHolder, item: Any) {
        // Every item bound here must be a List<SelectionEpisodeUI>; anything else makes these
        // casts throw ClassCastException.
        bindEpisodes(holder as EpisodeViewHolder, item as List<SelectionEpisodeUI>)
    }

    fun bindEpisodes(holder: EpisodeViewHolder, item: List<SelectionEpisodeUI>) {
        // Hand the episode list to the inner grid adapter and redraw it
        holder.adapter.h(item)
        holder.adapter.notifyDataSetChanged()
    }

    override fun f(context: Context, parent: ViewGroup): EpisodeViewHolder {
        val vg = RecyclerView(context)
        // -1 is MATCH_PARENT, so the grid fills the parent in both directions, less the 20dp
        // margins on each side.
        val lp = ViewGroup.MarginLayoutParams(-1, -1)
        lp.setMarginStart(ViewUtils.dpFloatToPx(20f).toInt())
        lp.setMarginEnd(ViewUtils.dpFloatToPx(20f).toInt())
        vg.layoutParams = lp
        return EpisodeViewHolder(vg)
    }


    /**
     * Inner so the grid delegate can reach the outer adapter's onEpisodeClick.
     */
    inner class EpisodeViewHolder(
        rv: RecyclerView
    ): RecyclerView.ViewHolder(rv) {

        val adapter = m3.f()

        init {
            // Episodes are rendered by the grid cell delegate
            adapter.f(
                SelectionEpisodeUI::class.java, EpisodeGridAdapter(onEpisodeClick)
            )
            // The layout manager and the spacing decoration both take this count; they must stay
            // equal, or the gaps will not line up with the columns.
            val gridCount = 6
            rv.layoutManager = PvSafeGridLayoutManager(rv.context, gridCount)
            rv.adapter = adapter
            val horizontalSpacing = ViewUtils.dpFloatToPx(8f).toInt()
            val verticalSpacing = ViewUtils.dpFloatToPx(8f).toInt()
            rv.addItemDecoration(
                GridSpacingDecoration(gridCount, horizontalSpacing, verticalSpacing)
            )
        }
    }
}
