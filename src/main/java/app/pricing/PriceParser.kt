/*
 * Parses store price strings into a PriceInfo, which holds the numeric value, the currency text
 * before and after the digits, and the decimal and grouping separators. It also formats numbers
 * back, either compactly or in the style a PriceInfo records. parsePrice tries three routes in
 * order: a currency-specific parser from CURRENCY_PARSERS, then the JDK currency parser for a
 * locale mapped from the code, then manual detection. Manual detection finds the decimal
 * separator, extracts the number and splits off the symbols. formatPriceInfo reuses a parsed
 * PriceInfo, so a computed price such as a discounted one keeps the store string's separators and
 * symbols.
 */
package app.pricing

import androidx.compose.runtime.internal.StabilityInferred
import app.InstallSourceUtil
import app.billing.pricing.BillingProvider
import com.torbedor.read.welriria.PvLOG
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale
import kotlin.math.floor

/**
 * 价格字符串的解析与格式化工具。
 */
@StabilityInferred(parameters = 0)
object PriceParser {

    /**
     * US symbols keep '.' as the decimal mark whatever the device locale; up to two decimals are
     * printed and trailing zeros dropped, so 12.5 gives "12.5" and 3 gives "3".
     */
    private val PLAIN_FORMAT = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    /**
     * Always prints two decimals, and '#' prints no leading zero, so 0.5 formats as ".50"; shared
     * by every caller of getPriceFormat.
     */
    private val PRICE_FORMAT: DecimalFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
    /**
     * Keyed by upper-case currency code; parsePrice upper-cases the code before the lookup.
     */
    private val CURRENCY_PARSERS: Map<String, CurrencyParser> = mapOf("IDR" to IdrParser)

    /**
     * numericValue is null when no number could be read from the string; the two separators are
     * always different characters on the manual path.
     */
    class PriceInfo(
        val numericValue: Float?,
        val prefixSymbol: String,
        val suffixSymbol: String,
        val decimalSeparator: Char,
        val groupingSeparator: Char,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PriceInfo) return false
            // Boxed Float equality, so two NaN values compare equal and 0.0 differs from -0.0.
            return (numericValue as Any?) == other.numericValue &&
                    prefixSymbol == other.prefixSymbol &&
                    suffixSymbol == other.suffixSymbol &&
                    decimalSeparator == other.decimalSeparator &&
                    groupingSeparator == other.groupingSeparator
        }

        // Uses the same five fields as equals, so equal instances hash alike.
        override fun hashCode(): Int {
            var result = numericValue?.hashCode() ?: 0
            result = 31 * result + prefixSymbol.hashCode()
            result = 31 * result + suffixSymbol.hashCode()
            result = 31 * result + decimalSeparator.hashCode()
            result = 31 * result + groupingSeparator.hashCode()
            return result
        }

        override fun toString(): String {
            return "PvPriceInfo(" +
                    "numericValue=$numericValue, " +
                    "prefixSymbol=$prefixSymbol, " +
                    "suffixSymbol=$suffixSymbol, " +
                    "decimalSeparator=$decimalSeparator, " +
                    "groupingSeparator=$groupingSeparator)"
        }
    }

    /**
     * Values of 10,000 and over get a k, m or b suffix; for example 12345 becomes "12.34k".
     */
    fun formatPrice(price: Float, format: DecimalFormat = PLAIN_FORMAT): String {
        // Zero, negatives and negative infinity all return "0" before the NaN check is reached.
        if (price <= 0) return "0"
        if (price.isNaN() || price.isInfinite()) return price.toString()
        return try {
            when {
                price < 10_000 -> format.format(price)
                price < 1_000_000 -> formatScaled(price, 1_000f, "k", format)
                price < 1_000_000_000 -> formatScaled(price, 1_000_000f, "m", format)
                else -> formatScaled(price, 1_000_000_000f, "b", format)
            }
        } catch (e: Exception) {
            PvLOG.logError("PvPayPriceUtils", "formatPrice error: ${e.message}")
            price.toString()
        }
    }

    /**
     * Truncates rather than rounds to two decimals: 12345 / 1000 * 100 = 1234.5, floor gives 1234,
     * and dividing by 100 gives 12.34.
     */
    private fun formatScaled(
        price: Float,
        divisor: Float,
        suffix: String,
        format: DecimalFormat
    ): String {
        val scaled = floor(price / divisor * 100) / 100
        return "${format.format(scaled)}$suffix"
    }

    /**
     * The first route that returns non-null wins; manual detection always yields a PriceInfo,
     * though its numericValue may be null.
     */
    fun parsePrice(priceStr: String, currencyCode: String? = null): PriceInfo {
        // With no explicit code, the code is taken from BillingProvider's orderToken; if both are
        // null or empty, both currency-specific routes are skipped.
        val effectiveCurrency = currencyCode ?: BillingProvider.getProvider()?.orderToken
        if (!effectiveCurrency.isNullOrEmpty()) {
            val parser = CURRENCY_PARSERS[effectiveCurrency.uppercase()]
            parser?.parse(priceStr, effectiveCurrency)?.let { return it }

            parseWithCurrencyApi(priceStr, effectiveCurrency)?.let { return it }
        }

        // Receives the caller's currencyCode, not effectiveCurrency, so with a null argument the
        // grouping fallback decides ambiguous separators.
        val decimalSeparator = detectDecimalSeparator(priceStr, currencyCode)
        // The grouping separator is never detected from the string; it is simply the other of '.'
        // and ','.
        val groupingSeparator = if (decimalSeparator == '.') ',' else '.'

        val numericValue = extractNumericValue(priceStr, decimalSeparator)
        val (prefixSymbol, suffixSymbol) = splitSymbols(priceStr)

        return PriceInfo(
            numericValue = numericValue,
            prefixSymbol = prefixSymbol,
            suffixSymbol = suffixSymbol,
            decimalSeparator = decimalSeparator,
            groupingSeparator = groupingSeparator
        ).apply {
            // The debug log is only written once InstallSourceUtil.sourceResolved is true.
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug("PvPayPriceUtils", "手动检测和解析 解析成功: $priceStr --> $this")
            }
        }
    }

    /**
     * Returns null whenever the result is partial, implausible or throws, so parsePrice falls back
     * to manual detection.
     */
    private fun parseWithCurrencyApi(priceStr: String, currencyCode: String): PriceInfo? =
        try {
            val locale = localeForCurrency(currencyCode)
            val format = NumberFormat.getCurrencyInstance(locale)
            val pos = ParsePosition(0)
            // On failure the parse(String, ParsePosition) form returns null and leaves pos.index
            // at 0 rather than throwing.
            val parsed = format.parse(priceStr, pos)?.toFloat()
            val parsedIndex = pos.index
            val effectiveLength = priceStr.trim().length

            // At least half the trimmed length must be consumed; "$4.99" with Locale.US consumes
            // all 5 characters, which passes the 2.5 threshold.
            val isComplete =
                parsed != null && parsedIndex >= effectiveLength * 0.5

            if (!isComplete) {
                PvLOG.logWarn(
                    "PvPayPriceUtils",
                    "Currency API 解析不完整: $priceStr, 只解析了 $parsedIndex/$effectiveLength 字符"
                )
                null
            } else if (!isPlausibleValue(priceStr, parsed!!)) {
                PvLOG.logWarn(
                    "PvPayPriceUtils",
                    "Currency API 解析结果不合理: $priceStr → $parsed, 使用降级方案"
                )
                null
            } else {
                // parsed is non-null here because isComplete requires it; the symbols still come
                // from the raw string, but the separators come from the mapped locale.
                val (prefix, suffix) = splitSymbols(priceStr)
                val symbols = DecimalFormatSymbols.getInstance(locale)
                PriceInfo(
                    numericValue = parsed,
                    prefixSymbol = prefix,
                    suffixSymbol = suffix,
                    decimalSeparator = symbols.decimalSeparator,
                    groupingSeparator = symbols.groupingSeparator
                ).also {
                    if (InstallSourceUtil.sourceResolved) {
                        PvLOG.logDebug("PvPayPriceUtils", "Currency API 解析成功: $priceStr $priceStr --> $it")
                    }
                }
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(
                "PvPayPriceUtils",
                "Currency API 解析失败: $priceStr, currency=$currencyCode",
                e
            )
            null
        }

    /**
     * For example "1.234,56" has both marks and its last comma comes after its last dot, so ',' is
     * chosen; "1,234,567" has several commas, so '.' is chosen.
     */
    private fun detectDecimalSeparator(priceStr: String, currencyCode: String?): Char {
        val commaCount = priceStr.count { it == ',' }
        val dotCount = priceStr.count { it == '.' }

        val lastCommaPos = priceStr.lastIndexOf(',')
        val lastDotPos = priceStr.lastIndexOf('.')

        return when {
            // With no separators the value is whole, and '.' is the default.
            commaCount == 0 && dotCount == 0 -> '.'
            commaCount > 0 && dotCount > 0 -> {
                if (lastCommaPos > lastDotPos) ',' else '.'
            }

            commaCount > 0 && dotCount == 0 -> {
                if (commaCount > 1) {
                    '.'
                } else {
                    // A single separator is ambiguous: "1,5" is a decimal, while "1,500" may be
                    // grouping.
                    resolveAmbiguousSeparator(priceStr, lastCommaPos, ',', currencyCode)
                }
            }

            dotCount > 0 && commaCount == 0 -> {
                if (dotCount > 1) {
                    ','
                } else {
                    resolveAmbiguousSeparator(priceStr, lastDotPos, '.', currencyCode)
                }
            }

            else -> '.'
        }
    }

    /**
     * 分隔符出现在数字中间, 利用 ISO 4217 的 fractionDigits 判断是小数点还是千位分隔符, 返回小数点字符.
     * 分隔符后面不是 3 位数字时直接视为小数点.
     *
     * - fractionDigits=0（JPY/KRW/VND/CLP/IDR/ISK）→ 并无小数位，中间点为千位
     * - fractionDigits=3（BHD/JOD/KWD/OMR/TND）→ 小数位为 3，视为小数点
     * - fractionDigits=2（USD/EUR/GBP 等多数）→ 再继续按 grouping 规则兜底
     */
    private fun resolveAmbiguousSeparator(
        priceStr: String,
        lastSeparatorPos: Int,
        separator: Char,
        currencyCode: String?
    ): Char {
        // Also covers a trailing separator, as in "12.", where no digits follow to judge by.
        if (lastSeparatorPos == -1 || lastSeparatorPos >= priceStr.length - 1) {
            // 分隔符在末尾或不存在，直接按该分隔符返回
            return if (separator == '.') '.' else ','
        }

        // 取分隔符后面连续的数字片段
        val after = priceStr.substring(lastSeparatorPos + 1).takeWhile { it.isDigit() }
        // Only exactly three following digits can be grouping; "$1.5" and "1.25" return the
        // separator as the decimal mark.
        if (after.length != 3) {
            // 分隔符后不是 3 位数字，视为小数点
            return separator
        }
        // 分隔符前面连续的数字位数
        val beforeDigits = priceStr.substring(0, lastSeparatorPos).takeLastWhile { it.isDigit() }.length
        // Any fractionDigits other than 0 or 3, including the -1 the JDK reports for
        // pseudo-currencies, falls through to the grouping rule.
        if (currencyCode != null) {
            val fractionDigits = getFractionDigits(currencyCode)
            return when (fractionDigits) {
                // A currency with no minor unit cannot have a decimal part, so "Rp 1.500" under
                // IDR treats '.' as grouping and returns ','.
                0 -> if (separator == '.') ',' else '.'
                3 -> separator
                else -> pickSeparatorByGrouping(priceStr, lastSeparatorPos, beforeDigits, separator)
            }
        }
        // 无货币代码，按 grouping 规则兜底
        return pickSeparatorByGrouping(priceStr, lastSeparatorPos, beforeDigits, separator)
    }

    /**
     * 看分隔符前面的数字部分来判断是小数点还是千位分隔符.
     *
     * 例如 `0.500` 中是小数点, `1.500` 中是千位分隔符.
     */
    private fun pickSeparatorByGrouping(
        priceStr: String,
        lastSeparatorPos: Int,
        beforeDigits: Int,
        separator: Char
    ): Char {
        // No digits before the separator, as in ".500", means it can only be a decimal mark.
        if (beforeDigits == 0) return separator

        // pos points at the first digit of the run just before the separator, so a leading '0' can
        // be checked.
        val beforeChar = if (beforeDigits >= 1) {
            val pos = lastSeparatorPos - beforeDigits
            if (pos >= 0) priceStr[pos] else null
        } else null
        // 整数部分以 0 开头时, 分隔符为小数点
        if (beforeDigits >= 1 && lastSeparatorPos > 0 && beforeChar == '0') {
            // "0.500" or "01.500" starts with zero, which grouped numbers never do, so the
            // separator is the decimal mark.
            return separator
        }

        // "1.500" or "100.500" has 1 to 3 leading digits, consistent with grouping; four or more,
        // as in "1234.500", cannot be grouping, so the separator is decimal.
        return when (beforeDigits) {
            in 1..3 -> if (separator == '.') ',' else '.'
            else -> separator
        }
    }

    /**
     * Everything before the first digit and after the last digit is kept verbatim, spaces
     * included: "Rp 1.000" gives ("Rp ", "") and "1.000 IDR" gives ("", " IDR").
     */
    private fun splitSymbols(priceStr: String): Pair<String, String> {
        val firstDigitPos = priceStr.indexOfFirst { it.isDigit() }
        if (firstDigitPos == -1) return Pair("", "")

        // 找到最后一个数字; 货币符号可能出现在 suffix 位置, 如 "1.000 IDR"
        val lastDigitPos = priceStr.indexOfLast { it.isDigit() }

        val prefix = if (firstDigitPos > 0) priceStr.substring(0, firstDigitPos) else ""
        val suffix = if (lastDigitPos < priceStr.length - 1) {
            priceStr.substring(lastDigitPos + 1)
        } else ""

        return Pair(prefix, suffix)
    }

    private fun extractNumericValue(priceStr: String, decimalSeparator: Char): Float? {
        return try {
            // Keeps only digits, dots and commas, so symbols, spaces and a minus sign are all
            // removed.
            val cleaned = priceStr.replace(Regex("[^\\d.,]"), "")
            if (cleaned.isEmpty()) return null
            // GERMANY reads '.' as grouping and ',' as decimal, and US the reverse; if the locale
            // parser throws, the manual normalisation is tried.
            parseLocalized(cleaned, decimalSeparator) ?: parseLoosely(cleaned, decimalSeparator)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvPayPriceUtils", "extractNumericValue failed: $priceStr", e)
            null
        }
    }

    /**
     * NumberFormat.parse(String) stops at the first character it cannot use, so it may return a
     * value for only a prefix of numStr.
     */
    private fun parseLocalized(numStr: String, decimalSeparator: Char): Float? =
        try {
            NumberFormat.getInstance(
                if (decimalSeparator == ',') Locale.GERMANY else Locale.US
            ).parse(numStr)?.toFloat()
        } catch (e: Exception) {
            null
        }

    private fun parseLoosely(numStr: String, decimalSeparator: Char): Float? =
        try {
            // Removes the grouping mark and turns a ',' decimal into '.', so "1.234,56" becomes
            // "1234.56" for toFloatOrNull.
            val normalized = if (decimalSeparator == ',') {
                numStr.replace(".", "").replace(',', '.')
            } else {
                numStr.replace(",", "")
            }
            normalized.toFloatOrNull()
        } catch (e: Exception) {
            null
        }

    fun formatPriceInfo(price: Float, priceInfo: PriceInfo, maxDecimalPlaces: Int = 2): String {
        // IDR prices are always shown without decimals, whatever maxDecimalPlaces the caller
        // passes.
        val effectiveMaxDecimalPlaces = if (usesIdrSymbol(priceInfo)) 0 else maxDecimalPlaces
        val formatted = formatWithPattern(
            price, priceInfo.decimalSeparator, priceInfo.groupingSeparator, effectiveMaxDecimalPlaces
        )
        return wrapWithSymbols(formatted, priceInfo.prefixSymbol, priceInfo.suffixSymbol)
    }

    private fun wrapWithSymbols(formattedNumber: String, prefix: String, suffix: String): String =
        "$prefix$formattedNumber$suffix"

    private fun formatWithPattern(
        price: Float,
        decimalSeparator: Char,
        groupingSeparator: Char,
        maxDecimalPlaces: Int
    ): String =
        try {
            // Starts from default-locale symbols and overrides only the two separators, so other
            // symbols follow the device locale.
            val symbols = DecimalFormatSymbols().apply {
                this.decimalSeparator = decimalSeparator
                this.groupingSeparator = groupingSeparator
            }
            // Zeros after the point fix the number of decimals exactly, so 15 with 2 places prints
            // "15.00"; with '.' grouping and 0 places, 15000 prints "15.000".
            val pattern = if (maxDecimalPlaces == 0) {
                "#,##0"
            } else {
                "#,##0.${"0".repeat(maxDecimalPlaces)}"
            }
            // DecimalFormat rounds half-even by default when dropping decimals.
            DecimalFormat(pattern, symbols).format(price)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvPayPriceUtils", "formatPriceWithPattern failed: price=$price", e)
            price.toString()
        }

    /**
     * Returns the single shared instance, not a copy.
     */
    fun getPriceFormat(): DecimalFormat = PRICE_FORMAT

    /**
     * ISO 4217 默认小数位数, 获取失败时按常见货币兜底.
     */
    private fun getFractionDigits(currencyCode: String): Int =
        try {
            // Throws for codes the JDK does not know, which sends control to the fixed table
            // below.
            val currency = java.util.Currency.getInstance(currencyCode.uppercase())
            currency.defaultFractionDigits
        } catch (e: Exception) {
            // Unknown codes outside both lists are assumed to have two decimals.
            when (currencyCode.uppercase()) {
                "JPY", "KRW", "IDR", "CLP", "VND", "PYG", "ISK" -> 0
                "BHD", "JOD", "KWD", "OMR", "TND" -> 3
                else -> 2
            }
        }

    /**
     * Fixed entries avoid scanning all locales for common codes; the locale decides how
     * NumberFormat.getCurrencyInstance reads symbols and separators.
     */
    private fun localeForCurrency(currencyCode: String): Locale =
        when (currencyCode.uppercase()) {
            "USD" -> Locale.US
            "EUR" -> Locale.GERMANY
            "GBP" -> Locale.UK
            "JPY" -> Locale.JAPAN
            "KRW" -> Locale.KOREA
            "CNY" -> Locale.CHINA
            "INR" -> Locale("en", "IN")
            "IDR" -> Locale("in", "ID")
            "THB" -> Locale("th", "TH")
            "MYR" -> Locale("ms", "MY")
            "PHP" -> Locale("en", "PH")
            "VND" -> Locale("vi", "VN")
            "SGD" -> Locale("en", "SG")
            "BHD" -> Locale("ar", "BH")
            "KWD" -> Locale("ar", "KW")
            "OMR" -> Locale("ar", "OM")
            "JOD" -> Locale("ar", "JO")
            else -> findLocaleForCurrency(currencyCode)
        }

    /**
     * Takes the first available locale whose currency matches the code exactly as given, falling
     * back to Locale.US.
     */
    private fun findLocaleForCurrency(currencyCode: String): Locale =
        try {
            val found = Locale.getAvailableLocales().firstOrNull { locale ->
                try {
                    // Currency.getInstance(Locale) throws for locales without a country, which are
                    // skipped.
                    java.util.Currency.getInstance(locale).currencyCode == currencyCode
                } catch (e: Exception) {
                    false
                }
            }
            found ?: Locale.US
        } catch (e: Exception) {
            Locale.US
        }

    /**
     * An "IDR" text on either side matches in any case; the "Rp" prefix check is case-sensitive.
     */
    private fun usesIdrSymbol(priceInfo: PriceInfo): Boolean {
        val prefix = priceInfo.prefixSymbol.uppercase().trim()
        val suffix = priceInfo.suffixSymbol.uppercase().trim()
        return prefix.contains("IDR") || suffix.contains("IDR") ||
                priceInfo.prefixSymbol.trim().startsWith("Rp")
    }

    /**
     * Guards against pathological results from localized parsers: the numeric
     * portion of the price string must not have too many more digits than the
     * parsed value requires.
     */
    private fun isPlausibleValue(priceStr: String, parsedValue: Float): Boolean {
        // Example: "Rp 1.500.000" has 7 digits; a parsed 1500000 has 7 and passes, while a parsed
        // 1.5 truncates to 1 digit, a difference of 6, and is rejected.
        val digitsInStr = priceStr.replace(Regex("[^0-9]"), "")
        val digitsInValue = parsedValue.toLong().toString().length.takeIf { it != 0 } ?: 1
        return digitsInStr.length - digitsInValue <= 4
    }

    /** 处理特殊货币逻辑的策略接口 */
    private interface CurrencyParser {
        /** 返回解析后的 [PriceInfo]，若该货币与当前 parser 不匹配则返回 null 让调用方继续其它尝试。 */
        fun parse(priceStr: String, currencyCode: String): PriceInfo?
    }

    /**
     * IDR 特殊处理：
     * - 价格文本包含 IDR，且含有数字
     * - 数值是整数
     * - 数值不小于 1000 并能整除 1000
     * - 满足以上条件时使用手动检测出的小数点和千位分隔符
     */
    private object IdrParser : CurrencyParser {
        /**
         * Returns null, never throws, on any mismatch, so parsePrice moves on to the currency API.
         */
        override fun parse(priceStr: String, currencyCode: String): PriceInfo? {
            if (currencyCode.uppercase() != "IDR") return null
            // The check is case-sensitive, so "idr 15.000" does not match here.
            if (!priceStr.contains("IDR")) return null
            val hasDigits = priceStr.any { it.isDigit() }; if (!hasDigits) return null
            // With currencyCode IDR, fractionDigits is 0, so "IDR 15.000" resolves ',' as decimal
            // and '.' as grouping.
            val decimalSeparator = detectDecimalSeparator(priceStr, currencyCode)
            val groupingSeparator = if (decimalSeparator == '.') ',' else '.'
            // "15.000" is then read with German rules as 15000.
            val numericValue = extractNumericValue(priceStr, decimalSeparator) ?: return null
            if (numericValue != floor(numericValue)) return null
            val intVal = numericValue.toLong()
            // Only whole thousands are accepted; 15500 gives null and is left to the currency API.
            if (intVal < 1000 || intVal % 1000 != 0L) return null
            val (prefix, suffix) = splitSymbols(priceStr)
            return PriceInfo(numericValue, prefix, suffix, decimalSeparator, groupingSeparator).also {
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("PvPayPriceUtils", "IDR 手动解析：$priceStr --> $it")
                }
            }
        }
    }

}
