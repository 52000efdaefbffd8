/*
 * Keeps per-series counts in memory; an unknown id reads as 0, and storing 0 removes the entry.
 */
package app.flowstate

object SeriesCountCache {
    private val counts = HashMap<String, Int>()
    fun getCount(lordeRexId: String): Int {
        return counts[lordeRexId] ?: 0
    }

    fun setCount(lordeRexId: String, count: Int) {
        if (count == 0) {
            counts.remove(lordeRexId)
        } else {
            counts[lordeRexId] = count
        }
    }
}
