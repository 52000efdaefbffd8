package app.search

import app.adapter.EpisodeAdapter
import app.unlock.PreviewPlayListItem
import com.torbedor.read.welriria.PvLOG

class PvRangeSectionAdapter() : EpisodeAdapter() {
    /**
     * Replaces the list through setList. When start is 0 it refreshes everything; otherwise it
     * announces itemCount rows inserted from start. Negative arguments are ignored, and exceptions
     * during the update are logged rather than thrown.
     */
    fun setDataRange(start: Int, itemCount: Int, data: List<PreviewPlayListItem>) {
        if (start < 0 || itemCount < 0) return
        try {
            setList(data)
            if (start == 0) {
                notifyDataSetChanged()
            } else {
                notifyItemRangeInserted(start, itemCount)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG_ERROR", "setData: ", e)
        }
    }
}
