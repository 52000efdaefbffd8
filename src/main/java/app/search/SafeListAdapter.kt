package app.search

import com.torbedor.read.welriria.PvLOG
import m3.EpisodeAdapter

class SafeListAdapter : EpisodeAdapter() {

    /**
     * Set items; a full refresh when index is 0, otherwise an insertion notice
     * index: insert position, count: number of inserted items
     */
    fun setData(index: Int, count: Int, newData: List<Any>) {
        // A negative index or count skips the update entirely; any exception during the update is
        // logged, not thrown.
        if (index >= 0 && count >= 0) {
            try {
                setItems(newData)
                if (index == 0) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeInserted(index, count)
                }
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("TAG_ERROR", "setData: ", e)
            }
        }
    }
}
