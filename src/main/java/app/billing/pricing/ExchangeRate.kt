/*
 * Turns a numeric price string into display text with a currency symbol. formatPrice tries four
 * sources in order: this layout's own prefix and suffix, the text around the digits of a reference
 * price split by parseFormattedPrice, the default locale's currency format, and a bare symbol
 * fallback. parseFormattedPrice removes direction and format control characters, cuts at the first
 * and last digit, and lets resolveSymbol pick the symbol from either side.
 */
package app.billing.pricing

import com.google.gson.annotations.SerializedName
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

data class ExchangeRate(
    @SerializedName("rate") val exchangeRate: Float,
    val currencySymbol: String?,
    val symbolPrefix: String,
    val symbolSuffix: String
) {
    companion object {
        // Picks the currency symbol from the text around the digits, preferring the prefix
        private fun resolveSymbol(prefix: String, suffix: String): String? {
            // A leading approximately-equal sign, tilde or whitespace is dropped, so "≈ €" becomes
            // "€".
            val cleanPrefix = prefix.trimStart { it == '\u2248' || it == '~' || it.isWhitespace() }
            val p = cleanPrefix.trim()
            val s = suffix.trim()
            // Prefix wins when both sides qualify, otherwise whichever side has a letter or
            // currency sign, else null; "€" before and "" after gives "€".
            val finalSymbol = when { p.hasLetters() && !s.hasLetters() -> p; !p.hasLetters() && s.hasLetters() -> s; p.hasLetters() && s.hasLetters() -> p; else -> null }
            return finalSymbol?.takeIf { PriceFormatUtils.hasLetters(it) }
        }

        private fun String.hasLetters() = isNotEmpty() && containsLetter()

        private fun formatCurrency(code: String, amount: Float): String? {
            if (code.isBlank()) return null
            // Currency.getInstance throws for an unknown code, and runCatching turns that into
            // null so formatPrice reaches its last step.
            return runCatching {
                NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                    currency = Currency.getInstance(code)
                }.format(amount.toDouble())
            }.getOrNull()
        }

        private fun CharSequence.containsLetter(): Boolean =
            any { char -> char.isLetter() || char.category == CharCategory.CURRENCY_SYMBOL }

        // Removes bidirectional and other format control characters
        private fun String.stripBidiControls(): String {
            return buildString(length) {
                this@stripBidiControls.forEach { char ->
                    when (char) {
                        '\u061C', '\u200E', '\u200F' -> Unit
                        in '\u202A'..'\u202E' -> Unit
                        else -> {
                            // Any other Unicode format character is skipped too, so none can reach
                            // the digit search.
                            if (char.category != CharCategory.FORMAT) append(char)
                        }
                    }
                }
            }
        }

        /**
         * The locale step formats amountForLocaleFallback itself and ignores numericFormatted; the
         * other steps insert numericFormatted as given.
         */
        fun formatPrice(
            numericFormatted: String,
            amountForLocaleFallback: Float,
            layout: ExchangeRate?,
            currencyCode: String,
            symbolFallback: String?,
            referenceFormattedPrice: String?
        ): String {
            // Skipped when hasVisibleCurrencySymbol fails, e.g. for rate 1 or symbol US$.
            if (layout?.hasVisibleCurrencySymbol() == true) return layout.format(numericFormatted)
            // Reference "€ 4,99" with numericFormatted "9,99" gives "€ 9,99"; a blank or digitless
            // reference yields null and moves on.
            parseFormattedPrice(referenceFormattedPrice.orEmpty())?.let { return it.prefix + numericFormatted + it.suffix }
            formatCurrency(currencyCode, amountForLocaleFallback)?.let { return it }
            val symbol = symbolFallback?.trim().orEmpty()
            val ref = referenceFormattedPrice?.trim().orEmpty()
            // Reached only after the earlier steps fail; reference "€" with symbol "€" gives "9,99
            // €", otherwise the fallback, or nothing, goes directly in front.
            return if (symbol.isNotEmpty() && ref.endsWith(symbol)) "$numericFormatted $symbol" else "${symbolFallback.orEmpty()}$numericFormatted"
        }

        fun parseFormattedPrice(raw: String): FormattedPriceParts? {
            if (raw.isBlank()) return null
            val normalized = raw.stripBidiControls()
            val first = normalized.indexOfFirst { it.isDigit() }
            val last = normalized.indexOfLast { it.isDigit() }
            // Text without any digit cannot be split and returns null.
            if (first < 0 || last < first) return null
            val prefix = normalized.substring(0, first)
            // Separators between the first and last digit stay, so "1.234,56" is kept whole.
            val numericRaw = normalized.substring(first, last + 1)
            val suffix = if (last >= normalized.length - 1) "" else normalized.substring(last + 1)
            val currencySymbol = resolveSymbol(prefix, suffix)
            return FormattedPriceParts(prefix, numericRaw, suffix, currencySymbol)
        }
    }

    fun hasVisibleCurrencySymbol(): Boolean {
        // Zero, negative or exactly 1 counts as no visible symbol, whatever the symbol field
        // holds.
        if (exchangeRate <= 0f || exchangeRate == 1f) return false
        val symbol = currencySymbol ?: return false
        if (symbol.isEmpty() || symbol == "US$") return false
        return symbol.any { it.category == CharCategory.CURRENCY_SYMBOL || it.isLetter() }
    }

    /**
     * No spacing is added; any space must already sit in symbolPrefix or symbolSuffix.
     */
    fun format(price: String): String = "$symbolPrefix$price$symbolSuffix"

    /**
     * A null symbol, or one without a letter or currency sign, gives the default.
     */
    fun getSymbolOrDefault(default: String): String = currencySymbol?.let { if (PriceFormatUtils.hasLetters(it)) it else default } ?: default

    override fun toString(): String =
        "PvExchangeRateBean(exchangeRate=$exchangeRate, currencySymbol=$currencySymbol, symbolPrefix=$symbolPrefix, symbolSuffix=$symbolSuffix)"
}
