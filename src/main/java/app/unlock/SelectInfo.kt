/*
 * Inline value class wrapping a selected and total count Pair.
 */
package app.unlock

@JvmInline
value class SelectInfo(val value: Pair<Int, Int>) {
    override fun toString(): String = "PvSelectInfo(value=$value)"
}
