/*
 * Keeps one countdown per playable section and shows the remaining time on the rows that are
 * currently visible in a RecyclerView. loadCountdowns seeds remainingTimes and starts a single
 * shared CountDownTimer. Each tick calls decrementCountdowns, which lowers every active entry by
 * one interval and then calls updateVisibleItems to push values into visible holders. Rows only
 * refresh after attachRecyclerView has been called. reset stops the timer and clears all entries,
 * and release also detaches the view.
 */
package app.countdown

import android.os.CountDownTimer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.zenrario.ZenraRioLocalSection
import app.zenrario.isPlayable
import app.zenrario.toDurationMillis
import app.search.ExposureListAdapter
import app.ixdatra.adapter.ConstraintViewHolder
import com.torbedor.read.welriria.PvLOG

class CountdownManager {
    private val tag = "PvCountdownManager"
    private var recyclerView: RecyclerView? = null

    /**
     * Holds remaining milliseconds per key. Entries that reach zero stay in the map until reset.
     */
    private val remainingTimes = HashMap<String, Long>()
    /**
     * Set to true when a key's time first reaches zero, and cleared only by reset.
     */
    private val finishedKeys = HashMap<String, Boolean>()

    private var timer: CountDownTimer? = null
    private val intervalMs = 1000L

    /**
     * Items with the same id and title share one countdown, and a changed title starts a separate
     * one.
     */
    private fun buildKey(item: ZenraRioLocalSection) = "${item.id}_${item.title}"

    /**
     * Returns (-1, -1) when there is no view, the layout manager is not a
     * StaggeredGridLayoutManager, positions are invalid, or a lookup throws. Staggered grids
     * report one position per span, so the minimum first and maximum last cover every column:
     * firsts [3,4] and lasts [9,8] give 3..9.
     */
    private fun visibleRange(): Pair<Int, Int> {
        val recyclerViewValue = recyclerView ?: return -1 to -1
        val lm = recyclerViewValue.layoutManager as? StaggeredGridLayoutManager ?: return -1 to -1
        var result = -1 to -1
        try {
            val firstArray = IntArray(lm.spanCount)
            val lastArray = IntArray(lm.spanCount)
            lm.findFirstVisibleItemPositions(firstArray)
            lm.findLastVisibleItemPositions(lastArray)
            val firstVisiblePos = firstArray.minOrNull() ?: -1
            val lastVisiblePos = lastArray.maxOrNull() ?: -1
            // Rejects the range if any span reports -1, because that makes the minimum negative,
            // or if first exceeds last.
            if (firstVisiblePos in 0..lastVisiblePos) {
                result = firstVisiblePos to lastVisiblePos
            }
        } catch (e: Exception) {
            PvLOG.logWarn(tag, "获取可见范围失败: ${e.message}")
        }

        return result
    }

    private fun startTimer() {
        // Prevents a second timer from counting the same entries down twice as fast.
        if (timer != null) {
            PvLOG.logDebug(tag, "全局倒计时器已启动，跳过重复启动")
            return
        }
        PvLOG.logDebug(tag, "启动全局倒计时器，更新间隔: ${intervalMs}ms")
        // Runs until cancelled; each tick counts all active items down by one interval
        timer = object : CountDownTimer(Long.MAX_VALUE, intervalMs) {
            override fun onTick(millisUntilFinished: Long) {
                decrementCountdowns()
            }
            // With a Long.MAX_VALUE total this is effectively never reached, so stopping relies on
            // stopTimer.
            override fun onFinish() {}
        }.start()
    }

    private fun stopTimer() {
        if (timer != null) {
            PvLOG.logDebug(tag, "停止全局倒计时器")
            timer?.cancel()
            timer = null
        } else {
            PvLOG.logDebug(tag, "全局倒计时器未启动，无需停止")
        }
    }

    private fun decrementCountdowns() {
        val activeCount = remainingTimes.values.count { it > 0 }
        // When every entry is already zero, the UI refresh is skipped too.
        if (activeCount == 0) {
            PvLOG.logVerbose(tag, "没有活跃的倒计时项，跳过更新")
            return
        }
        remainingTimes.forEach { (key, remaining) ->
            if (remaining > 0) {
                // Steps by the fixed interval, not by actual elapsed time: 2500 becomes 1500, then
                // 500, then 0 (clamped), and that last tick marks the key finished.
                val newRemaining = (remaining - intervalMs).coerceAtLeast(0)
                // Replacing the value of an existing key is not a structural change, so writing
                // during forEach does not disturb the iteration.
                remainingTimes[key] = newRemaining
                if (newRemaining <= 0) {
                    finishedKeys[key] = true
                    PvLOG.logDebug(tag, "倒计时完成: $key")
                }
            }
        }
        updateVisibleItems()
    }

    private fun updateVisibleItems() {
        val recyclerViewValue = recyclerView ?: return
        val (start, end) = visibleRange()
        var startValue = start
        var endValue = end
        PvLOG.logDebug(tag, "updateUI: firstVisiblePosition: $startValue --- lastVisiblePosition: $endValue")
        if (start < 0 || end < 0) return
        val adapter = recyclerViewValue.adapter as? ExposureListAdapter ?: return
        val data = adapter.getItems()
        for (pos in start..end) {
            // The visible range can extend past the adapter's list, so the loop stops at its end.
            if (pos >= data.size) break
            val rawItem = data[pos]
            if (rawItem !is ZenraRioLocalSection) continue
            PvLOG.logDebug(tag, "updateUI: 当前榜单标题: ${rawItem.title} == 是否有倒计时：${rawItem.isPlayable()}")
            if (!rawItem.isPlayable()) continue
            val key = buildKey(rawItem)
            // A playable item that was never loaded shows 0.
            val time = remainingTimes[key] ?: 0L
            PvLOG.logDebug(tag, "updateUI: key: $key --- time: $time")
            // Yields no holder for positions that currently have no bound view, and those rows are
            // skipped.
            val holder = recyclerViewValue.findViewHolderForAdapterPosition(pos)
            if (holder is ConstraintViewHolder) {
                // The value of time is captured now and applied later from the view's message
                // queue.
                recyclerViewValue.post {
                    try {
                        holder.viewBind.countdownTimer.updateCountdown(time)
                    } catch (e: Exception) {
                        PvLOG.logWarn(tag, "更新倒计时UI失败: ${e.message}")
                    }
                }
            }
        }
    }

    fun reset() {
        PvLOG.logDebug(tag, "清理所有倒计时数据")
        stopTimer()
        remainingTimes.clear()
        finishedKeys.clear()
        PvLOG.logDebug(tag, "所有倒计时数据已清理")
    }

    /**
     * Without needReset, existing keys keep their running time and only new keys are seeded from
     * toDurationMillis.
     */
    fun loadCountdowns(data: List<ZenraRioLocalSection>, needReset: Boolean) {
        if (needReset) {
            reset()
        }
        data.forEach { item ->
            if (!item.isPlayable()) return@forEach
            val key = buildKey(item)
            if (!remainingTimes.containsKey(key)) {
                remainingTimes[key] = item.toDurationMillis()
            }
        }
        // Finished entries still count as present, so the timer keeps running and each tick exits
        // early at the active check.
        if (remainingTimes.isNotEmpty()) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    fun release() {
        reset()
        recyclerView = null
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        // The first attached view wins, and later calls are ignored until release clears it.
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView
        }
    }
}
