/*
 * Replaces literal substrings pair by pair, each pass applied to the previous result.
 */
package id

fun String.replaceAllPairs(vararg replacements: Pair<String, String>): String {
    var result = this
    for ((oldValue, newValue) in replacements) {
        result = result.replace(oldValue, newValue)
    }
    return result
}
