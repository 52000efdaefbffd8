/*
 * Feeds section lists into the episode adapter and keeps a countdown manager in step with them.
 * Each data update reloads countdowns, and attaching to a RecyclerView hands that view to the
 * manager. Detaching releases the manager. Updates with a negative index or count are skipped, and
 * exceptions thrown while setting items are logged instead of thrown.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.countdown.CountdownManager
import app.zenrario.ZenraRioLocalSection
import com.torbedor.read.welriria.PvLOG
import m3.EpisodeAdapter

class ExposureListAdapter : EpisodeAdapter() {
    /**
     * release() only releases the manager and does not null this field, so a later attach hands
     * the same instance a new RecyclerView.
     */
    private var mCountdownManager: CountdownManager? = CountdownManager()
    private var mRecyclerView: RecyclerView? = null

    fun release() {
        mCountdownManager?.release()
        mRecyclerView = null
    }

    /**
     * Set items; a full refresh when index is 0, otherwise an insertion notice
     * index: insert position, count: number of inserted items
     */
    fun setData(index: Int, count: Int, newData: List<ZenraRioLocalSection>) {
        // This runs before the range check, so countdowns reload even for updates that are then
        // skipped; index 0 is passed as the full-reset flag.
        mCountdownManager?.loadCountdowns(newData, index == 0)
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

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
        mCountdownManager?.attachRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        release()
    }
}
