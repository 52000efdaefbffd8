/*
 * Returns the system wall clock in epoch milliseconds.
 */
package app.util

object TimeUtils {
    /**
     * Callable from Java as a static method.
     */
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
