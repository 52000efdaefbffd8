/*
 * Parses base-10 Int text, returning defaultValue on NumberFormatException, for example "12a" or
 * values beyond Int range.
 */
package app.util

fun String.parseIntOrDefault(defaultValue: Int = 0): Int {
    return try {
        this.toInt()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}
