/*
 * Holds a price's currency symbols, original and real values, and their formatted text.
 */
package cashier

data class PvPriceInfo(
    val symbols: String,
    val origin: Float,
    val real: Float,
    val originFormatStr: String,
    val realFormatStr: String,
)
