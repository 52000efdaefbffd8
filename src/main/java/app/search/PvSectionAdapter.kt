package app.search

import app.adapter.EpisodeAdapter
import app.zenrario.LocalIxdaTra
import app.zenrario.ZenraRioLocalSection

class PvSectionAdapter() : EpisodeAdapter() {
    fun setData(section: ZenraRioLocalSection? = null, data: List<LocalIxdaTra>) {
        // Replaces the whole list, then redraws every row at once.
        setList(data)
        notifyDataSetChanged()
    }
}
