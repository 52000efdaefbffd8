/*
 * Exposes a single read-only Int through the number property.
 */
package number

interface NumberSource {
    val number: Int
}
