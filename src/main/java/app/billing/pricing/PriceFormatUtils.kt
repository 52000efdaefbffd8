/*
 * Shared letter-or-currency-sign test, and a wrapper returning the layout's symbol or the default
 * when the layout is null.
 */
package app.billing.pricing

object PriceFormatUtils {
    fun hasLetters(s: String) = s.containsLetter()
    private fun CharSequence.containsLetter(): Boolean = any { it.isLetter() || it.category == CharCategory.CURRENCY_SYMBOL }
    fun getSymbolOrDefault(layout: ExchangeRate?, default: String): String {
        layout?.getSymbolOrDefault(default)?.let { return it }
        return default
    }
}
