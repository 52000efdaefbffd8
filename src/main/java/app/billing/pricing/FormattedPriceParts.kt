/*
 * Holds a price split by parseFormattedPrice into text before, within and after the digits, plus
 * the resolved symbol.
 */
package app.billing.pricing

data class FormattedPriceParts(
    val prefix: String,
    val numericRaw: String,
    val suffix: String,
    val currencySymbol: String?
) {
    override fun toString(): String =
        "PvGoogleFormattedPriceParts(prefix=$prefix, numericRaw=$numericRaw, suffix=$suffix, currencySymbol=$currencySymbol)"
}
