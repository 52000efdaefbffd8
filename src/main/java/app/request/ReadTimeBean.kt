/*
 * Mutable holder of reading time, both in total and for today, plus the start of the current
 * reading session.
 */
package app.request

data class ReadTimeBean(
    var totalReadTime: Long,
    var todayReadTime: Long,
    var curStartReadTime: Long,
) {
    override fun toString(): String {
        return "PvReadTimeBean(totalReadTime=$totalReadTime, todayReadTime=$todayReadTime, curStartReadTime=$curStartReadTime)"
    }
}
