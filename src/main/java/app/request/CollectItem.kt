/*
 * Holds one collected series for display, along with UI flags for selection, exposure and clicks.
 * It also keeps a count that displayCount shortens into K or M text.
 */
package app.request

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

class CollectItem(
    val series: PvLordeRex? = null,
    val viewTime: Long = 0,
    val played: Boolean = false,
    val collectType: String = "",
    val coverTag: String = "",
){

    var isSelected = false
    var count: Long? = 0

    var isExposed = false
    var isClicked = false

    val displayCount: String
        get() {
            var countStr = ""
            // A null count is treated as 0.
            val count = count ?: 0L
            // Zero or negative counts match no branch and give an empty string. For example, 1500
            // gives 1.5K and 2300000 gives 2.3M. The format uses the default locale, so the
            // decimal separator can vary.
            when (count) {
                in 1 until 1000 -> countStr = count.toString()
                in 1000 until 1000000 -> countStr = "%.1fK".format(count / 1000.0)
                in 1000000 ..Long.MAX_VALUE -> countStr = "%.1fM".format(count / 1000000.0)
            }
            return countStr
        }

    /**
     * 是否运营强插
     */
    val isForceInsert: Boolean
        get() {
            return this.collectType == "force_insert"
        }
}
