package app.search

import app.adapter.EpisodeAdapter
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection

class PvSectionAdapter() : EpisodeAdapter() {
    /**
     * Replaces the adapter's list with data and then redraws every row.
     */
    fun setData(section: ZenraRioLocalSection? = null, data: List<ZenraRioLocalIxdaTra>) {
        setList(data)
        notifyDataSetChanged()
    }
}
