/*
 * Exposes a Long timestamp through an interface so its source can be swapped.
 */
package clock

interface Clock {
    val timestamp: Long
}
