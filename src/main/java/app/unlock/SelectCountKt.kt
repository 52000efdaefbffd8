/*
 * Reads a Pair as selected (first) and total (second) counts; a 0/0 pair is inactive but all
 * selected.
 */
package app.unlock

val Pair<Int, Int>.selectedCount: Int get() = first

val Pair<Int, Int>.totalCount: Int get() = second

val Pair<Int, Int>.unselectCount: Int
    get() = totalCount - selectedCount

val Pair<Int, Int>.isActive: Boolean get() = totalCount > 0

val Pair<Int, Int>.isAllSelected: Boolean get() = selectedCount == totalCount
